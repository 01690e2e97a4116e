/*
 * Shows a paged list of mass entries for the army group whose id comes from the "jid" intent
 * extra. init wires a load-more footer, the adapter and pull-to-refresh, then starts a header
 * refresh; onHeaderRefresh resets the offset and calls loadMassList. loadMassList sends a signed
 * async request for 20 records from startindex, and its callback hands only the newest response to
 * onMassListResult. onMassListResult replaces or extends the list, advances the offset and sets
 * the footer state. Scrolling onto the last row asks for the next page while lastPage is true and
 * nothing is pending; tapping an entry opens its room stream, asking first when Wi-Fi is off.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.ArmyMassListAdapter;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.domain.ArmyMassListRequest;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.ArmyMassListBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmyMassListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    private ArmyMassListAdapter adapter;
    private UserInfo user;
    private ListView listView;
    private PullToRefreshView refreshView;
    private View footerView;
    private LoadMoreView footer;
    /**
     * Holds every page loaded so far and is passed to the adapter whole; it is cleared only when a
     * response for offset 0 arrives.
     */
    private ArrayList<ArmyMassListBean> list = new ArrayList<>();
    /**
     * Latest scroll state, kept so onScroll only pages while the list is moving, not on layout
     * passes in the idle state.
     */
    private int scrollState;
    private int armyGroupId;
    /**
     * Offset sent to the server; it grows by the number of rows received and is reset to 0 by a
     * header refresh. For example, after pages of 20 and 20 it is 40.
     */
    private int startindex = 0;
    /**
     * True when the last response held a full page of 20 rows, which is the only case in which
     * scrolling fetches another page.
     */
    private boolean lastPage = false;
    /**
     * Guards against overlapping requests; set before sending and cleared when the current
     * response arrives or a header refresh replaces the request.
     */
    private boolean requesting = false;
    /**
     * Incremented for every request sent; each callback compares its captured copy against it so
     * only the newest response is handled.
     */
    private int requestSeq = 0;

    @Override
    public void init() {
        //主标题
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(getResources().getString(R.string.team_dynamic));
        //刷新控件
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        //列表视图
        listView = (ListView) findViewById(R.id.lv_store_content);
        //底部刷新视图
        footer = new LoadMoreView(this);
        //把刷新视图加载进来
        footerView = footer.createView();
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        listView.addFooterView(footerView);
        adapter = new ArmyMassListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        // init itself never calls loadMassList, so the first page is loaded only through this
        // header refresh.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_army_mass:
                // The adapter gets this activity as its click listener, and the tapped view's tag
                // is read as the row's ArmyMassListBean.
                ArmyMassListBean armyMassListBean = (ArmyMassListBean) v.getTag();
                int roomId = armyMassListBean.getRoomId();
                enterRoom(roomId);
                break;
        }
    }

    private void enterRoom(final int roomid) {
        //非wifi状态
        if (!Utils.isWifiConnected(ArmyMassListActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ArmyMassListActivity.this);
            builder.setMessage(R.string.show_not_found_wifi);
            builder.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Continue" opens the stream; the negative button does nothing beyond closing
                    // the dialog.
                    ActivityLauncher.openRoomStream(ArmyMassListActivity.this, roomid);
                }
            });
            builder.setNegativeButton("暂不观看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
            // Returning here means that without Wi-Fi the stream opens only from the dialog.
            return;
        }
        ActivityLauncher.openRoomStream(ArmyMassListActivity.this, roomid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_manager_layout);
        user = PrefsHelper.loadLoginUser(this);
        armyGroupId = getIntent().getIntExtra("jid", 0);
        // user must be loaded before init, because init starts the refresh that reads
        // user.getUid().
        init();
    }

    private void loadMassList() {
        if (requesting) {
            return;
        }
        requesting = true;
        // Captured so the callback can tell whether a newer request was issued after this one.
        final int seq = ++requestSeq;
        // The footer state depends on whether this is the first page (0) or a follow-up page (1).
        if (startindex == 0) {
            footer.setFooterState(0);
        } else {
            footer.setFooterState(1);
        }
        RequestParams rp = new RequestParams();
        rp.put("uid", user.getUid());
        rp.put("armyGroupId", armyGroupId);
        rp.put("startindex", startindex);
        rp.put("recordnum", 20);
        String url = HttpRequest.sign("armyservice/custarmygroupsendmass/getarmymasslist.do", 1);
        ArmyMassListRequest massListRequest = new ArmyMassListRequest();
        HttpRequest request = new HttpRequest(url, rp, massListRequest, ArmyMassListActivity.this);
        request.sendAsync(new OnRequestFinishListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRequestFinish(HttpRequest request, Object responseData) {
                // A response from a superseded request, for example one still in flight when the
                // user pulled to refresh, is dropped here.
                if (seq != requestSeq) {
                    return;
                }
                HashMap<Object, Object> result = (HashMap<Object, Object>) responseData;
                onMassListResult(result);
            }
        });
    }

    private void onMassListResult(HashMap<Object, Object> result) {
        // The spinner and the pending flag are cleared before any checks, so a null or error
        // response still allows the next load.
        refreshView.stopHeaderRefresh();
        requesting = false;
        if (result != null) {
            int errcode = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            if (errcode == ApiPaths.lastStatus) {
                ArrayList<ArmyMassListBean> resultList = (ArrayList<ArmyMassListBean>) result.get("masslist");
                // Clearing here rather than at refresh time keeps the old rows visible until the
                // new first page arrives.
                if (startindex == 0) {
                    list.clear();
                }
                if (resultList != null && !resultList.isEmpty()) {
                    list.addAll(resultList);
                    // Worked example: a 20-row reply sets lastPage true and moves startindex from
                    // 0 to 20; a 7-row reply sets it false and moves it to 27.
                    lastPage = (resultList.size() >= 20) ? true : false;
                    startindex += resultList.size();
                } else {
                    // An empty page stops paging and leaves startindex unchanged.
                    lastPage = false;
                }
                // Footer state 0 while more pages may follow, 2 once paging has stopped.
                if (lastPage) {
                    footer.setFooterState(0);
                } else {
                    footer.setFooterState(2);
                }
                adapter.setData(list);
            } else {
                Utils.showToast(this, message);
            }
        }
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Clearing requesting lets the refresh go out even while a page load is pending; that
        // older response is then dropped by the sequence check.
        startindex = 0;
        requesting = false;
        loadMassList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible index equals the last item index, footer included. With first
        // 5, visible 10 and total 15: 5+10-1 = 14 = 15-1, so the next page loads.
        if (scrollState != SCROLL_STATE_IDLE && (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) && lastPage && !requesting) {
            loadMassList();
        }
    }
}
