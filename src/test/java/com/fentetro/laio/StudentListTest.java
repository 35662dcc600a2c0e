/*
 * Tests the list of students awaiting photos. It loads a first page of 10 from the server, fetches
 * more when the last row is selected, and reloads the first page on a pull down. Picking a row
 * marks only that row and, once the server's reply arrives, opens the upload screen or the display
 * screen. An audited student gets a prompt instead, whose OK reloads the list.
 */
package com.fentetro.laio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetro.laio.activity.StndentPicCollection;
import com.fentetro.laio.activity.StudentPicUpload;
import com.fentetro.laio.activity.StudentPicUploadShow;
import com.fentetro.laio.data.StudentPicCollectionData.InfoBean;
import com.fentetro.teacher.jinjianjx.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StudentListTest extends AppTestBase {

    /**
     * The list is filled asynchronously after setup. Each test starts only once the first page of
     * 10 rows is in.
     */
    private StndentPicCollection open() throws Exception {
        StndentPicCollection activity = Robolectric.buildActivity(StndentPicCollection.class)
                .setup().get();
        ListView list = activity.findViewById(R.id.lv_content);
        waitFor(() -> list.getCount() == 10);
        return activity;
    }

    /**
     * The adapter's items are the parsed InfoBean rows, so selection flags can be read without
     * going through views.
     */
    private static InfoBean row(ListView list, int position) {
        return (InfoBean) list.getItemAtPosition(position);
    }

    /**
     * Sends down, move and up at x 50 within 100 ms, the shortest gesture that drags the list from
     * fromY to toY.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void listShowsStudentsLoadsNextPageAtEndAndReloadsOnPull() throws Exception {
        StndentPicCollection activity = open();
        assertEquals("待采集照片学员列表", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.lv_content);
        View first = list.getChildAt(0);
        assertEquals("张伟", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800000001", ((TextView) first.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("C1", ((TextView) first.findViewById(R.id.tv_car)).getText().toString());

        // Selecting the last row of the page triggers the next page. 12 rows means the second page
        // added 2.
        list.setSelection(9);
        waitFor(() -> list.getCount() == 12);
        assertEquals("孙丽", row(list, 11).getStuName());

        // The test waits until the first row sits flush with the top, so the 390-pixel drag starts
        // from the very top of the list.
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
        drag(list, 10, 400);
        // A pull reloads from the first page, replacing the 12 rows with 10.
        waitFor(() -> list.getCount() == 10);
    }

    @Test
    public void pickingStudentHighlightsItAloneAndOpensUploadOrShowScreen() throws Exception {
        // Student 2 gets a scene photo only, while student 1 has none. That makes their two clicks
        // open different screens.
        uploadToServer(2, 2);
        StndentPicCollection activity = open();
        ListView list = activity.findViewById(R.id.lv_content);

        shadowOf(list).performItemClick(0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentPicUpload.class.getName(), upload.getComponent().getClassName());
        assertEquals(1, upload.getIntExtra("StuId", 0));

        shadowOf(list).performItemClick(1);
        // Clicking a row clears the flag of the previously selected row, so only one row is
        // selected at a time.
        assertFalse(row(list, 0).getIsSelect());
        assertTrue(row(list, 1).getIsSelect());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Highlight states are checked after the wait, once the rows have been redrawn from their
        // flags.
        assertTrue(list.getChildAt(1).findViewById(R.id.ll_head).isSelected());
        assertFalse(list.getChildAt(0).findViewById(R.id.ll_head).isSelected());
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentPicUploadShow.class.getName(), show.getComponent().getClassName());
        assertEquals(2, show.getIntExtra("StuId", 0));
        // The server returns an empty string for a photo that is missing, and the list forwards it
        // unchanged.
        assertEquals("", show.getStringExtra("PhotoPathIDCard"));
        assertTrue(show.getStringExtra("PhotoPathXC").endsWith("/photos/2_xc.jpg"));
    }

    @Test
    public void auditedStudentGetsPromptWhoseOkReloadsTheList() throws Exception {
        StndentPicCollection activity = open();
        ListView list = activity.findViewById(R.id.lv_content);
        // Row 2 is audited. It stays selected while the prompt is open, and OK reloads the list,
        // which clears the flag and starts no screen.
        shadowOf(list).performItemClick(2);
        waitFor(() -> prompt() != null);
        AlertDialog prompt = prompt();
        assertEquals("学员照片已审核无法进行操作", shadowOf(prompt).getMessage().toString());
        assertTrue(row(list, 2).getIsSelect());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !row(list, 2).getIsSelect());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void listRequestToStoppedServerShowsError() throws Exception {
        // With the server closed before the list screen exists, its first request fails and shows
        // the network error toast.
        server.close();
        Robolectric.buildActivity(StndentPicCollection.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败"));
    }
}
