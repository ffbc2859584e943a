/*
 * Renders the app's first screen after the splash in a Robolectric run. It points the app at the
 * stub server, starts SplashActivity and waits for it to finish, then opens the activity it
 * started and lets that activity's work settle. The decor view then gets a status-bar inset, an
 * exact layout and a draw into a bitmap, which is saved as a PNG.
 */
package com.drasato.pocket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.drasato.pocket.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Runs the app from SplashActivity against the stub server and saves the first screen to target/app-start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppShot {
    @Test
    public void shot() throws Exception {
        AppTestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitFor fails the test if the splash has not finished within its 15 second limit.
        AppTestSupport.waitFor(() -> splash.isFinishing());
        Activity main = AppTestSupport.follow(splash);
        View root = main.getWindow().getDecorView();
        // 48 pixels is a 24dp status bar at this density; applying it before measuring lets views
        // that fit system windows pad for it.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 48, 0, 0)).build());
        // 720 by 1280 pixels is the configured 360dp by 640dp at the 2x density of xhdpi.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
