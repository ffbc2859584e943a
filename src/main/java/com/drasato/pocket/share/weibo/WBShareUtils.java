/*
 * Turns a ShareModle into a Weibo multi-part message and sends it through a WbShareHandler, after
 * confirming that the Weibo client package is installed. sendMessage checks installation and then
 * delegates to sendMultiMessage. That method adds optional text and image parts, selected by
 * flags, and always adds a webpage part built from the same model. The share result is not
 * returned here; it arrives at the callback registered on the handler.
 */
package com.drasato.pocket.share.weibo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.drasato.pocket.share.ShareModle;
import com.drasato.pocket.utils.UIUtils;

import java.util.List;
import java.util.Locale;

/**
 * 微博分享工具类（文字，图片，网页）
 */
public class WBShareUtils {

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 未安装微博时提示用户安装。
     *
     * @param shareHandler 微博分享的接口实例
     * @param isWithText   是否包含文本
     * @param isWithImage  是否包含图片
     */
    public static void sendMessage(Context context, WbShareHandler shareHandler, ShareModle shareModle,
                                   boolean isWithText, boolean isWithImage) {
        // A null model sends nothing and shows no toast.
        if (shareModle == null) {
            return;
        }

        // Installation is checked first, so the SDK is only asked to share when the client is
        // present. Otherwise the user sees just a toast.
        if (!isInstalled(context)) {
            UIUtils.showToast("尚未安装微博，请先安装微博");
        }else {
            sendMultiMessage(shareHandler, shareModle, isWithText, isWithImage);
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     *
     * @see {@link #sendMessage(Context, WbShareHandler, ShareModle, boolean, boolean)}
     *
     * @param shareModle   data数据源
     * @param isWithText   是否包含文本
     * @param isWithImage  是否包含图片
     */
    private static void sendMultiMessage(WbShareHandler shareHandler, ShareModle shareModle, boolean isWithText, boolean isWithImage) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The two flags only decide whether the text and image parts are included; ShareActivity
        // passes true for both.
        if (isWithText) {
            weiboMessage.textObject = getTextObj(shareModle);
        }
        if (isWithImage) {
            weiboMessage.imageObject = getImageObj(shareModle);
        }
        // The webpage part is attached whatever the flags say, so the model's title, description
        // and actionUrl are always sent.
        weiboMessage.mediaObject = getWebpageObj(shareModle);
        // 2. 发送请求消息到微博，唤起微博分享界面
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 创建文本消息对象。
     *
     * @param shareModle 分享内容对象
     * @return 文本消息对象
     */
    private static TextObject getTextObj(ShareModle shareModle) {
        TextObject textObject = new TextObject();
        // Prefers the description as the text and falls back to the title when the description is
        // null or empty. For a model from getShareItem whose title was empty, the title holds the
        // former description, so that becomes the text.
        if (TextUtils.isEmpty(shareModle.description)) {
            textObject.text = shareModle.title;
        }else {
            textObject.text = shareModle.description;
        }
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @param shareModle 分享内容对象
     * @return 图片消息对象。
     */
    private static ImageObject getImageObj(ShareModle shareModle) {
        ImageObject imageObject = new ImageObject();
        // With no thumbnail, the image part is sent with no bitmap set.
        if (shareModle.thumbImage != null) {
            imageObject.setThumbImage(shareModle.thumbImage);
        }
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @param shareModle 分享内容对象
     * @return 多媒体（网页）消息对象。
     */
    private static WebpageObject getWebpageObj(ShareModle shareModle) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call creates a new GUID as the webpage identifier, so no two messages share one.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareModle.title;
        mediaObject.description = shareModle.description;

        if (shareModle.thumbImage != null) {
            mediaObject.setThumbImage(shareModle.thumbImage);
        }
        mediaObject.actionUrl = shareModle.actionUrl;
        // The default text is a fixed string that does not depend on the model.
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * 判断是否已安装微博客户端
     */
    public static boolean isInstalled(@NonNull Context context) {
        // Scans every installed package, lowercasing each name, and stops at the first exact match
        // to the Weibo package. A null PackageManager or no match gives false.
        boolean installed = false;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm != null) {
            String pnNow;
            List<PackageInfo> pInfo = pm.getInstalledPackages(0);
            for (PackageInfo info : pInfo) {
                pnNow = info.packageName.toLowerCase(Locale.ENGLISH);
                if ("com.sina.weibo".equals(pnNow)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }
}
