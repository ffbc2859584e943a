package com.drasato.pocket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drasato.pocket.R;
import com.drasato.pocket.utils.StatusBarUtil;

/**
 * Base of the white login and register screens: a white status bar with dark icons. Subclasses
 * set their own layout in onCreate.
 */
public class BaseWhiteActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this);
    }
}
