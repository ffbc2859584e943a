// Stand-in for the Weibo SDK's WbShareCallback (com.sina.weibo.sdk.share): the result of a share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareFail();

    void onWbShareCancel();
}
