/*
 * Shows a paged list of users tied to the uid passed in the arguments, requested as task 10015
 * with type 1. The list supports pull-to-refresh, loading more when the footer scrolls into view,
 * and follow or unfollow actions sent as task 10052. Each request is queued on
 * BaseActivity.addTask with the application context and this fragment's handler. The handler
 * passes msg.what (the action code) and msg.obj (a result map) to handleResult, which updates
 * items, offset and hasMore and then redraws the footer and adapter. The loading flag allows only
 * one page request at a time; a refresh during a load is deferred through refreshPending.
 */
package com.alsania.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alsania.adapter.FollowAdapter;
import com.alsania.domain.ShowInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
    private BaseActivity activity;
    private FollowAdapter adapter;
    private List<ShowInfo> items = new ArrayList<>();
    private int userId;// 用于判断关注的人,第一次进入的fuid值，自己关注别人，还是别人关注自己
    private PullToRefreshView refreshView;
    private ListView listView;
    private int offset = 0;// 分页，初始值为0；
    private int pageSize = 20;//每次加载的条数
    private boolean hasMore = true;//是否还有比较传递过来的offset多的数据；
    /**
     * Last hasNext value reported by the server; any nonzero value means another page exists.
     */
    private int hasNext = 1;
    private boolean loading = false;
    private boolean refreshPending = false;// 加载中触发刷新，待当前请求返回后重新加载第一页
    private int scrollState;
    private LoadMoreView footer;
    private View footerView;
    private int itemPosition;// 取消关注或添加关注在listview的位置
    private int actionType;// 添加关注，或取消关注的操作；

    public static FollowListFragment newInstance(int userId) {
        FollowListFragment instance = new FollowListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fuid", userId);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Footer state 0 is used while hasMore is true and 2 once the server reports no next page.
     * This runs after every handled reply, so the adapter refresh also covers relation changes.
     */
    private void updateFooterState() {
        int state;
        if (hasMore)
            state = 0;
        else
            state = 2;
        footer.setFooterState(state);
        adapter.notifyDataSetChanged();
    }

    private void handleResult(Object... result) {
        loading = false;
        // When a refresh was deferred, the list reply that just arrived belongs to the old paging.
        // It is dropped, and the refresh restarts from offset 0 without stopping the header
        // animation.
        if (refreshPending && (Integer) result[0] == 10015) {
            refreshPending = false;
            RequestCenter.unregisterUi(activity);
            onHeaderRefresh(refreshView);
            return;
        }
        // From here the header spinner stops for any reply, including follow-action replies and
        // replies with a null map.
        refreshView.stopHeaderRefresh();
        RequestCenter.unregisterUi(activity);
        int action = (Integer) result[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) result[1];
        if (hashMap != null) {
            int code = (Integer) hashMap.get(ApiPaths.statusCodeKey);
            String msg = (String) hashMap.get(ApiPaths.messageKey);
            switch (action) {
                case 10015:// 获取好友或者关注列表请求
                    if (code == ApiPaths.lastStatus) {
                        if (offset == 0) {//第一次请求数据
                            items.clear();
                        }
                        // hasNext is read even when the list is null; a null list ends paging
                        // regardless of hasNext.
                        List<ShowInfo> list = (List<ShowInfo>) hashMap.get("friends");
                        hasNext = (Integer) hashMap.get("hasNext");
                        if (list != null) {
                            items.addAll(list);
                            hasMore = hasNext != 0;
                            // Example: offset 20 with a page of 15 makes offset 35. With hasNext
                            // 0, hasMore turns false and later scroll loads become no-ops.
                            offset += list.size();
                        } else {
                            hasMore = false;
                        }

                    } else {
                        Utils.showMessage(activity, msg);
                    }
                    break;
                case 10052:// 关注或解除关注
                    // A success, or code -770, updates the clicked row's relation. Action type 1
                    // maps relation 1 to 3 and 0 to 2, type 2 maps 3 to 1 and 2 to 0, and other
                    // values are left unchanged.
                    if (code == ApiPaths.lastStatus || code == -770) {
                        int relation = items.get(itemPosition).getRelation();
                        switch (actionType) {
                            case 1:
                                if (relation == 1) {
                                    relation = 3;
                                } else if (relation == 0) {
                                    relation = 2;
                                }
                                break;
                            case 2:
                                if (relation == 3) {
                                    relation = 1;
                                } else if (relation == 2) {
                                    relation = 0;
                                }
                                break;
                        }
                        items.get(itemPosition).setRelation(relation);
                    }
                    // The server message is shown whether or not the relation changed.
                    Utils.showMessage(activity, msg);
                    break;
                default:
                    break;
            }
        }
        updateFooterState();
    }

    /**
     * @param userId      在别人的列表中userId指的是别人，在自己的列表中指的是自己
     * @param offset      偏移量
     * @param count       每次请求数量
     */
    private void loadFriendList(int userId, int offset, int count) {

        // A request only goes out when more data is expected and no other page request is pending.
        // loading is cleared only in handleResult.
        if (!hasMore) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;

        // The footer shows state 0 while the first page loads and state 1 while a later page
        // loads.
        if (offset == 0)
            footer.setFooterState(0);
        else
            footer.setFooterState(1);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("fuid", userId);
        parameters.put("type", 1);
        parameters.put("startindex", offset);
        parameters.put("recordnum", count);
        ServiceTask serviceTask = new ServiceTask(10015, parameters);
        // The application context is passed here rather than the activity, unlike the list in
        // FanListFragment.
        activity.addTask(serviceTask, activity.getApplicationContext(), handler);
    }

    /**
     * 关注或解除关注
     */
    public void requestFriendAction(int actionType, int followUserId, int position) {
        // The row index and action are kept in fields because the 10052 reply carries neither.
        // They are overwritten even when the request is skipped because a page is loading.
        this.itemPosition = position;
        this.actionType = actionType;
        if (loading)
            return;

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("fuid", followUserId);
        parameters.put("type", actionType);
        ServiceTask serviceTask = new ServiceTask(10052, parameters);
        activity.addTask(serviceTask, activity.getApplicationContext(), handler);

    }

    /**
     * The check reads the outer field, which onDestroy sets to null, so replies queued after
     * destruction are ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (handler == null)
                return;
            handleResult(msg.what, msg.obj, msg.arg1);
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        userId = getArguments().getInt("fuid");
        View rootView = inflater.inflate(R.layout.refresh_layout, null, false);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);

        listView = (ListView) rootView.findViewById(R.id.lv_store_content);
        // The adapter gets true only when the listed uid matches the logged-in user's uid.
        if (PrefsHelper.loadLoginUser(activity).getUid() == userId) {
            adapter = new FollowAdapter(activity, items, this, true);
        } else {
            adapter = new FollowAdapter(activity, items, this, false);
        }
        footer = new LoadMoreView(activity);
        footerView = footer.createView();
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FollowItemClickListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Loads are only triggered while the user is scrolling, not by layout passes with
                // the list idle.
                if (scrollState == SCROLL_STATE_IDLE) return;
                // 最后一条可见时加载下一页
                if ((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)) {
                    loadFriendList(userId, offset, pageSize);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FollowListFragment.this.scrollState = scrollState;
            }
        });
        // Starting the header refresh 200 ms after the view is built begins the first load through
        // the refresh view, with this fragment as its listener.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshView.startHeaderRefresh();
            }
        }, 200);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing the handler before super.onDestroy makes later list or action replies no-ops.
        handler = null;
        super.onDestroy();
    }

    private class FollowItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The size check excludes the footer row, which sits at position items.size().
            if (items != null && items.size() > 0 && position < items.size()) {
                ShowInfo showInfo = items.get(position);
                Intent cardIntent = new Intent(activity, CardActivity.class);
                cardIntent.putExtra("id", showInfo.getId());
                startActivity(cardIntent);
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (loading) {
            refreshPending = true;
            return;
        }
        // Resetting offset and hasMore lets loadFriendList pass its guards, and the reply then
        // clears the old items because offset is 0.
        offset = 0;
        hasMore = true;
        loadFriendList(userId, offset, pageSize);
    }
}
