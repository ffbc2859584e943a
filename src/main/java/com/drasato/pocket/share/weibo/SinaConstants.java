/*
 * Weibo SDK registration values (app key, redirect page and permission scope) that
 * ShareActivity.initWeibo passes into AuthInfo.
 */
package com.drasato.pocket.share.weibo;

public interface SinaConstants {
    String APP_KEY = "YOUR_WEIBO_APP_KEY";           // 应用的APP_KEY
    String REDIRECT_URL = "http://www.share-redirect.example";   // 应用的回调页
    String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
}
