package com.drasato.pocket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: onCreate sets the content, then builds the views, then loads the
 * data, through the three hooks below.
 */
public abstract class BaseActivity extends FragmentActivity {
    public static String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initializeView();
        initializeData();
    }

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    /** Finds and sets up the views; may be called again to redraw. */
    protected abstract void initializeView();

    /** Starts loading the screen's data. */
    protected abstract void initializeData();
}
