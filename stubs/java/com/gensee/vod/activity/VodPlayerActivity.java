// Stand-in for the gensee replay (VOD) player screen (com.gensee.vod.activity.VodPlayerActivity): no
// player, it only shows (as text) what it was asked to play.
package com.gensee.vod.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.gensee.player.activity.PlayerActivity;

public class VodPlayerActivity extends Activity {

    public static void startPlayActivity(Context context, String num, String token, String courseId,
                                         String nickName, String title, String image, String domain) {
        context.startActivity(PlayerActivity.buildIntent(context, VodPlayerActivity.class,
                new String[]{num, token, courseId, nickName, title, image, domain}));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PlayerActivity.describe(this, "回放 (replay)"));
    }
}
