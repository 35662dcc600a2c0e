/*
 * Base for the teacher's screens, which supplies the title-bar setup, the prompt helpers and
 * default server-reply handling. onCreate calls the subclass's setTitleFunc and then
 * setActionBarButtonFunc. A button added through addLeftButton routes its click to
 * actionBarButtonCallBack with the Event's id. As a DataLoadTask listener, the class ignores
 * progress and results by default and shows each failure as a short toast, so subclasses override
 * messageBack(int, String) to use replies.
 */
package com.fentetro.laio.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.fentetro.laio.tcp.DataLoadTask;
import com.fentetro.sdk.widget.base.Event;

/**
 * Base of the teacher's screens: title bar with its buttons, prompts, and the server's replies.
 */
public abstract class BaseTeaActivity extends Activity implements DataLoadTask.DataLoadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both hooks run inside super.onCreate, so they run before anything the subclass's
        // onCreate sets up after its own super call, such as its content view.
        setTitleFunc();
        setActionBarButtonFunc();
    }

    protected abstract void setTitleFunc();

    protected abstract void setActionBarButtonFunc();

    protected abstract void actionBarButtonCallBack(int id, View v, Event e);

    /**
     * Puts the button on the left of the title bar; its click reaches actionBarButtonCallBack.
     */
    protected void addLeftButton(final Event event) {
        Button button = new Button(this);
        button.setText(event.text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Event is captured at creation, so clicks report its id and text as they were
                // when the button was added.
                actionBarButtonCallBack(event.id, v, event);
            }
        });
        ActionBar actionBar = getActionBar();
        // setCustomView replaces any earlier custom view, so only the last button added this way
        // stays in the title bar.
        actionBar.setCustomView(button, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    public void showToastShortTime(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A message with one OK button, which runs listener.
     */
    public void showPrompt(String message, DialogInterface.OnClickListener listener) {
        // Not cancelable, so Back and outside taps leave it open and only the button closes it;
        // with a null listener, as showCustomPrompt passes, the button just closes the dialog.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", listener).show();
    }

    public void showCustomPrompt(String message) {
        showPrompt(message, null);
    }

    /**
     * A message with two buttons, each with its own label and listener.
     */
    public void showDialog(String message, DialogInterface.OnClickListener positive,
                           String positiveText, DialogInterface.OnClickListener negative,
                           String negativeText) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative).show();
    }

    @Override
    public void messageBack(int code, int bytesRead, int total) {
    }

    @Override
    public void messageBack(int code, String result) {
    }

    @Override
    public void messageBackFailed(int code, String error) {
        // The text shown is whatever the task built, for example "网络请求失败：" followed by the
        // exception's message.
        showToastShortTime(error);
    }
}
