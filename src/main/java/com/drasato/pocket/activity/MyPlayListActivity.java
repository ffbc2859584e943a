/*
 * Shows a title bar over a MyPlayListFragtment created with "1". The fragment is added only on
 * first creation, since the manager restores it afterwards.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.fragment.MyPlayListFragtment;

/**
 * "My plays": a title bar over one MyPlayListFragtment (screening method "1").
 */
public class MyPlayListActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_play_list);
        findViewById(R.id.back).setOnClickListener(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_my_play_list, MyPlayListFragtment.newInstance("1")).commit();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click goes to VdsAgent first; back is the only view given this listener, so every
        // click closes the screen.
        VdsAgent.onClick(this, v);
        finish();
    }
}
