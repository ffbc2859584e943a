// Replacement for the gensee SDK's ShareEvent (com.gensee.player.event): the share request posted on the EventBus.
package com.gensee.player.event;

import android.graphics.Bitmap;

public class ShareEvent {

    private String title;
    private String actionUrl;
    private String description;
    private String imgUrl;
    private int shareType;
    private transient Bitmap thumbImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public Bitmap getThumbImage() {
        return thumbImage;
    }
}
