/*
 * Tests the photo display screen under Robolectric in its two modes. With IsAddPage and a StuId it
 * fetches the student's photo URLs from the server and offers recapture buttons. With audit state
 * and URLs passed in the intent it hides those buttons, and tapping the ID card opens a zoom
 * screen. The first test also checks that a reply from the capture screen reloads the photos, and
 * that a reply that is not JSON leaves the screen unchanged.
 */
package com.fentetro.laio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetro.laio.activity.SpaceImageDetailActivity;
import com.fentetro.laio.activity.StudentPicUploadShow;
import com.fentetro.laio.activity.StudentPicUploadXCZ;
import com.fentetro.teacher.jinjianjx.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PhotoShowTest extends AppTestBase {

    /**
     * setup() drives the activity through create, start and resume, so any network request made at
     * startup is already under way when this returns.
     */
    private static StudentPicUploadShow open(Intent intent) {
        return Robolectric.buildActivity(StudentPicUploadShow.class, intent).setup().get();
    }

    @Test
    public void addPageLoadsPhotosFromServerAndReloadsAfterRecapture() throws Exception {
        // Only the ID-card photo exists when the screen opens. That is why the ID-card button
        // reads the recapture label and the scene button still reads the first-capture one.
        uploadToServer(1, 1);
        StudentPicUploadShow activity = open(new Intent().putExtra("IsAddPage", true).putExtra("StuId", 1));
        ImageView card = activity.findViewById(R.id.iv_GroupPhoto);
        ImageView scene = activity.findViewById(R.id.iv_half_body);
        TextView recaptureScene = activity.findViewById(R.id.witb_Resubmitxcz);
        // The image arrives after the screen is built, so the test waits for a drawable instead of
        // asserting at once.
        waitFor(() -> card.getDrawable() != null);
        assertEquals("重新采集照片", ((TextView) activity.findViewById(R.id.witb_Resubmitsfz)).getText().toString());
        assertEquals("采集照片", recaptureScene.getText().toString());

        // Under Robolectric the click only records the intent started for a result. The test then
        // checks that it targets the scene capture screen in alone mode.
        recaptureScene.performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StudentPicUploadXCZ.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra("isAloneLoad", false));
        // The scene photo must be on the server before the result arrives, because the reload that
        // the result triggers is what fills the scene image. Result code 18 is the one the scene
        // capture screen sets when opened alone.
        uploadToServer(1, 2);
        shadowOf(activity).receiveResult(request.intent, 18, null);
        waitFor(() -> scene.getDrawable() != null);
        assertEquals("重新采集照片", recaptureScene.getText().toString());

        // Command 10088 is the server's audit-state and photo-URL reply. Feeding a body that
        // cannot be parsed must not reset the label the earlier reload set.
        activity.messageBack(10088, "not json");
        assertEquals("重新采集照片", recaptureScene.getText().toString());
    }

    @Test
    public void auditedPhotosFromIntentHideRecaptureAndZoomOnTap() throws Exception {
        uploadToServer(1, 1);
        // The URL is taken from the server's own 10088 reply. Its loopback host and server port
        // point at the same port that serves GET /photos/NAME, so the screen can load it.
        String url = new JSONObject(server.handle(10088, "{\"StuId\":1}",
                "http://127.0.0.1:" + server.getPort() + "/photos/")).getString("PhotoPathIDCard");
        // StuShenghe 1 marks the student as audited. The empty PhotoPathXC leaves the scene image
        // without a photo.
        StudentPicUploadShow activity = open(new Intent().putExtra("PhotoPathIDCard", url)
                .putExtra("PhotoPathXC", "").putExtra("StuShenghe", 1));
        // An audited student's photos cannot be changed, so both recapture buttons are gone rather
        // than merely disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.witb_Resubmitsfz).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.witb_Resubmitxcz).getVisibility());
        ImageView card = activity.findViewById(R.id.iv_GroupPhoto);
        waitFor(() -> card.getDrawable() != null);

        // Tapping the card passes its URL to the zoom screen under the "images" extra.
        card.performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(url, zoom.getStringExtra("images"));
        SpaceImageDetailActivity detail = Robolectric.buildActivity(SpaceImageDetailActivity.class, zoom).setup().get();
        // The cast assumes the zoom screen's first content child is its ImageView.
        ImageView full = (ImageView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> full.getDrawable() != null);
        // A tap on the enlarged picture closes the zoom screen.
        full.performClick();
        assertTrue(detail.isFinishing());
    }
}
