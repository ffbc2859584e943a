/*
 * Sends a web page or an image to WeChat, either to a chat or to Moments, through the WeChat open
 * SDK. shareMessage builds a webpage message on the calling thread, while shareImgMessage gets its
 * bitmap on a new thread, builds an image message with a thumbnail and hands the send to
 * UIUtils.post. Both end in send, which creates and registers an IWXAPI with APP_ID on every call,
 * fills the request and shows a toast when the SDK refuses it.
 */
package com.drasato.pocket.share.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.gensee.utils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drasato.pocket.R;
import com.drasato.pocket.share.ShareModle;
import com.drasato.pocket.utils.UIUtils;

/**
 * 微信好友/朋友圈分享
 */
public class WXShareUtils {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * 网页分享
     */
    public static void shareMessage(Activity activity, ShareModle item, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = item.actionUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = item.title;
        msg.description = item.description;
        // The thumbnail is optional; without it the message goes out with no preview image.
        if (item.thumbImage != null) {
            msg.setThumbImage(item.thumbImage);
        }
        send(activity, msg, "webpage", timeline);
    }

    /**
     * 图片分享；没有图片时先下载imgUrl
     */
    public static void shareImgMessage(final Activity activity, final ShareModle item, final boolean timeline) {
        new Thread() {
            @Override
            public void run() {
                // A set thumbImage wins over imgUrl, so it becomes the full shared image and no
                // download happens.
                Bitmap bitmap = item.thumbImage != null ? item.thumbImage : Util.getBitmapFromUrl(item.imgUrl);
                if (bitmap == null) {
                    UIUtils.showToast(R.string.home_share_fail);
                    return;
                }
                final WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
                msg.setThumbImage(Util.compressBitmap(bitmap, 120, 120));
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        send(activity, msg, "img", timeline);
                    }
                });
            }
        }.start();
    }

    private static void send(Context context, WXMediaMessage msg, String type, boolean timeline) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current milliseconds, so repeated shares of
        // the same type get different ids.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A false result from sendReq is reported with the home_wx_not_installed toast.
        if (!api.sendReq(req)) {
            UIUtils.showToast(R.string.home_wx_not_installed);
        }
    }
}
