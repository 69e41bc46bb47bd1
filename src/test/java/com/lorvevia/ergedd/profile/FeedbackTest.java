/*
 * Logs in and opens feedback from the settings, where an empty history shows the network-error
 * layout. It fills the form, picks a large generated photo through a faked gallery result and
 * submits. The test then checks the image upload request and that the new entry appears in the
 * list with the suggestion text.
 */
package com.lorvevia.ergedd.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.account.AccountHarness;
import com.lorvevia.ergedd.ui.phone.activity.FeedbackActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

/** Feedback: the form from the settings, a picture picked from the gallery, compressed and uploaded, and the list. */
public class FeedbackTest extends AccountHarness {

    @Test
    public void feedbackWithAPictureIsUploadedSubmittedAndListed() throws Exception {
        MainActivity main = startMain();
        Login.bySms("13800000019");
        openMine(main).findViewById(R.id.ll_setting).performClick();
        SettingActivity settings = launch(SettingActivity.class, Login.awaitStarted(SettingActivity.class)).get();
        settings.findViewById(R.id.ll_feedback).performClick();
        FeedbackActivity feedback = launch(FeedbackActivity.class, Login.awaitStarted(FeedbackActivity.class)).get();
        // With no feedback yet, the screen shows its network-error layout in place of the list.
        waitUntil("the empty list", () -> feedback.networkErrorLayout.getVisibility() == View.VISIBLE);

        feedback.findViewById(R.id.tv_feedback).performClick();
        // Idling lets the fragment that holds the form attach, so getView() is not null on the
        // next line.
        idle();
        View form = feedback.feedbackFragment.getView();
        ((EditText) form.findViewById(R.id.et_suggest)).setText("The song list does not scroll");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000019");
        ((EditText) form.findViewById(R.id.et_call)).setText("Wang");
        ((RadioButton) form.findViewById(R.id.rb_female)).setChecked(true);

        // The add tile opens the gallery; the picked photo joins the form before the add tile.
        RecyclerView photos = form.findViewById(R.id.photo_list);
        // With no photos yet, the add tile is the only item, at position 0.
        photos.getLayoutManager().findViewByPosition(0).performClick();
        // Robolectric records the gallery Intent instead of starting it, and receiveResult then
        // hands back a RESULT_OK answer carrying the file's Uri.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        idle();
        // Two items: the picked photo and the add tile after it.
        assertEquals(2, photos.getAdapter().getItemCount());

        View submit = form.findViewById(R.id.tv_submit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The wait ends only once the submitted entry is in the list, which comes after both the
        // upload and the submit.
        waitUntil("the listed feedback", () -> feedback.adapter.getItemCount() == 1);
        assertTrue(server.requests().contains("POST /api/v1/upload/images"));
        assertEquals(View.VISIBLE, feedback.recyclerView.getVisibility());
        // Idling lets the RecyclerView lay out its first child before getChildAt(0) reads it.
        idle();
        assertEquals("The song list does not scroll", text(feedback.recyclerView.getChildAt(0), R.id.tv_suggest));
    }

    /** A camera-sized photo in the gallery. */
    private static File photo() throws Exception {
        // A 2400 by 1800 picture, camera-sized, so the app has a large file to compress.
        BufferedImage image = new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes every run write the same picture.
        Random random = new Random(7);
        // Only every fourth pixel in each direction is set, 600 × 450 = 270,000 pixels, with the
        // rest left black. The random noise keeps the JPEG from shrinking much.
        for (int y = 0; y < image.getHeight(); y += 4) {
            for (int x = 0; x < image.getWidth(); x += 4) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        // The file lives in the app's external files directory so the Uri built from it can be
        // opened as the gallery's result.
        File file = new File(app().getExternalFilesDir(null), "IMG_0001.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
