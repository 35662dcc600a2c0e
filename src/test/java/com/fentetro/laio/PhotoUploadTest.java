/*
 * Tests the two capture screens: the ID card's front and back sides, and the on-site photo. Photos
 * come from CameraActivity or from a gallery pick, and the screens keep them hex-ready in static
 * fields, which the tests read by reflection. Uploading produces one of several outcomes: a prompt
 * to continue, the display screen, a result code when opened alone, the server's refusal text, or
 * a network error. Because the photos live in static fields, they outlive each activity. Several
 * tests therefore check that closing a screen or a refused upload clears them, so that the next
 * student starts empty.
 */
package com.fentetro.laio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.fentetro.laio.activity.StudentPicUpload;
import com.fentetro.laio.activity.StudentPicUploadShow;
import com.fentetro.laio.activity.StudentPicUploadXCZ;
import com.fentetro.teacher.jinjianjx.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PhotoUploadTest extends AppTestBase {

    /**
     * Every screen here reads StuId and isAloneLoad. In alone mode an upload ends with a result
     * code rather than opening another screen.
     */
    private static <T extends Activity> T open(Class<T> screen, int stuId, boolean alone) {
        Intent intent = new Intent().putExtra("StuId", stuId).putExtra("isAloneLoad", alone);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A non-null static field means the background encoding of that photo has finished. Reading it
     * does not depend on any live activity instance.
     */
    private static boolean encoded(Class<?> screen, String field) {
        return ReflectionHelpers.getStaticField(screen, field) != null;
    }

    /**
     * Returns null when the ImageView has no drawable yet. It assumes any drawable set is a
     * BitmapDrawable.
     */
    private static Bitmap shown(Activity activity, int imageId) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(imageId)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Upload is only meaningful once both sides are encoded, so this waits for both static fields,
     * not just for the images to be shown.
     */
    private static StudentPicUpload takeBothSides(int stuId, boolean alone) throws Exception {
        StudentPicUpload activity = open(StudentPicUpload.class, stuId, alone);
        takeWithCamera(activity, R.id.tv_IdCarA);
        takeWithCamera(activity, R.id.tv_IdCarB);
        waitFor(() -> encoded(StudentPicUpload.class, "mImageA") && encoded(StudentPicUpload.class, "mImageB"));
        return activity;
    }

    private static StudentPicUploadXCZ takeScenePhoto(int stuId, boolean alone) throws Exception {
        StudentPicUploadXCZ activity = open(StudentPicUploadXCZ.class, stuId, alone);
        takeWithCamera(activity, R.id.tv_ScenePic);
        waitFor(() -> encoded(StudentPicUploadXCZ.class, "mImageC"));
        return activity;
    }

    @Test
    public void idCardFromCameraAndGalleryUploadsThenContinuesToScenePhoto() throws Exception {
        // With no photo taken, upload stops at a toast and sends nothing.
        StudentPicUpload activity = open(StudentPicUpload.class, 1, false);
        activity.findViewById(R.id.witb_upload).performClick();
        assertEquals("请先添加照片！", ShadowToast.getTextOfLatestToast());

        takeWithCamera(activity, R.id.tv_IdCarA);
        // CameraActivity makes ID-card pictures 856 by 540. The width shows the camera picture is
        // displayed at its own size.
        assertEquals(856, shown(activity, R.id.iv_IdCardPos).getWidth());

        File picked = photos.newFile("gallery.jpg");
        // A 1000 by 1000 gallery image is turned into 850 by 540 before display. Gallery picks are
        // reshaped to the card's proportions rather than shown as they are.
        ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        IntentForResult gallery = choose(activity, R.id.tv_IdCarB, 1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Bitmap back = shown(activity, R.id.iv_IdCardPev);
        assertEquals(850, back.getWidth());
        assertEquals(540, back.getHeight());

        waitFor(() -> encoded(StudentPicUpload.class, "mImageA") && encoded(StudentPicUpload.class, "mImageB"));
        activity.findViewById(R.id.witb_upload).performClick();
        waitFor(() -> prompt() != null);
        AlertDialog dialog = prompt();
        assertEquals("是否继续上传学员现场照", shadowOf(dialog).getMessage().toString());
        // The server stacks the front over the back into one JPEG. The expected height is the two
        // sides together: 540 plus 540 gives 1080.
        assertEquals(1080, ImageIO.read(new File(photos.getRoot(), "1_idcard.jpg")).getHeight());

        // Accepting opens the scene capture screen for the same student and closes this one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentPicUploadXCZ.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("StuId", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idCardUploadCancelOpensShowScreenAndAloneLoadReturns17() throws Exception {
        // Declining the prompt opens the display screen as an add page instead.
        StudentPicUpload activity = takeBothSides(4, false);
        activity.findViewById(R.id.witb_upload).performClick();
        waitFor(() -> prompt() != null);
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentPicUploadShow.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getBooleanExtra("IsAddPage", false));

        // In alone mode the upload shows no prompt. It finishes with result 17 for the caller.
        StudentPicUpload alone = takeBothSides(5, true);
        alone.findViewById(R.id.witb_upload).performClick();
        waitFor(alone::isFinishing);
        assertEquals(17, shadowOf(alone).getResultCode());
    }

    @Test
    public void refusedUploadShowsServersContent() throws Exception {
        // The message is the server's reply for an audited student, shown as it arrives. A refused
        // upload still clears the encoded photos.
        StudentPicUpload activity = takeBothSides(3, false);
        activity.findViewById(R.id.witb_upload).performClick();
        waitFor(() -> prompt() != null);
        assertEquals("学员照片已审核无法进行操作", shadowOf(prompt()).getMessage().toString());
        assertFalse(encoded(StudentPicUpload.class, "mImageA"));
    }

    @Test
    public void scenePhotoUploadsAndOpensShowScreenOrReturns18() throws Exception {
        // Like the ID-card screen, the scene screen refuses an empty upload with the same toast.
        StudentPicUploadXCZ activity = open(StudentPicUploadXCZ.class, 6, false);
        activity.findViewById(R.id.witb_upload).performClick();
        assertEquals("请先添加照片！", ShadowToast.getTextOfLatestToast());
        takeWithCamera(activity, R.id.tv_ScenePic);
        // CameraActivity makes on-site pictures 800 by 600, so a width of 800 means the picture is
        // shown unscaled.
        assertEquals(800, shown(activity, R.id.iv_ScenePhoto).getWidth());
        waitFor(() -> encoded(StudentPicUploadXCZ.class, "mImageC"));
        activity.findViewById(R.id.witb_upload).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentPicUploadShow.class.getName(), show.getComponent().getClassName());
        assertEquals(6, show.getIntExtra("StuId", 0));
        // The server writes an on-site photo as the student's id followed by _xc.jpg. This file is
        // proof the upload reached it.
        assertTrue(new File(photos.getRoot(), "6_xc.jpg").exists());

        // Opened alone, the scene screen finishes with result 18, the code the display screen
        // expects back.
        StudentPicUploadXCZ alone = takeScenePhoto(7, true);
        alone.findViewById(R.id.witb_upload).performClick();
        waitFor(alone::isFinishing);
        assertEquals(18, shadowOf(alone).getResultCode());
    }

    @Test
    public void backKeyAndTitleBarBackCloseScreenAndClearEncodedPhotos() throws Exception {
        StudentPicUpload upload = takeBothSides(8, false);
        // A full back press, down then up, closes the screen and drops the encoded ID-card photos.
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(upload.isFinishing());
        assertFalse(encoded(StudentPicUpload.class, "mImageA"));

        StudentPicUploadXCZ scene = takeScenePhoto(8, false);
        // The action bar's custom view acts as a back button and clears mImageC the same way.
        scene.getActionBar().getCustomView().performClick();
        assertTrue(scene.isFinishing());
        assertFalse(encoded(StudentPicUploadXCZ.class, "mImageC"));

        // Back before the photo is encoded: the next student's screen holds no photo.
        StudentPicUploadXCZ early = open(StudentPicUploadXCZ.class, 10, false);
        // The screen is closed while its encoding task may still be queued.
        takeWithCamera(early, R.id.tv_ScenePic);
        early.getActionBar().getCustomView().performClick();
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order. Once this latch task has
        // run, the earlier encoding task has finished too. Idling the main looper then delivers
        // its completion, so any late write to the static field has had its chance before the next
        // screen is checked.
        CountDownLatch encodingDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(encodingDone::countDown);
        encodingDone.await();
        shadowOf(Looper.getMainLooper()).idle();
        open(StudentPicUploadXCZ.class, 11, false).findViewById(R.id.witb_upload).performClick();
        assertEquals("请先添加照片！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadToStoppedServerClosesLoadingAndShowsError() throws Exception {
        StudentPicUploadXCZ activity = takeScenePhoto(9, false);
        // Closing the server first makes the request fail after the click. The test first sees the
        // loading dialog open, then waits for it to close and for the error toast.
        server.close();
        activity.findViewById(R.id.witb_upload).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"));
    }
}
