/*
 * Hosts a title-less screen that only shows a share dialog and passes the chosen platform to the
 * WeChat, Weibo or QQ helpers. show() puts a selection type and a ShareModle into the intent.
 * onCreate reads them in initData, creates the QQ and Weibo SDK handles, and then opens the
 * dialog, so mTencent and mShareHandler exist before any platform click can use them. Dismissing
 * the dialog finishes the activity, and finish and onDestroy dismiss it too, which ties the two
 * lifetimes together. Share results come back through onActivityResult for QQ and onNewIntent for
 * Weibo.
 */
package com.drasato.pocket.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.gensee.utils.LogUtils;
import com.gensee.utils.Util;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.drasato.pocket.R;
import com.drasato.pocket.share.qq.QQConstants;
import com.drasato.pocket.share.qq.QQShareUtils;
import com.drasato.pocket.share.weibo.SinaConstants;
import com.drasato.pocket.share.weibo.WBShareUtils;
import com.drasato.pocket.share.weixin.WXShareUtils;
import com.drasato.pocket.utils.BimpUtils;
import com.drasato.pocket.utils.JsonUtil;
import com.drasato.pocket.utils.UrlConstants;

/**
 * 直播课，回放课所有详情进行分享
 */
public class ShareActivity extends FragmentActivity implements View.OnClickListener, WbShareCallback {
    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * One dialog is created lazily in showShareDialog and reused. Several callbacks dismiss it,
     * and each dismissal ends the activity.
     */
    private ShareDialog mShareDialog;
    /**
     * Selection type taken from the intent. It defaults to 1 when the extra is absent and is
     * handed to the ShareDialog constructor.
     */
    private int lastType;
    /**
     * Share payload from the intent. initData fills in its thumbImage and imgUrl defaults before
     * any platform helper reads it.
     */
    private ShareModle mShareItem = null;
    private Tencent mTencent;
    private WbShareHandler mShareHandler;

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the window.
        super.onDestroy();
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Dismissing here also covers exits that do not start from the dialog's own dismiss
        // listener.
        super.finish();
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData must set lastType and mShareItem before showShareDialog
        // reads them, and the SDK handles must exist before the dialog can deliver a click.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        initData();
        initTencent();
        initWeibo();
        showShareDialog(lastType, mShareItem);
    }

    /**
     * Registers the app with the Weibo SDK and builds the handler. WBShareUtils.sendMessage sends
     * through it, and onNewIntent passes it the returned result.
     */
    private void initWeibo() {
        // 创建微博 SDK 接口实例
        WbSdk.install(this, new AuthInfo(this, SinaConstants.APP_KEY, SinaConstants.REDIRECT_URL, SinaConstants.SCOPE));
        // 创建微博分享接口实例
        mShareHandler = new WbShareHandler(this);
        // 注册到新浪微博
        mShareHandler.registerApp();
    }

    /**
     * Static entry point for callers. The item travels as a Serializable extra, and the caller's
     * transition gets the bottom-in animation right after the start.
     */
    public static void show(Activity context, int lastType, ShareModle item) {
        Intent intent = new Intent();
        intent.putExtra("lastType", lastType);
        intent.putExtra("sharemodel", item);
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.anim_bottom_in, 0);
    }

    /**
     * 获取上次选择的类型,分享对象
     */
    private void initData() {
        Intent intent = getIntent();
        lastType = intent.getIntExtra("lastType", 1);
        mShareItem = (ShareModle) intent.getSerializableExtra("sharemodel");
        if (mShareItem != null) {
            // When the caller gave no bitmap, the bundled share icon is converted so that a
            // thumbnail exists at once, before the download below finishes.
            if (mShareItem.thumbImage == null) {
                Drawable drawable = getResources().getDrawable(R.mipmap.share_icon);
                Bitmap bitmap = BimpUtils.drawableToBitmap(drawable);
                mShareItem.thumbImage = bitmap;
            }
            // An empty or null image URL falls back to the common share icon URL, so the QQ and
            // Weibo payloads always carry an image link.
            if (TextUtils.isEmpty(mShareItem.imgUrl)) {
                mShareItem.imgUrl = UrlConstants.SHARE_ICON_URL;
            }
            // 后台下载分享图片并压缩为缩略图
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Bitmap compressBitmap;
                    // The download and the 120x120 compression run off the main thread, and
                    // thumbImage is replaced only when they finish. A share clicked earlier
                    // therefore uses the placeholder bitmap.
                    Bitmap urlBitmap = Util.getBitmapFromUrl(mShareItem.imgUrl);
                    compressBitmap = Util.compressBitmap(urlBitmap, 120, 120);
                    // 下载失败时保留占位图
                    if (compressBitmap != null) {
                        mShareItem.thumbImage = compressBitmap;
                    }
                }
            }).start();
        } else {
            // With no share item there is nothing to share, so the activity closes.
            finish();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 显示分享框
     */
    private void showShareDialog(int lastType, final ShareModle item) {
        // The dialog is built only once; later calls reuse it and replace its listeners.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(lastType, this);
        }

        mShareDialog.setCancelable(true);
        mShareDialog.setCanceledOnTouchOutside(true);
        // Closing the dialog by any route (back, outside touch, or after a platform click)
        // finishes this activity.
        mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        mShareDialog.setOnPlatformClickListener(new ShareDialog.OnSharePlatformClick() {
            @Override
            public void onPlatformClick(int id) {
                // A null item cannot be shared. Dismissing here closes the whole screen through
                // the listener above.
                if (item == null) {
                    if (mShareDialog != null) {
                        mShareDialog.dismiss();
                    }
                    return;
                }
                switch (id) {
                    // 分享到微信好友
                    case R.id.ly_share_weichat:
                        WXShareUtils.shareMessage(ShareActivity.this, item, false);
                        break;
                    // 分享到微信朋友圈
                    case R.id.ly_share_weichat_circle:
                        WXShareUtils.shareMessage(ShareActivity.this, item, true);
                        break;
                    // 分享到新浪微博
                    case R.id.ly_share_sina_weibo:
                        // 图文分享
                        WBShareUtils.sendMessage(ShareActivity.this, mShareHandler, item, true, true);
                        break;
                    // 分享到QQ
                    case R.id.ly_share_qq:
                        // QQ reports its result later. onActivityResult hands it to mTencent,
                        // which then calls this listener.
                        QQShareUtils.shareToQQ(ShareActivity.this, mTencent, item, new BaseUiListener());
                        break;
                    // 分享到QQ空间
                    case R.id.ly_share_qq_zone:
                        QQShareUtils.shareToQzone(ShareActivity.this, mTencent, item, new BaseUiListener());
                        break;
                    case R.id.ly_share_copy_link:
                        if (lastType == 0) {
                        }
                        break;
                    default:
                        break;
                }
                // Every click, whether it matches a platform or not, dismisses the dialog and so
                // finishes the activity right after the hand-off to the SDK.
                mShareDialog.dismiss();
            }
        });
        mShareDialog.show();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Only forwards the click to the analytics agent; no other click handling happens here.
        VdsAgent.onClick(this, view);
    }

    /**
     * 用于初始化qq分享的实例
     */
    private void initTencent() {
        // The guard keeps one Tencent instance for the life of this activity.
        if (mTencent == null) {
            // mTencent初始化
            mTencent = Tencent.createInstance(QQConstants.APP_ID, getApplicationContext());
        }
    }

    /**
     * QQ回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding lets the QQ SDK deliver the share result to the BaseUiListener that was
        // passed with the request.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent reflects it. The Weibo handler then parses the
        // share result and calls back one of the onWbShare methods.
        setIntent(intent);
        if (mShareHandler != null) {
            mShareHandler.doResultIntent(intent, this);
        }
        LogUtils.e(TAG, "微博  doResultIntent");
    }

    @Override
    public void onWbShareSuccess() {
        LogUtils.e(TAG, "微博分享成功");
        // Success closes the dialog and therefore the activity. Failure and cancel only log.
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
    }

    @Override
    public void onWbShareFail() {
        LogUtils.e(TAG, "微博分享失败");
    }

    @Override
    public void onWbShareCancel() {
        LogUtils.e(TAG, "微博分享取消");
    }


    /**
     * 自定义监听器实现IUiListener接口后，需要实现的3个方法
     * onComplete完成 onError错误 onCancel取消
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A completed QQ share dismisses the dialog, which also finishes the activity.
            if (mShareDialog != null) {
                mShareDialog.dismiss();
            }
        }

        @Override
        public void onError(UiError e) {
            // Errors are only logged as JSON; nothing is shown to the user.
            if (e != null) {
                LogUtils.e(TAG, "BaseUiListener~~~" + JsonUtil.toJson(e));
            }
        }

        @Override
        public void onCancel() {
        }
    }
}
