package com.fentetro.laio.common;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {
    /**
     * Loads the picture at url off the main thread and shows it in imageView.
     */
    public static void displayImage(String url, ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext()));
        }
        loader.displayImage(url, imageView);
    }
}
