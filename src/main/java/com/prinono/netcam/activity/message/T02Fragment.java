package com.prinono.netcam.activity.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.message.adapter.MessageDetailsAdapter;
import com.prinono.netcam.listener.LoadMoreCallback;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ys.module.decoration.SpaceItemDecoration;
import com.ys.module.fragment.base.BaseFragment;
import com.ys.module.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of one camera inside T02MessageActivity. Arguments: type (the query kind of
 * T02MessageActivity.queryListByType), msgId (-1 for all kinds), cid, alias, os. Pages are asked
 * for through the activity, which hands the server's answers back through setEmptyView and
 * dispatchMessage (on the DP thread). A page is the messages older than the last row shown.
 */
public class T02Fragment extends BaseFragment implements LoadMoreCallback {
    private static final String TAG = "T02Fragment";
    /** Pictures shown per alarm at most. */
    private static final int PIC_NUMBER = 3;
    /** How long a query may stay unanswered before another one may be sent, in ms. */
    private static final long QUERY_TIMEOUT = 10000;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mListView;
    private TextView mEmptyView;
    private MessageDetailsAdapter mAdapter;
    private final List<MessageMapper.DPHeader> mRows = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int type;
    private int msgId = -1;
    private String cid;

    /** A query is waiting for its answer. */
    private boolean loading;
    /** Time of the query waiting or last answered: 0 for the first page. */
    private long queryTime;
    /** Older messages may exist on the server. */
    private boolean hasMore = true;
    private boolean deleteMode;

    private final Runnable queryTimeout = new Runnable() {
        @Override
        public void run() {
            loading = false;
            if (mRefreshLayout != null) mRefreshLayout.finishRefresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 0);
            msgId = args.getInt("msgId", -1);
            cid = args.getString("cid");
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_t02_message;
    }

    @Override
    protected void init() {
        View root = getView();
        mRefreshLayout = root.findViewById(R.id.t02_refresh);
        mListView = root.findViewById(R.id.t02_list);
        mEmptyView = root.findViewById(R.id.t02_empty);

        mListView.setLayoutManager(new LinearLayoutManager(mActivity));
        mListView.addItemDecoration(new SpaceItemDecoration(mActivity, R.drawable.divider_shape_1));
        mAdapter = new MessageDetailsAdapter(mRows, cid, PIC_NUMBER);
        mAdapter.setLoadmoreCallback(this);
        mAdapter.setItemSelectStateListener(new MessageDetailsAdapter.OnItemSelectStateListener() {
            @Override
            public void hasSelected(boolean isSelected) {
                T02MessageActivity host = host();
                if (host != null) host.onDeleteEnable(isSelected);
            }

            @Override
            public void hasAllSlected(boolean isAllSlected) {
                T02MessageActivity host = host();
                if (host != null) {
                    host.onSelectAll(!mRows.isEmpty() && mAdapter.getDelete().size() == mRows.size());
                }
            }
        });
        mListView.setAdapter(mAdapter);

        ClassicsHeader header = new ClassicsHeader(mActivity);
        header.setEnableLastTime(false);
        header.setFinishDuration(0);
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    private T02MessageActivity host() {
        Activity activity = getActivity();
        return activity instanceof T02MessageActivity ? (T02MessageActivity) activity : null;
    }

    /**
     * Asks for the first page again.
     */
    public void loadData() {
        hasMore = true;
        query(0L);
    }

    /**
     * Asks for the page older than the last row, when there may be one and no query is waiting.
     * The adapter calls this when it shows the last row.
     */
    @Override
    public void loadmore() {
        if (loading || !hasMore || deleteMode || mRows.isEmpty()) return;
        query(mRows.get(mRows.size() - 1).version);
    }

    private void query(long time) {
        T02MessageActivity host = host();
        if (host == null) return;
        loading = true;
        queryTime = time;
        mHandler.removeCallbacks(queryTimeout);
        mHandler.postDelayed(queryTimeout, QUERY_TIMEOUT);
        LogUtils.i(TAG + " query type " + type + " older than " + time);
        host.queryListByType(type, time);
    }

    /**
     * The answer to the waiting query: empty true when it held no message. An empty first page
     * empties the list; an empty later page means there are no older messages.
     */
    public void setEmptyView(final boolean empty) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null || !loading) return;
                if (empty) {
                    answered();
                    hasMore = false;
                    MessageProvider.getInstance().noMore(cid);
                    if (queryTime == 0L) {
                        mAdapter.clearData();
                        showEmpty(true);
                    }
                } else {
                    showEmpty(false);
                }
            }
        });
    }

    /**
     * The messages of the page asked for, newest first.
     */
    public void dispatchMessage(final List<MessageMapper.DPHeader> list) {
        if (list == null) return;
        final List<MessageMapper.DPHeader> page = new ArrayList<>(list);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) return;
                answered();
                if (page.isEmpty()) {
                    hasMore = false;
                    MessageProvider.getInstance().noMore(cid);
                    return;
                }
                // A page that is not empty may be followed by older ones.
                mAdapter.setData(page, queryTime, true, mActivity);
                showEmpty(mRows.isEmpty());
            }
        });
    }

    private void answered() {
        loading = false;
        mHandler.removeCallbacks(queryTimeout);
        mRefreshLayout.finishRefresh();
    }

    private void showEmpty(boolean empty) {
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows or hides the selection marks; pulling to refresh is off while selecting.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (mAdapter == null) return;
        mAdapter.updateMode(deleteMode);
        mRefreshLayout.setEnableRefresh(!deleteMode);
    }

    public void selectAll(boolean isSelectAll) {
        if (mAdapter != null) mAdapter.selectAll(isSelectAll);
    }

    /**
     * The selected messages as DP id and version.
     */
    public List<MessageMapper.DPPair> getSelectMsg() {
        return mAdapter == null ? new ArrayList<MessageMapper.DPPair>() : mAdapter.getDelete();
    }

    /**
     * Removes the deleted (selected) rows; true when no row is left. The list screen is told to
     * reload its counts.
     */
    public boolean updateDelete() {
        markChanged();
        if (mAdapter == null) return true;
        boolean allDeleted = mAdapter.deleteSucess();
        if (allDeleted) showEmpty(true);
        return allDeleted;
    }

    /**
     * Empties the list after every message was deleted.
     */
    public void clearAllMsg() {
        markChanged();
        if (mAdapter == null) return;
        hasMore = false;
        mAdapter.clearData();
        showEmpty(true);
    }

    /** The DP id this list shows, -1 for all. */
    public int getMsgId() {
        return msgId;
    }

    private void markChanged() {
        Activity activity = getActivity();
        if (activity != null) activity.setResult(Activity.RESULT_OK);
    }
}
