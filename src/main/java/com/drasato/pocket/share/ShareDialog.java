/*
 * A full-width dialog anchored to the bottom of the screen that lists share targets. The
 * constructor sets up the window and makes this dialog the click listener of each id in
 * PLATFORM_IDS. A tap forwards the clicked view id to the OnSharePlatformClick listener, which
 * decides what to share. Only the cancel button dismisses the dialog here.
 */
package com.drasato.pocket.share;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.drasato.pocket.R;

/**
 * 分享面板：微信好友、朋友圈、微博、QQ、QQ空间
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Six ids, the last one for copying a link; each must exist in dialog_share, or findViewById
     * returns null and the constructor throws.
     */
    private static final int[] PLATFORM_IDS = {R.id.ly_share_weichat, R.id.ly_share_weichat_circle,
            R.id.ly_share_sina_weibo, R.id.ly_share_qq, R.id.ly_share_qq_zone, R.id.ly_share_copy_link};
    private OnSharePlatformClick mListener;

    public ShareDialog(int lastType, ShareActivity activity) {
        super(activity);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        // A transparent window background lets the layout's own edges show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int id : PLATFORM_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnPlatformClickListener(OnSharePlatformClick listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The listener receives the raw view id, for example R.id.ly_share_qq, and must match
            // it against these ids; the dialog is not dismissed here.
            mListener.onPlatformClick(v.getId());
        }
    }

    public interface OnSharePlatformClick {
        void onPlatformClick(int id);
    }
}
