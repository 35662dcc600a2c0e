/*
 * Paged list adapter that sends a JSON request through DataLoadTask and keeps that request so it
 * can resend it with a different "Page". A pull on the list reloads page 1, and reaching the last
 * row asks for mPage + 1 while the last reply said more exist. A reply sets mPage from the
 * request, then passes the text to the subclass's doResult. doResult is expected to parse the text
 * and call addListData, which either replaces the rows or appends to them. Afterwards the optional
 * listener hears onRefresh for page 1 or onLoadMore for any other page.
 */
package com.fentetro.laio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.fentetro.laio.tcp.DataLoadTask;
import com.fentetro.laio.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list adapter that loads its rows page by page from the server: pulling the list down loads
 * page 1 again, reaching its last row loads the next page while the server has more.
 */
public abstract class AbsPullListViewAdapter<T, VH> extends BaseAdapter
        implements DataLoadTask.DataLoadListener, PullToRefreshListView.OnPullListener {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList = new ArrayList<>();
    private OnRefreshOrLoadListener mListener;
    /**
     * The last request; paging sends it again with another "Page".
     */
    private JSONObject mRequest;
    /**
     * Kept with mCode so that loadPage can resend the same command; replies report mCode to
     * doResult, not the command the task echoes.
     */
    private short mCommand;
    private int mCode;
    /**
     * The page of the last reply.
     */
    private int mPage;
    /**
     * Set by addListData from the subclass's parsed reply; while false, reaching the end sends
     * nothing.
     */
    private boolean mMore;
    /**
     * True from send until reply or failure, so pulls and end-of-list events arriving meanwhile
     * start no second request.
     */
    private boolean mLoading;

    public interface OnRefreshOrLoadListener {
        void onRefresh(boolean succeed);

        void onLoadMore(boolean succeed, int page);
    }

    public AbsPullListViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * With this constructor the adapter listens to the list itself; the one-argument constructor
     * loads only when loadData is called.
     */
    public AbsPullListViewAdapter(Context context, PullToRefreshListView listView) {
        this(context);
        listView.setOnPullListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPullItemClick(parent, view, position, id);
            }
        });
    }

    public abstract View createItemView();

    public abstract VH setItemHolder(View convertView);

    public abstract void setItemViewContent(VH holder, T data, int position);

    /**
     * Receives the server's reply to loadData, with the code given there.
     */
    public abstract void doResult(int code, String result);

    public void onPullItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void setOnRefreshOrLoadListener(OnRefreshOrLoadListener listener) {
        mListener = listener;
    }

    /**
     * Sends json as command; its "Page" tells which page the reply fills.
     */
    public void loadData(JSONObject json, short command, int code) {
        // The object is kept by reference, so loadPage's change to "Page" also shows in the
        // caller's JSON.
        mRequest = json;
        mCommand = command;
        mCode = code;
        mLoading = true;
        DataLoadTask.getInstance().loadData(command, json.toString(), this);
    }

    /**
     * Page 1 takes the place of the list; a later page is added to its end.
     */
    public void addListData(List<T> list, boolean more) {
        // mPage is set in messageBack before doResult runs, so it names the page that just
        // arrived. Before any reply it is 0, so the first call also clears the list.
        if (mPage <= 1) {
            mList.clear();
        }
        mList.addAll(list);
        mMore = more;
        notifyDataSetChanged();
    }

    private void loadPage(int page) {
        try {
            mRequest.put("Page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadData(mRequest, mCommand, mCode);
    }

    @Override
    public void onPullDownToRefresh() {
        if (mRequest != null && !mLoading) {
            // Page 1 goes to the same request, which clears the rows once its reply is added.
            loadPage(1);
        }
    }

    @Override
    public void onReachEnd() {
        if (mRequest != null && mMore && !mLoading) {
            // For example, after page 2 with more set, this requests page 3.
            loadPage(mPage + 1);
        }
    }

    @Override
    public void messageBack(int command, int bytesRead, int total) {
    }

    @Override
    public void messageBack(int command, String result) {
        mLoading = false;
        // The page comes from the request that was sent, not from the reply; a request without
        // "Page" counts as page 1, so its rows replace the list.
        mPage = mRequest.optInt("Page", 1);
        doResult(mCode, result);
        // Runs after doResult, so a listener sees the rows already added.
        tellListener(true, mPage);
    }

    @Override
    public void messageBackFailed(int command, String error) {
        mLoading = false;
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
        // mPage is left unchanged on failure, so the next time the end is reached the same page is
        // requested again.
        tellListener(false, mRequest.optInt("Page", 1));
    }

    private void tellListener(boolean succeed, int page) {
        if (mListener == null) {
            return;
        }
        // Page 1, whether from a first load or a pull, reports a refresh; any other page reports a
        // load-more with its number.
        if (page == 1) {
            mListener.onRefresh(succeed);
        } else {
            mListener.onLoadMore(succeed, page);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A new row view gets its holder stored as a tag; a recycled one reuses that holder, so
        // setItemViewContent must set every field it shows.
        if (convertView == null) {
            convertView = createItemView();
            holder = setItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        setItemViewContent(holder, mList.get(position), position);
        return convertView;
    }
}
