/*
 * Hosts a CommonWebViewFragment for the address in extra "URL" and closes at once when there is
 * none. A listener set with setOnKeyDownListener takes the back key in place of the default close.
 */
package com.drasato.pocket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.drasato.pocket.R;
import com.drasato.pocket.fragment.CommonWebViewFragment;

/**
 * 通用网页界面，承载CommonWebViewFragment
 */
public class CommonWebViewActivity extends FragmentActivity {
    private CommonWebViewFragment.OnKeyDownListener mOnKeyDownListener;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("URL", url);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        // 推送消息可能没有链接：没有地址时不打开网页
        if (TextUtils.isEmpty(getIntent().getStringExtra("URL"))) {
            finish();
            return;
        }
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.common_webview_container, new CommonWebViewFragment())
                    .commit();
        }
    }

    public void setOnKeyDownListener(CommonWebViewFragment.OnKeyDownListener listener) {
        mOnKeyDownListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken, and only while a listener is set; returning true stops the
        // default back action.
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnKeyDownListener != null) {
            mOnKeyDownListener.onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
