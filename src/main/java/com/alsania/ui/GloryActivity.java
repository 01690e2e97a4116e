/*
 * Lists tribute records in pages of 20, loaded through request code 10062 and collected in
 * gloryUsers, which backs the adapter. Pull-to-refresh resets the paging offset and requests the
 * first page, while scrolling to the end of the list requests the next one. Each reply arrives in
 * refresh, which replaces the rows on the first page or appends them otherwise, advances
 * startIndex, sets hasMore and updates the footer. The loading flag holds back a second request
 * while one is pending.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.GloryAdapter;
import com.alsania.domain.TributeRecord;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GloryActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener {
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private List<TributeRecord> gloryUsers = new ArrayList<TributeRecord>();
    private GloryAdapter adapter;
    private View footerView;
    private LoadMoreView loadingFooter;
    /**
     * hasMore and loading gate requestPage: no request goes out after a short page or while
     * another is pending.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Offset of the next page, advanced by the size of each page received.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Last state from onScrollStateChanged, so onScroll triggers loading only while the list is
     * being scrolled.
     */
    private int scrollState;

    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        rightButton = (Button) findViewById(R.id.btn_nav_right);
        rightButton.setBackgroundResource(R.drawable.glory_help_icon);
        rightButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.bright_crown);
        titleView.setSelected(true);

        leftButton.setOnClickListener(new NavClickListener());
        rightButton.setOnClickListener(new NavClickListener());

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_glory_user);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_glory_user);
        loadingFooter = new LoadMoreView(this);
        footerView = loadingFooter.createView();
        listView.addFooterView(footerView);
        adapter = new GloryAdapter(this, gloryUsers, 2);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滑动到底部时加载下一页
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1
                        && hasMore) {
                    // The check holds when the last visible position is the last item, footer
                    // included, e.g. first 15 with 6 visible out of 21 gives 15+6-1 = 20 == 21-1.
                    requestPage();
                    loadingFooter.setFooterState(1);
                }
            }
        });

        // The help button is hidden at the end of init, after being made visible above, so it
        // starts out gone.
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glory_users);
        init();
        refreshView.startHeaderRefresh();
    }

    @Override
    public void refresh(Object... params) {

        // Cleared before parsing, so a failed or empty reply still lets the next requestPage go
        // out.
        loading = false;
        int requestCode = (Integer) params[0];
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map != null) {
            Integer resultCode = (Integer) map
                    .get(ApiPaths.statusCodeKey);
            String message = (String) map.get(ApiPaths.messageKey);
            switch (requestCode) {
                case 10062:
                    if (resultCode.intValue() == 0) {
                        // startIndex is still 0 only for a first-page reply, so a refresh replaces
                        // the old rows instead of appending to them.
                        if (startIndex == 0) {
                            gloryUsers.clear();
                        }
                        List<TributeRecord> auctionUsers = (List<TributeRecord>) map
                                .get("auctionlist");
                        if (auctionUsers != null) {
                            gloryUsers.addAll(auctionUsers);
                            // A full page means more may follow. With pageSize 20, a page of 20
                            // moves startIndex from 0 to 20 and keeps hasMore, while a page of 7
                            // moves it to 27 and ends paging.
                            if (auctionUsers.size() >= pageSize) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            startIndex += auctionUsers.size();
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Utils.showMessage(this, message);
                    }
                    break;
                default:
            }
        }
        // The adapter, the footer and the refresh header are updated, and the activity is
        // unregistered, on every reply, including failures and null maps.
        adapter.setData(gloryUsers);
        finishRefresh();
        RequestCenter.unregisterUi(this);
    }

    private void finishRefresh() {
        refreshView.stopHeaderRefresh();
        // Footer state 0 is used while more pages remain, and 2 once paging has ended.
        if (hasMore) {
            loadingFooter.setFooterState(0);
        } else {
            loadingFooter.setFooterState(2);
        }
        adapter.notifyDataSetChanged();
    }

    private void requestPage() {
        // The parameters carry the offset and page size, and refresh handles the reply under the
        // same code 10062.
        if (hasMore && !loading) {
            loading = true;
            Map<Object, Object> params = new HashMap<Object, Object>();
            params.put("startindex", startIndex);
            params.put("recordnum", pageSize);
            addTask(new ServiceTask(10062, params), this);
        }
    }

    private class NavClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    Intent intent = new Intent();
                    intent.setClass(GloryActivity.this,
                            HtmlDisplayActivity.class);
                    intent.putExtra("title", getString(R.string.menu_help));
                    intent.putExtra("currentType", 2);
                    intent.putExtra("url", "www.portal.example");
                    startActivity(intent);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting both before requestPage lets the request go out even after paging had ended,
        // and startIndex 0 makes refresh clear the old rows.
        startIndex = 0;
        hasMore = true;
        loadingFooter.setFooterState(0);
        requestPage();
    }
}
