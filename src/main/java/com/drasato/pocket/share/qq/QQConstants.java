/*
 * QQ SDK app credentials; APP_ID is the value given to Tencent.createInstance.
 */
package com.drasato.pocket.share.qq;

/**
 * QQ OAuth
 */
public interface QQConstants {
    String APP_ID = "YOUR_QQ_APP_ID";
    String AppSecret = "YOUR_QQ_APP_SECRET";
}
