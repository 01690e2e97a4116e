/*
 * Shows a paged feed of gift notices for one room in a pull-to-refresh list. A header refresh
 * resets offset to 0 and calls requestNotices, which queues service task 20014 with type 2, a page
 * size of 20 and the current offset. Scrolling to the last row while more pages exist requests the
 * next page the same way. Replies come back through handler into handleResult, which clears the
 * list only for the first page, appends the new items, advances offset and updates the footer
 * state. The loading flag, shared by both paths, keeps a second request from starting until a
 * reply is handled.
 */
package com.alsania.show.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alsania.army.BaseFragment;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.adapter.GiftNoticeAdapter;
import com.alsania.show.bean.GiftNotice;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftNoticeFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;
    private ListView listView;
    private LoadMoreView footerLoader;
    private View footerView;
    private GiftNoticeAdapter adapter;
    /**
     * Index of the next record to request; it grows by the size of each non-empty page and is
     * reset to 0 by onHeaderRefresh.
     */
    private int offset = 0;
    /**
     * Becomes false once a page returns fewer than 20 items or none, which stops the scroll
     * listener from requesting more.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Backing list shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<GiftNotice> notices = new ArrayList<>();
    private int roomId;
    private int anchorUid;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what carries the task action code and obj the response map; arg1 is passed along as
            // well.
            handleResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Refresh and loading state are reset before the map is checked, so even a null map lets the
     * next request start.
     */
    private void handleResult(Object... results) {
        Utils.dismissProgress(null);
        refreshView.stopHeaderRefresh();
        loading = false;
        int action = (Integer) results[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) results[1];
        if (map != null) {
            int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
            String msg = (String) map.get(ApiPaths.messageKey);
            switch (action) {
                case 20014:
                    if (statusCode == 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<GiftNotice> temp = (ArrayList<GiftNotice>) map.get("giftnotice");
                        if (temp != null && !temp.isEmpty()) {
                            // An offset of 0 means this page answers a refresh, so old items are
                            // replaced rather than appended.
                            if (offset == 0) {
                                notices.clear();
                            }
                            notices.addAll(temp);
                            // A page shorter than the requested 20 records is taken as the last
                            // one; e.g. 20 items keep hasMore true and move offset from 40 to 60,
                            // while 7 items set it false.
                            if (temp.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            offset += temp.size();
                        } else {
                            hasMore = false;
                        }
                        // The footer shows state 0 while more pages exist and state 2 once the end
                        // is reached.
                        footerLoader.setFooterState(hasMore ? 0 : 2);
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(getActivity(), msg);
                    }
                    break;
            }
        }
    }

    private void requestNotices() {
        if (!loading) {
            loading = true;
            // The footer shows state 0 for a first-page load and state 1 while a later page is
            // fetched.
            if (offset == 0) {
                footerLoader.setFooterState(0);
            } else {
                footerLoader.setFooterState(1);
            }
            HashMap<Object, Object> map = new HashMap<>();
            ServiceTask task = new ServiceTask(20014, map);
            // The page size of 20 must match the 20 threshold used in handleResult to decide
            // hasMore.
            map.put("recordnum", 20);
            map.put("startindex", offset);
            // type 2 tells this request apart from the type 1 request that GiftPackFragment sends
            // with the same action code 20014.
            map.put("type", 2);
            map.put("roomid", roomId);
            getTaskHost().addTask(task, getActivity(), handler);
        }
    }

    /**
     * 创建view
     */
    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.refresh_layout, null);
    }

    /**
     * 初始化view
     */
    @Override
    protected void initViews() {
        // Room and anchor ids come from the fragment arguments and are passed to the adapter and
        // the tracking event.
        roomId = getArguments().getInt("roomid");
        anchorUid = getArguments().getInt("anchor_uid");
        listView = (ListView) findView(R.id.lv_store_content);
        refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
        footerLoader = new LoadMoreView(getActivity());
        footerView = footerLoader.createView();
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        listView.addFooterView(footerView);
        adapter = new GiftNoticeAdapter(notices, getActivity(), anchorUid, roomId);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int scrollState;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads the next page only during an active scroll when the last row, the footer
                // included, is visible; e.g. first 5, visible 16, total 21 gives 20 == 20.
                if (scrollState != SCROLL_STATE_IDLE
                        && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1
                        && hasMore
                        && !loading) {
                    requestNotices();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }
        });
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();

        //礼物-动态的查看埋点
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("TreasureBox")
                .withPage("GiftPage")
                .withAction("GiftFeed")
                .withType(EventType.View)
                .withParam("roomId", roomId)
                .build());
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting offset makes handleResult clear the list when the reply arrives; while a
        // request is in flight, requestNotices does nothing.
        offset = 0;
        requestNotices();
    }
}
