/*
 * Opens the picture named by the "images" extra over a black full-screen view, starting it at the
 * tapped thumbnail's position and size and animating it to fill the screen. Scale and translation
 * are derived from the "locationX", "locationY", "width" and "height" extras. Tapping anywhere
 * finishes the activity.
 */
package com.fentetro.laio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.fentetro.laio.common.ImageLoaderUtil;

/**
 * Shows the picture of extra "images" full screen, growing from the place and size of the
 * thumbnail that was tapped; a tap closes it.
 */
public class SpaceImageDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        Intent intent = getIntent();
        ImageLoaderUtil.displayImage(intent.getStringExtra("images"), imageView);

        DisplayMetrics screen = getResources().getDisplayMetrics();
        // A top-left pivot makes scaling grow from the corner that the translation places on the
        // thumbnail's location, so the small view covers the thumbnail exactly.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setTranslationX(intent.getIntExtra("locationX", 0));
        imageView.setTranslationY(intent.getIntExtra("locationY", 0));
        // Scale is thumbnail size over screen size, for example a 270-pixel-wide thumbnail on a
        // 1080-pixel screen gives 0.25. Missing extras default to the screen size and to 0, which
        // gives scale 1 with no offset, so nothing visibly animates.
        imageView.setScaleX(intent.getIntExtra("width", screen.widthPixels)
                / (float) screen.widthPixels);
        imageView.setScaleY(intent.getIntExtra("height", screen.heightPixels)
                / (float) screen.heightPixels);
        // Animates translation back to 0 and scale back to 1 over 300 ms, so the view ends at full
        // screen.
        imageView.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(300);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
