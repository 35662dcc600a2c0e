package com.fentetro.sdk.widget.phone;

import android.graphics.Bitmap;

/**
 * Receives the picture that the photo picker made.
 */
public interface Iphoto {
    void complete(Bitmap bitmap);
}
