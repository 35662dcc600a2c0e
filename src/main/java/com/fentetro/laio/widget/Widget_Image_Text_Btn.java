package com.fentetro.laio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A clickable button showing an image beside its text; both come from the layout.
 */
public class Widget_Image_Text_Btn extends TextView {

    public Widget_Image_Text_Btn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setTextViewText(String text) {
        setText(text);
    }
}
