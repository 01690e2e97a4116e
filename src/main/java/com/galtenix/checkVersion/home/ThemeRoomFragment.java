/*
 * Shows a pull-to-refresh list of room themes, and scrolling pages in more rooms for the last
 * theme. A header refresh resets offset and requests the theme list (task 20017), whose reply
 * replaces themes. Scrolling to the bottom requests more rooms for the last theme (task 20018),
 * whose reply is appended to that theme's roominfolist. offset follows the size of the last
 * theme's room list, so it serves as the start index for the next page. Both requests share the
 * loading flag, and replies reach onThemesLoaded through the handler.
 */
package com.galtenix.checkVersion.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.army.BaseFragment;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.galtenix.checkVersion.adapter.HallListAdapter;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 大厅
 *
 */
public class ThemeRoomFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener {
    private PullToRefreshAnchorView refreshView;
    private ListView listView;
    private LoadMoreView loadingFooter;
    private View footerView;
    private HallListAdapter adapter;
    private View statusBar;

    /**
     * Start index for the next rooms page. A header refresh sets it to zero; otherwise it is set
     * from the last theme's room count.
     */
    private int offset = 0;
    /**
     * Starts false, so no paging happens until a non-empty theme list has loaded, which sets it
     * true.
     */
    private boolean hasMore;
    private boolean loading;
    private LinkedList<ShowRoomThemeInfo> themes = new LinkedList<ShowRoomThemeInfo>();
    /**
     * Passes replies to onThemesLoaded and prints any parsing exception. Replies arriving while
     * the field is null are ignored.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            try {
                onThemesLoaded(msg.what, msg.obj, msg.arg1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    };
    private int scrollState;


    @SuppressWarnings("unchecked")
    private void onThemesLoaded(Object... params) {

        // The refresh indicator stops and loading clears on every reply, before its content is
        // checked.
        refreshView.stopHeaderRefresh();
        loading = false;
        int tsk = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result != null) {
            int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            switch (tsk) {
                case 20017:
                    // Before parsing, offset is set back to the current last theme's room count,
                    // so a failed or empty theme reply leaves it matching the list still on
                    // screen.
                    if (!themes.isEmpty()) {
                        offset = themes.get(themes.size() - 1).roominfolist.size();
                    }
                    if (statusCode == 0) {
                        LinkedList<ShowRoomThemeInfo> mThemes = (LinkedList<ShowRoomThemeInfo>) result.get("themelist");
                        if (mThemes != null && !mThemes.isEmpty()) {
                            // A non-empty theme list replaces the old one completely. offset
                            // becomes the new last theme's room count; for example, 12 rooms gives
                            // offset 12, so the next page starts at 12.
                            themes.clear();
                            themes.addAll(mThemes);
                            offset = themes.get(themes.size() - 1).roominfolist.size();
                            hasMore = true;
                            loadingFooter.setFooterState(0);
                        }
                        // The adapter is refreshed even when the reply brought no themes.
                        adapter.setThemes(themes);
                        adapter.notifyDataSetChanged();

                    } else {
                        Utils.showToast(getActivity(), message);
                    }
                    break;
                case 20018:
                    if (statusCode == 0) {
                        ArrayList<ShowRoomInfo> rooms = (ArrayList<ShowRoomInfo>) result.get("rooms");
                        if (rooms != null && !rooms.isEmpty()) {
                            // A full page of 20 means more may follow. For example, 20 rooms added
                            // to 12 gives offset 32 and hasMore true, while 5 rooms gives offset
                            // 17 and hasMore false.
                            hasMore = (rooms.size() < 20) ? false : true;
                            ShowRoomThemeInfo themeInfo = themes.get(themes.size() - 1);
                            themeInfo.roominfolist.addAll(rooms);
                            offset = themeInfo.roominfolist.size();
                        } else {
                            hasMore = false;
                        }
                        // The footer uses state 3 once paging ends and state 0 while more pages
                        // may come.
                        if (hasMore) {
                            loadingFooter.setFooterState(0);
                        } else {
                            loadingFooter.setFooterState(3);
                        }
                    } else {
                        Utils.showToast(getActivity(), message);
                        // On failure this break skips the adapter update, so the list stays as it
                        // was.
                        break;
                    }
                    adapter.setThemes(themes);
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
        // Runs for every reply, including a null result or an unknown task id.
        Utils.hideProgressDialog(getActivity());
    }

    /**
     * 创建实例
     */
    public static ThemeRoomFragment newInstance() {
        return new ThemeRoomFragment();
    }

    private void loadThemes() {
        if (loading)
            return;
        loading = true;
        // Theme loads always use footer state 0; room pages use state 1.
        loadingFooter.setFooterState(0);
        HashMap<Object, Object> values = new HashMap<Object, Object>();
        values.put("startindex", offset);
        values.put("recordnum", 20);
        values.put("tag_id", 1);
        ServiceTask serviceTask = new ServiceTask(20017, values);
        getTaskHost().addTask(serviceTask, getTaskHost(), handler);
    }

    private void loadMoreRooms() {
        if (loading)
            return;
        loading = true;
        loadingFooter.setFooterState(1);
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // The rooms request also sends the app's versionName and the last theme's theme_id. Its
        // keys are camel-cased (startIndex, recordNum), unlike the theme request's keys.
        params.put("ver", Utils.getPackageInfo(ShowSelfApp.getInstance().getApplicationContext()).versionName);
        // themes must be non-empty here. onScroll calls this only when hasMore is true, and
        // hasMore becomes true only after a non-empty theme list.
        params.put("theme_id", themes.get(themes.size() - 1).theme_id);
        params.put("startIndex", offset);
        params.put("recordNum", 20);
        ServiceTask serviceTask = new ServiceTask(20018, params);
        getTaskHost().addTask(serviceTask, getTaskHost(), handler);
    }

    @Override
    protected View createView() {
        // Uses the same layout as the follow-room list.
        return View.inflate(getActivity(), R.layout.home_vest_follow_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        statusBar = findView(R.id.v_status_bar);
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight());
        statusBar.setLayoutParams(statusBarParams);
        StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.WhiteColor, true);
        ((TextView) findView(R.id.tv_nav_title)).setText("大厅");

        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.color_light_white));
        listView = (ListView) findView(R.id.lv_store_content);
        listView.setOnScrollListener(this);
        loadingFooter = new LoadMoreView(getActivity());
        footerView = loadingFooter.createView();
        listView.addFooterView(footerView);
        adapter = new HallListAdapter(getActivity());
        // The adapter is attached before any data arrives; replies only update it through
        // setThemes.
        listView.setAdapter(adapter);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // Resets offset, then requests themes. If a load is already running, loadThemes returns at
        // once and this refresh sends no request.
        offset = 0;
        loadThemes();
    }

    // OnScrollListener

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Same bottom check as the follow list: the last visible position must equal the last
        // position, footer included, while the list is not idle.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasMore && !loading) {
                loadMoreRooms();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

}
