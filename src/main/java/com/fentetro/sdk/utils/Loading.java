/*
 * Keeps one static ProgressDialog: show closes any open one before opening a non-cancelable
 * indeterminate one, and close dismisses it and drops the reference, so repeated calls do nothing
 * extra.
 */
package com.fentetro.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress indicator for the whole app.
 */
public class Loading {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        close();
        dialog = ProgressDialog.show(context, null, "加载中…", true, false);
    }

    public static void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
