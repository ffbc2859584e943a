// Stand-in for the gensee live player screen (com.gensee.player.activity.PlayerActivity): no player,
// it only shows (as text) what it was asked to play.
package com.gensee.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PlayerActivity extends Activity {

    public static final String[] KEYS = {"num", "token", "courseId", "nickName", "title", "image", "domain"};

    public static void startPlayActivity(Context context, String num, String token, String courseId,
                                         String nickName, String title, String image, String domain) {
        context.startActivity(buildIntent(context, PlayerActivity.class,
                new String[]{num, token, courseId, nickName, title, image, domain}));
    }

    /** Shared with VodPlayerActivity: the arguments as extras under KEYS. */
    public static Intent buildIntent(Context context, Class<?> cls, String[] values) {
        Intent intent = new Intent(context, cls);
        for (int i = 0; i < KEYS.length; i++) {
            intent.putExtra(KEYS[i], values[i]);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Shared with VodPlayerActivity: a TextView listing the extras. */
    public static TextView describe(Activity activity, String heading) {
        StringBuilder sb = new StringBuilder(heading);
        for (String key : KEYS) {
            sb.append('\n').append(key).append(": ").append(activity.getIntent().getStringExtra(key));
        }
        TextView text = new TextView(activity);
        text.setPadding(32, 32, 32, 32);
        text.setText(sb.toString());
        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(describe(this, "直播 (live)"));
    }
}
