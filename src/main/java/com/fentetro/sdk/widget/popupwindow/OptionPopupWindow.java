/*
 * Builds a bottom popup of full-width buttons, one per option string, and keeps it in a static
 * field so that show first closes any earlier popup. A click passes the option's index to the
 * listener without closing the popup; the listener calls close when it wants the popup gone.
 */
package com.fentetro.sdk.widget.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup at the bottom of the screen with a button for each option; one is open at a time.
 */
public class OptionPopupWindow extends PopupWindow {
    private static OptionPopupWindow current;

    public interface OnOptionClickListener {
        void onOptionClick(int index);
    }

    private OptionPopupWindow(View content) {
        // Focusable, so the popup takes key and touch focus while it is shown.
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public static void show(Activity activity, String[] options,
                            final OnOptionClickListener listener) {
        close();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < options.length; i++) {
            // The index equals the option's position in the options array, for example 1 for the
            // second string.
            final int index = i;
            Button button = new Button(activity);
            button.setText(options[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup stays open after a click unless the listener closes it; Photo's
                    // listener leaves it open for index 0.
                    listener.onOptionClick(index);
                }
            });
            layout.addView(button, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        current = new OptionPopupWindow(layout);
        // Anchored to the activity's decor view, bottom-aligned with no offset.
        current.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Closes the open popup, if any.
     */
    public static void close() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }
}
