/*
 * Shows the dance partners of the user whose id arrives in the "fuid" extra, plus a header that
 * compares the logged-in user with that user, and lets the viewer invite that user as a partner or
 * cancel the partnership. Paging works through loadMore, which queues action 10120 with startindex
 * and recordnum. Pull-to-refresh calls it after resetting startIndex to 0, and scrolling to the
 * last row while the list is moving calls it for the next page. Both that action and the
 * invite/cancel action 10118 come back through refresh, which clears the shared loading flag,
 * updates the header state fields, replaces or appends the list and sets the footer. Because the
 * one loading flag guards both kinds of request, a relation request and a page request are never
 * in flight together.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.adapter.FriendListAdapter;
import com.alsania.domain.UserBrief;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllDancerPartnerActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView refreshView;
    private ListView listView;
    private Button inviteButton;

    private int targetUid;
    /**
     * Set by loadMore and requestRelation before a task is queued and cleared at the start of
     * refresh; while it is true, neither method nor onHeaderRefresh sends another request.
     */
    private boolean loading; // 是否请求中
    /**
     * Starts true so the first load runs; after each page it records whether the server returned
     * at least pageSize entries, so a short or empty page ends paging.
     */
    private boolean hasMore = true;
    private List<UserBrief> dancers = new ArrayList<>();
    /**
     * Sent as recordnum; e.g. 20 entries back keeps hasMore true, 19 turns it false.
     */
    private int pageSize = 20;
    private View footerView;
    private LoadMoreView loadMoreFooter;
    /**
     * Last state reported by the list, read in onScroll so that pages load only while the user is
     * scrolling.
     */
    private int scrollState;
    private FriendListAdapter adapter;
    /**
     * Offset of the next page, sent as startindex; reset to 0 by pull-to-refresh and advanced by
     * each non-empty page, e.g. 0, then 20, then 40. A value of 0 also tells refresh and
     * refreshHeader that the response is a first page.
     */
    private int startIndex;
    private View headerView;
    private ImageLoader imageLoader;
    private UserInfo currentUser;
    private ImageView meAvatarView, youAvatarView;
    private String avatar; // 好友头像
    /**
     * 1 means the viewed user is the logged-in user, in which case refreshHeader removes the
     * header.
     */
    private int isMyself; // 是否是自己
    /**
     * Only values 2 or 3 allow an invite; any other value shows the "please follow" toast instead.
     */
    private int followStatus; // 关注状态
    private ImageView relationView;
    private TextView statusView, intimateView;
    private int dpStatus; // 舞伴关系 （0:不是舞伴 1:等待确认 2:已是舞伴）
    private String intimate; // 亲密度
    private String categoryDesc; // 舞伴类别描述

    /**
     * Shared by the nav buttons and the two header avatars; the right button's action depends on
     * dpStatus, and for status 1 (waiting) it does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                // 点击“邀请TA做舞伴”
                case R.id.btn_nav_right:
                    if (dpStatus == 0) {
                        // 关注状态为2或3时才能邀请TA
                        if (followStatus == 2 || followStatus == 3) {
                            requestRelation(1); // 邀请做舞伴
                        } else {
                            Utils.showToast(getApplicationContext(), R.string.please_follow_frist);
                        }
                    } else if (dpStatus == 2) {
                        showCancelDialog(); // 解除舞伴关系
                    }
                    break;
                // 点击头像跳转个人名片
                case R.id.iv_avatar_me:
                    intent = new Intent(getApplicationContext(), CardActivity.class);
                    // currentUser is the login user loaded from preferences in onCreate.
                    intent.putExtra("id", currentUser.getUserId());
                    startActivity(intent);
                    break;
                // 点击头像跳转个人名片
                case R.id.iv_avatar_you:
                    intent = new Intent(getApplicationContext(), CardActivity.class);
                    intent.putExtra("id", targetUid);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void init() {
        Button leftBtn = (Button) findViewById(R.id.btn_nav_left);
        leftBtn.setOnClickListener(clickListener);
        TextView titleTv = (TextView) findViewById(R.id.tv_nav_title);
        titleTv.setText(R.string.all_dancing_partner);
        inviteButton = (Button) findViewById(R.id.btn_nav_right);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_family_member);
        // 显示头像
        headerView = View.inflate(getApplicationContext(), R.layout.friend_all_dp_list_header, null);
        // Kept hidden until refreshHeader fills it from the first page's response.
        headerView.setVisibility(View.GONE);
        meAvatarView = (ImageView) headerView.findViewById(R.id.iv_avatar_me);
        youAvatarView = (ImageView) headerView.findViewById(R.id.iv_avatar_you);
        relationView = (ImageView) headerView.findViewById(R.id.iv_relation);
        statusView = (TextView) headerView.findViewById(R.id.tv_dp_status);
        intimateView = (TextView) headerView.findViewById(R.id.tv_dp_intimate);
        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        // 加载更多
        loadMoreFooter = new LoadMoreView(this);
        footerView = loadMoreFooter.createView();
        listView.addFooterView(footerView);
        adapter = new FriendListAdapter(this, dancers);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AllDancerPartnerActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 仅在滚动中加载更多
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Idle callbacks are ignored, so onScroll calls made during layout, without
                    // the user scrolling, do not start a page load.
                    return;
                }
                // 当前页面最后一个Item的索引
                int lastItemIndex = firstVisibleItem + visibleItemCount - 1;
                // totalItemCount includes the header and footer, so this fires when the footer row
                // is visible; e.g. first 10, visible 8 gives 10 + 8 - 1 = 17, which equals 18 - 1.
                if (lastItemIndex == totalItemCount - 1) {
                    loadMore();
                }
            }
        });
        // Shows the refresh header on entry; the first-page load runs through onHeaderRefresh.
        refreshView.startHeaderRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_member);
        Intent intent = getIntent();
        // Stays 0 if the extra is missing.
        targetUid = intent.getIntExtra("fuid", 0); // 目标用户id
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        currentUser = PrefsHelper.loadLoginUser(getApplicationContext());
        init();
    }

    @Override
    protected void onDestroy() {
        if (dancers != null) {
            // Empties the list the adapter was built with before the reference is dropped.
            dancers.clear();
            dancers = null;
        }
        super.onDestroy();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A request is already in flight: the spinner is stopped and this pull is dropped rather
        // than queued.
        if (loading) {
            refreshView.stopHeaderRefresh();
            return;
        }
        // Resets paging so loadMore asks for the first page and refresh replaces the list instead
        // of appending.
        startIndex = 0;
        hasMore = true;
        loadMore();
    }

    @Override
    public void refresh(Object... params) {
        // Runs for every task result; loading, the spinner and the progress dialog are reset
        // before the null check, so they are reset even when no response map arrives.
        loading = false;
        RequestCenter.unregisterUi(this);
        refreshView.stopHeaderRefresh();
        Utils.dismissProgressDialog(this);
        // params[0] is the action code given to ServiceTask, params[1] the response map, which may
        // be null.
        int action = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> response = (HashMap<Object, Object>) params[1];
        if (response != null) {
            int statusCode = (Integer) response.get(ApiPaths.statusCodeKey);
            String msg = (String) response.get(ApiPaths.messageKey);
            if (action == 10118) {
                Utils.showToast(this, msg);
                // After a successful invite or cancel, the list reloads from the first page so the
                // header shows the new relation, and a "com.alsania.updata" broadcast goes out to
                // other receivers.
                if (statusCode == ApiPaths.lastStatus) {
                    refreshView.startHeaderRefresh();
                    // 发送广播通知更新
                    Intent intent = new Intent("com.alsania.updata");
                    sendBroadcast(intent);
                }
            } else if (action == 10120) {
                if (statusCode == 0) {
                    // Header fields are taken from every successful page response, but
                    // refreshHeader only redraws them for the first page.
                    avatar = (String) response.get("avatar");
                    isMyself = (Integer) response.get("is_myself");
                    followStatus = (Integer) response.get("follow_relation_status");
                    dpStatus = (Integer) response.get("dp_relation_status");
                    intimate = (String) response.get("intimate");
                    categoryDesc = (String) response.get("category_desc");
                    @SuppressWarnings("unchecked")
                    List<UserBrief> persons = (List<UserBrief>) response.get("persons");
                    // Called before startIndex changes, so its startIndex == 0 test still means
                    // this response is a first page.
                    refreshHeader();
                    if (persons != null && persons.size() > 0) {
                        // The first page replaces the list; later pages append to it.
                        if (startIndex == 0) {
                            dancers.clear();
                        }
                        dancers.addAll(persons);
                        startIndex += persons.size();
                        // E.g. pageSize 20 and a final page of exactly 20 keeps hasMore true, so
                        // one more request follows and its empty result sets it false.
                        hasMore = persons.size() >= pageSize;
                    } else {
                        hasMore = false;
                    }
                } else {
                    Utils.showToast(getApplicationContext(), msg);
                }
                // Also runs for an error status, so the footer leaves its loading state.
                updateFooter();
            }
        }
    }

    // 更新footer状态
    private void updateFooter() {
        if (hasMore) {
            // Footer state 0 while pages remain and 2 once they are exhausted; loadMore uses 1
            // while a later page is loading.
            loadMoreFooter.setFooterState(0);
        } else {
            loadMoreFooter.setFooterState(2);
        }
        adapter.notifyDataSetChanged();
    }

    // 邀请好友做舞伴或解除
    private void requestRelation(int type) {
        // Shares the loading flag with paging, so an invite or cancel is ignored while a page is
        // loading, and vice versa.
        if (!loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", targetUid);
            // 请求类型（1:邀请好友做舞伴，2:解除舞伴关系）
            params.put("type", type);
            // The result comes back to refresh as action 10118.
            addTask(new ServiceTask(10118, params), getApplicationContext());
            Utils.showProgressDialog(this);
        }
    }

    // 刷新头部内容
    private void refreshHeader() {
        // The header is rebuilt only for a first-page response; later pages leave it as it is.
        if (startIndex == 0) {
            // 查看自己时移除头部
            if (isMyself == 1) {
                // When viewing one's own partners the header is removed, and the invite button
                // never gets its listener.
                listView.removeHeaderView(headerView);
            } else {
                headerView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(currentUser.getAvatar(), meAvatarView);
                imageLoader.displayImage(avatar, youAvatarView);
                meAvatarView.setOnClickListener(clickListener);
                youAvatarView.setOnClickListener(clickListener);
                // Each relation state sets the icon, category text, intimacy text and nav button;
                // status 1 hides the button, and any other value leaves the previous settings in
                // place.
                if (dpStatus == 0) {
                    relationView.setBackgroundResource(R.drawable.friend_dp_norelation_status);
                    statusView.setText(categoryDesc);
                    intimateView.setText(getString(R.string.intimacy) + intimate);
                    inviteButton.setText(R.string.invite_dp);
                    inviteButton.setVisibility(View.VISIBLE);
                } else if (dpStatus == 1) {
                    relationView.setBackgroundResource(R.drawable.friend_dp_waiting_status);
                    statusView.setText(categoryDesc);
                    intimateView.setText(getString(R.string.intimacy) + intimate);
                    inviteButton.setVisibility(View.GONE);
                } else if (dpStatus == 2) {
                    relationView.setBackgroundResource(R.drawable.friend_dp_isdp_status);
                    statusView.setText(categoryDesc);
                    intimateView.setText(getString(R.string.intimacy) + intimate);
                    inviteButton.setText(R.string.dp_cancle);
                    inviteButton.setVisibility(View.VISIBLE);
                }
                // The right nav button gets its listener only here, after a first page for another
                // user has loaded.
                inviteButton.setOnClickListener(clickListener);
            }
        }
        // Hands the current list to the adapter; the redraw happens in updateFooter through
        // notifyDataSetChanged.
        adapter.setFriendList(dancers);
    }

    // 解除舞伴提示框
    private void showCancelDialog() {
        // Cancelling needs confirmation; only the positive button sends the request, and the
        // negative button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.dp_cancle_alert)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestRelation(2); // 解除舞伴
                    }
                })
                .setNegativeButton(R.string.negative, null)
                .create()
                .show();
    }

    // 加载更多
    private void loadMore() {
        // Skips the request while another is running or once hasMore is false, so repeated
        // onScroll calls at the end of the list send at most one request.
        if (!loading) {
            if (hasMore) {
                loading = true;
                // Footer state 0 for a first page and 1 for later pages.
                if (startIndex == 0) {
                    loadMoreFooter.setFooterState(0);
                } else {
                    loadMoreFooter.setFooterState(1);
                }
                HashMap<Object, Object> params = new HashMap<>();
                params.put("fuid", targetUid);
                // "type" is fixed at 2 for this list query.
                params.put("type", 2);
                params.put("startindex", startIndex);
                params.put("recordnum", pageSize);
                // The result comes back to refresh as action 10120.
                addTask(new ServiceTask(10120, params), getApplicationContext());
            }
        }
    }
}
