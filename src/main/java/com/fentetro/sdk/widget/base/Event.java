package com.fentetro.sdk.widget.base;

/**
 * A title-bar button: its id reaches actionBarButtonCallBack when it is clicked. Screens add a
 * clone of a shared instance.
 */
public class Event implements Cloneable {
    public int id;
    public String text;

    public Event(int id, String text) {
        this.id = id;
        this.text = text;
    }

    @Override
    public Event clone() {
        try {
            return (Event) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
