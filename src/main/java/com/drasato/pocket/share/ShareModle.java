/*
 * Carries share content: title, description, image URL, target URL and a bitmap thumbnail. It is
 * passed between screens as a Serializable extra and filled in directly through public fields.
 * getShareItem builds one from a player ShareEvent.
 */
package com.drasato.pocket.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.gensee.player.event.ShareEvent;
import com.drasato.pocket.utils.StringUtils;

import java.io.Serializable;

/**
 * 分享模块
 */
public class ShareModle implements Serializable {
    public String title;
    public String description;
    public String imgUrl;
    public String actionUrl;
    public Bitmap thumbImage;
    public int duration;// 视频时长

    public ShareModle() {
        super();
    }

    public void setActionDataUrl(String urlMain, String liveId, int plantform, String socialId) {
        StringBuilder builder = new StringBuilder(urlMain);
        this.actionUrl = builder.toString();

    }


    public static String getShareTitle(Object obj) {
        return "";
    }

    public static String getShareModleDes(Object obj) {
        String des = "分享";
        if (!TextUtils.isEmpty(des)) {
            des = StringUtils.getSubString(des, 130);
        }
        return des;
    }

    /**
     * Returns null for a null event, and otherwise copies the event's fields across.
     */
    public static ShareModle getShareItem(ShareEvent eventShare) {
        ShareModle shareModle = null;
        if (eventShare != null) {
            shareModle = new ShareModle();

            String mShareTitle = eventShare.getTitle();
            String actionUrl = eventShare.getActionUrl();
            String mShareDescription = eventShare.getDescription();
            String mThumbUrl = eventShare.getImgUrl();

            shareModle.title = mShareTitle;
            shareModle.description = mShareDescription;
            // When there is no title, the description is promoted to title and cleared. For
            // example, title "" with description "Lesson 3" gives title "Lesson 3" and description
            // "".
            if (TextUtils.isEmpty(mShareTitle)) {
                shareModle.title = mShareDescription;
                shareModle.description = "";
            }
            shareModle.actionUrl = actionUrl;
            shareModle.imgUrl = mThumbUrl;
            shareModle.thumbImage = eventShare.getThumbImage();
        }

        return shareModle;
    }
}
