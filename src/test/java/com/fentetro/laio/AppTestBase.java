package com.fentetro.laio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.fentetro.laio.common.StringUtil;
import com.fentetro.laio.config.Config;
import com.wildma.idcardcamera.camera.CameraActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import school.SchoolServer;

/**
 * Runs each test against a fresh stand-in server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder photos = new TemporaryFolder();
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer(0, Paths.get("stubs/server/students.csv"),
                photos.getRoot().toPath()).start();
        Config.serverPort = server.getPort();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The latest dialog with a message, leaving out the loading indicator.
     */
    protected static AlertDialog prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /**
     * Uploads a photo straight to the server, as an earlier session of the app would have.
     */
    protected String uploadToServer(int stuId, int photoType) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String hex = StringUtil.byte2HexStr(jpeg.toByteArray());
        return server.handle(10087, "{\"StuId\":" + stuId + ",\"PhotoType\":" + photoType
                + ",\"PhotoFront\":\"" + hex + "\",\"PhotoBack\":\"" + hex + "\"}", "");
    }

    /**
     * Taps the view, then the option of the popup that it opens; gives the request it started.
     */
    protected static IntentForResult choose(Activity activity, int viewId, int option) {
        activity.findViewById(viewId).performClick();
        ViewGroup options = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        options.getChildAt(option).performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        return request;
    }

    /**
     * Takes the picture with the camera stand-in and hands its result back.
     */
    protected static void takeWithCamera(Activity activity, int viewId) {
        IntentForResult request = choose(activity, viewId, 0);
        Activity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
    }
}
