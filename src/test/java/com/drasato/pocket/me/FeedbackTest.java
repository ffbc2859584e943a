/*
 * Tests the feedback screen against the stub server. Text that is only spaces is refused with a
 * toast, and nothing is sent. The support number is called only after the phone permission has
 * been requested and granted. A photo picked from the gallery joins the grid and is sent with the
 * text. A second test checks that cancelling the picker leaves the screen and the typed text as
 * they were. Robolectric shadows supply the permission grant, the picker result and the image
 * content.
 */
package com.drasato.pocket.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.FeedbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Feedback with text and a photo reaches the server; empty text is refused; support can be called. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Resets the session before and after each test and exposes the stub server used to count
     * feedback.
     */
    @Rule
    public final MeApp.Fresh fresh = new MeApp.Fresh();

    @Test
    public void feedbackWithTextAndAPhotoIsSubmittedAndEmptyTextIsRefused() {
        MeApp.login("13800000000");
        Activity main = MeApp.meTab();
        AppTestSupport.click(main, R.id.rl_me_fankui);
        Activity feedback = MeApp.next(main, FeedbackActivity.class);
        // The count is taken first and only the change is checked, so feedback already on the
        // server does not matter.
        int before = fresh.server.feedbackCount();

        // Text made only of spaces must count as empty.
        MeApp.type(feedback, R.id.et_query_it_sup, "   ");
        AppTestSupport.click(feedback, R.id.btn_commit);
        assertEquals("请简述问题或意见", ShadowToast.getTextOfLatestToast());
        assertEquals(before, fresh.server.feedbackCount());
        assertFalse(feedback.isFinishing());

        // calling support asks for the phone permission first and calls once it is granted
        AppTestSupport.click(feedback, R.id.tv_phone_it_sup);
        // Confirming the dialog is what leads to the runtime permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(feedback).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Takes the permission screen's intent off the queue, so the next started activity read
        // below is the call.
        shadowOf(feedback).getNextStartedActivity(); // the system's permission screen
        shadowOf(feedback.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result callback is invoked by hand, as the system would after the user grants the
        // permission.
        feedback.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(feedback).getNextStartedActivity();
        // A missing intent maps to null, so the assert fails instead of throwing.
        assertEquals(Intent.ACTION_CALL, call == null ? null : call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        MeApp.type(feedback, R.id.et_query_it_sup, "课程表打不开");
        assertEquals("794字", MeApp.text(feedback, R.id.tv_text_number));
        GridView photos = (GridView) feedback.findViewById(R.id.it_gv_photo);
        // Tapping the first item of the photo grid opens a choice dialog; btn_xiangce then starts
        // the gallery picker for a result.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_xiangce).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
        // A PNG built at run time is served for the picked URI, so the activity can read the image
        // from the content resolver.
        shadowOf(feedback.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png()));
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // After the pick the grid holds two items.
        assertEquals(2, photos.getAdapter().getCount());

        AppTestSupport.click(feedback, R.id.btn_commit);
        // Sending is asynchronous; the screen finishes only after the server has taken the
        // feedback.
        AppTestSupport.waitFor(() -> feedback.isFinishing());
        assertEquals("已提交成功,我们将尽快与您联系。", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, fresh.server.feedbackCount());
        String sent = fresh.server.lastFeedback();
        // The request body is JSON, and it must carry the typed question and an image count of 1.
        assertTrue(sent, sent.contains("\"question\":\"课程表打不开\"") && sent.contains("\"images\":1"));
    }

    @Test
    public void backingOutOfThePhotoPickerKeepsTheTypedQuestion() {
        Activity feedback = AppTestSupport.start(FeedbackActivity.class, null);
        MeApp.type(feedback, R.id.et_query_it_sup, "课程表打不开");
        GridView photos = (GridView) feedback.findViewById(R.id.it_gv_photo);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_xiangce).performClick();
        // A cancelled pick with no data must leave the screen open and change nothing.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(feedback.isFinishing());
        assertEquals("课程表打不开", MeApp.text(feedback, R.id.et_query_it_sup));
    }

    /**
     * A blank 64 by 48 bitmap compressed to PNG bytes, used as the picked image.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
