package com.fentetro.laio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fentetro.laio.widget.pulltorefresh.PullToRefreshListView;

/**
 * The pull-to-refresh list as the layouts use it.
 */
public class CustomPullRefreshListView extends PullToRefreshListView {

    public CustomPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
