/*
 * Builds QQ SDK share bundles from a ShareModle and passes them, with the caller's listener, to
 * the Tencent instance as either a QQ chat share or a Qzone post. Both methods return silently on
 * a null model. When the SDK reports no SSO login support, used here as the install check, they
 * show a toast instead of sharing.
 */
package com.drasato.pocket.share.qq;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.drasato.pocket.share.ShareModle;
import com.drasato.pocket.utils.UIUtils;

import java.util.ArrayList;

/**
 * QQ 分享相关工具类
 */
public class QQShareUtils {

    /**
     * 分享到QQ
     */
    public static void shareToQQ(Activity mActivity, Tencent mTencent,
                                 ShareModle model, IUiListener listener) {
        if (model == null) {
            return;
        }

        // The SSO support check stands in for "QQ is installed". When it fails, only a toast
        // appears and the listener is never called.
        if (mTencent.isSupportSSOLogin(mActivity)) {
            final Bundle params = new Bundle();
            // Keys and integer values are the Tencent SDK's share parameters. Title, summary,
            // target and image come straight from the model, so null fields are passed through as
            // null.
            params.putInt("req_type", 1);
            params.putString("title", model.title);
            params.putString("summary", model.description);
            params.putString("targetUrl", model.actionUrl);
            params.putString("imageUrl", model.imgUrl);
            params.putString(
                    "appName",
                    "");
            params.putInt("cflag", 2);
            mTencent.shareToQQ(mActivity, params, listener);
        } else {
            UIUtils.showToast("尚未安装QQ，请先安装QQ");
        }
    }

    /**
     * 分享到QQ空间
     */
    public static void shareToQzone(Activity mActivity, Tencent mTencent,
                                    ShareModle model, IUiListener listener) {
        if (model == null) {
            return;
        }

        if (mTencent.isSupportSSOLogin(mActivity)) {
            final Bundle params = new Bundle();
            // Same fields as shareToQQ, except that the image goes in as a list and cflag has a
            // different value.
            params.putInt("req_type", 1);
            params.putString("title", model.title);
            params.putString("summary", model.description);
            params.putString("targetUrl", model.actionUrl);
            // Qzone takes its images as a list under the same key, so the single imgUrl is wrapped
            // in a one-element list.
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(model.imgUrl);
            params.putStringArrayList("imageUrl", imageUrls);
            params.putInt("cflag", 1);

            mTencent.shareToQzone(mActivity, params, listener);
        } else {
            UIUtils.showToast("尚未安装QQ，请先安装QQ");
        }
    }
}
