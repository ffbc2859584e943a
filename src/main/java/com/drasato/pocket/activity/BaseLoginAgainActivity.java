package com.drasato.pocket.activity;

import android.os.Bundle;

import com.gensee.utils.ACache;

/**
 * Base of the re-login screens: the remembered account, nickname and avatar address that the
 * last login saved in the ACache.
 */
public class BaseLoginAgainActivity extends BaseWhiteActivity {

    protected String user;
    protected String nickName;
    protected String headUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled in during onCreate, so subclasses can read them right after their super.onCreate
        // call.
        ACache cache = ACache.get(this);
        user = cache.getAsString("KEY_USER");
        nickName = cache.getAsString("KEY_NICKNAME");
        headUrl = cache.getAsString("KEY_HEADURL");
    }
}
