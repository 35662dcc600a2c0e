/*
 * Stand-in for the ID-card camera library's CameraActivity, which is not served and needs a
 * camera: instead of taking a picture it makes a plain one of the shape for its type, saves it as
 * a JPEG file and returns its path and type, as the screens read them.
 */
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {
    private static final String TAKE_TYPE = "take_type";
    private static final String IMAGE_PATH = "image_path";

    /**
     * Opens the camera for request 17; type 1 and 2 are the ID card's sides, 3 the on-site photo.
     */
    public static void toCameraActivity(Activity activity, int type) {
        activity.startActivityForResult(
                new Intent(activity, CameraActivity.class).putExtra(TAKE_TYPE, type), 17);
    }

    public static String getImagePath(Intent data) {
        return data.getStringExtra(IMAGE_PATH);
    }

    public static int getImageType(Intent data) {
        return data.getIntExtra(TAKE_TYPE, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(TAKE_TYPE, 0);
        Bitmap picture = type == 3 ? Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        picture.eraseColor(type == 1 ? Color.LTGRAY : type == 2 ? Color.GRAY : Color.WHITE);
        File file = new File(getCacheDir(), "camera_" + type + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(18, new Intent().putExtra(IMAGE_PATH, file.getAbsolutePath())
                    .putExtra(TAKE_TYPE, type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
