/*
 * ListView that watches its own touches and scrolling and reports two events to one
 * OnPullListener. A pull is a touch that goes down and comes up with the first row at the top,
 * having moved down more than 60 dp. Scrolling reports whenever the last row is visible.
 */
package com.fentetro.laio.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports a pull down while its first row is at the top, and reaching its last
 * row.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Converted to pixels at use; at density 2 the finger must travel more than 120 px.
     */
    private static final int PULL_DISTANCE_DP = 60;
    private OnPullListener mListener;
    /**
     * Where the touch went down with the list at its top; -1 otherwise.
     */
    private float mDownY = -1;

    public interface OnPullListener {
        void onPullDownToRefresh();

        void onReachEnd();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    private boolean isAtTop() {
        // An empty list counts as at the top; otherwise the first row must be position 0 and not
        // scrolled above the top padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - mDownY;
                // The list must be at the top both at touch-down and at release; a pull that
                // starts mid-list leaves mDownY at -1 and never fires.
                if (mDownY >= 0 && isAtTop() && mListener != null
                        && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    mListener.onPullDownToRefresh();
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        // Every touch still goes to ListView, so scrolling and item clicks behave as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Fires on each scroll callback while the last row is visible, so onReachEnd can repeat;
        // the adapter ignores repeats while loading or when no more pages exist.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && mListener != null) {
            mListener.onReachEnd();
        }
    }
}
