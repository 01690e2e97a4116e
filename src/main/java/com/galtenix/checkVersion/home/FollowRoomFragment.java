/*
 * Shows a pull-to-refresh, paged list of rooms fetched with service task 20009, 20 rooms per page.
 * A header refresh resets offset to zero and calls loadRooms, and reaching the bottom while
 * scrolling loads the next page. Replies come back through the handler into onRoomsLoaded, which
 * merges them into rooms, advances offset and uses the page size to decide whether more pages
 * exist. The loading flag keeps one request in flight at a time. A refresh asked for during a load
 * is held in refreshPending and started when that load's reply arrives.
 */
package com.galtenix.checkVersion.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.galtenix.checkVersion.adapter.RoomRowAdapter;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关注直播间
 *
 */
public class FollowRoomFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener {
    private PullToRefreshAnchorView refreshView;
    private ListView listView;
    private LoadMoreView loadingFooter;
    private View footerView;
    private RoomRowAdapter adapter;
    private View statusBar;

    /**
     * Number of rooms already received, sent as startindex so the next page begins right after
     * them. A header refresh sets it to zero, which makes the next reply replace the list rather
     * than extend it.
     */
    private int offset = 0;     //记录当前偏移
    private boolean hasMore = true;
    private boolean loading = false;    //标记是否正在加载
    /**
     * Set when a header refresh arrives while a load is running; onRoomsLoaded then discards that
     * reply and starts the refresh instead.
     */
    private boolean refreshPending = false;
    private ArrayList<ShowRoomInfo> rooms = new ArrayList<ShowRoomInfo>();  //直播间信息列表
    /**
     * Passes task replies to onRoomsLoaded with what as the task id and obj as the result map, and
     * prints any exception from parsing. onDestroy nulls the field, so replies still queued after
     * destruction return here without effect.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            try {
                onRoomsLoaded(msg.what, msg.obj, msg.arg1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Last state reported by onScrollStateChanged; onScroll ignores bottom-reached callbacks while
     * the list is idle.
     */
    private int scrollState;


    @SuppressWarnings("unchecked")
    private void onRoomsLoaded(Object... params) {
        Utils.dismissLoading(null);
        loading = false;
        // A pending refresh takes priority over this reply. The reply is dropped without touching
        // the list, and onHeaderRefresh runs now that loading is false, so it resets offset and
        // sends a fresh request.
        if (refreshPending) {
            refreshPending = false;
            onHeaderRefresh(refreshView);
            return;
        }
        refreshView.stopHeaderRefresh();
        int tsk = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result != null) {
            int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            switch (tsk) {
                case 20009:
                    if (statusCode == 0) {
                        ArrayList<ShowRoomInfo> array = (ArrayList<ShowRoomInfo>) result.get("rooms");
                        // offset is zero only for the first page after a refresh, so the old rooms
                        // are cleared before the new page is appended.
                        if (offset == 0)
                            rooms.clear();
                        if (array != null && array.isEmpty() == false) {
                            rooms.addAll(array);
                            // A full page of 20 means more may follow. For example, 20 rooms gives
                            // hasMore true and offset 20, while 7 rooms gives hasMore false and
                            // offset 7. A missing or empty page also ends paging.
                            hasMore = (array.size() < 20) ? false : true;
                            offset += array.size();
                        } else {
                            hasMore = false;
                        }

                        // The footer stays in state 0 while more pages may come or the list is
                        // empty; it switches to state 2 only when there are rooms and no further
                        // pages.
                        if (rooms == null || rooms.size() == 0 || hasMore) {
                            loadingFooter.setFooterState(0);
                        } else {
                            loadingFooter.setFooterState(2);
                        }
                    } else {
                        Utils.showToast(getActivity(), message);
                    }
                    // The adapter is set on the first reply only, so later pages keep the
                    // list's position.
                    if (listView.getAdapter() == null)
                        listView.setAdapter(adapter);
                    // The whole accumulated list is passed each time, not just the new page.
                    adapter.setData(rooms, 2);
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
        // Runs for every reply that isn't discarded for a pending refresh, including a null
        // result.
        Utils.hideProgressDialog(getActivity());
    }

    /**
     * 创建实例
     */
    public static FollowRoomFragment newInstance() {
        return new FollowRoomFragment();
    }

    /**
     * 加载房间
     */
    private void loadRooms() {
        // Only one request runs at a time; onRoomsLoaded is the only place that clears the flag.
        if (loading)
            return;
        loading = true;
        // Footer state 0 is used for the first page and state 1 for later pages.
        if (offset == 0)
            loadingFooter.setFooterState(0);
        else
            loadingFooter.setFooterState(1);
        HashMap<Object, Object> values = new HashMap<Object, Object>();
        values.put("startindex", offset);
        values.put("recordnum", 20);
        values.put("type", 1);
        // The reply reaches handler with what set to 20009, which is the case onRoomsLoaded
        // handles.
        ServiceTask serviceTask = new ServiceTask(20009, values);
        getTaskHost().addTask(serviceTask, getTaskHost(), handler);
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.home_vest_follow_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        statusBar = findView(R.id.v_status_bar);
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight());
        statusBar.setLayoutParams(statusBarParams);
        StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.WhiteColor, true);

        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.color_light_white));
        listView = (ListView) findView(R.id.lv_store_content);
        loadingFooter = new LoadMoreView(getActivity());
        footerView = loadingFooter.createView();
        adapter = new RoomRowAdapter(getActivity());
        listView.addFooterView(footerView);

        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();
    }

    @Override
    public void loadData() {

    }

    public void refreshStatusBar() {
        if (statusBar != null) {
            StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.WhiteColor, true);
        }
    }

    @Override
    public void onDestroy() {
        // Once this field is null, handleMessage returns early for any reply still queued.
        handler = null;
        super.onDestroy();
    }


    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // A refresh during a load is remembered rather than dropped; onRoomsLoaded starts it when
        // the current reply arrives.
        if (loading) {
            refreshPending = true;
            return;
        }
        offset = 0;
        Tracker.getInstance().track(EventBuilder.create().withCategory("Navigation").withPage("Tabs").withAction("RoomList")
                .withType(EventType.FlipUp).withParam("tabName", 2).build());
        loadRooms();
    }

    // OnScrollListener

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Compares the last visible position with the last position. For example, first 10,
        // visible 5 and total 15 gives 14 == 14. The total includes the footer view, so the next
        // page loads once the footer scrolls into view.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasMore && !loading) {
                Tracker.getInstance().track(EventBuilder.create().withCategory("Navigation").withPage("Tabs").withAction("RoomList")
                        .withType(EventType.FlipDown).withParam("tabName", 2).build());
                loadRooms();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
}
