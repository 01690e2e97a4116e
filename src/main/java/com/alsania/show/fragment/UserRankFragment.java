/*
 * Shows a paged ranking list whose first three entries go in a list header and the rest in an
 * expandable list below it. Pages of 60 rows are requested through RequestHelper.queueListTask
 * with this fragment's handler. RankHandler forwards each reply to onDataResult, which handles
 * message code 1002. The loading and hasMore flags stop overlapping requests and stop paging once
 * a short page arrives. Each reply is also reported to the analytics tracker, using the refresh
 * tag sent with its request.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.alsania.adapter.RankingListAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.domain.RankData;
import com.alsania.domain.RankUserInfo;
import com.alsania.image.RequestHelper;
import com.alsania.net.ApiPaths;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.LoadMoreView;
import com.alsania.view.anchor.AnchorListHeader;
import com.bradavio.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 用户版排行榜
 */

public class UserRankFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener {

    private Handler handler;
    private ExpandableListView rankList;
    private PullToRefreshAnchorView refreshView;
    private AnchorListHeader headerView;
    private View footerView;
    private LoadMoreView loadMoreFooter;
    private RankingListAdapter adapter;
    private Context context;
    private BaseActivity activity;
    private View blankView;
    /**
     * Latest state from onScrollStateChanged; onScroll uses it to skip load-more checks while the
     * list is idle.
     */
    private int scrollState;

    private int category;
    private int subcategory;

    /**
     * True while a request is in flight, so scrolling near the end cannot queue a second page
     * until onDataResult clears it.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    /**
     * Rows received since the first load; when it is 0, the next successful reply replaces
     * dataList instead of appending to it.
     */
    private int loadedCount = 0;
    private ArrayList<RankData> dataList = new ArrayList<>();

    /**
     * Stores both values in the arguments bundle under the keys initViews reads back.
     */
    public static UserRankFragment newInstance(int type, int subType) {
        UserRankFragment fragment = new UserRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", type);
        bundle.putInt("subcategory", subType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is passed to every request and holds the fragment only through a
        // WeakReference.
        handler = new RankHandler(new WeakReference<UserRankFragment>(this));
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.userrank_list_fragment, null);
    }

    @Override
    protected void initViews() {
        Bundle mBundle = getArguments();
        category = mBundle.getInt("category");
        subcategory = mBundle.getInt("subcategory");
        // Only 1 and 2 are accepted, so a missing or out-of-range value such as 0 or 3 falls back
        // to 1.
        if (subcategory > 2 || subcategory < 1) {
            subcategory = 1;
        }
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        blankView = findView(R.id.v_blank_bg);
        initViews3();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onDestroy() {
        // Drops queued result messages so none are delivered after the fragment is destroyed.
        handler.removeMessages(1002);
        super.onDestroy();
    }

    private void initViews3() {
        rankList = (ExpandableListView) findView(R.id.lv_notification_follow);
        loadMoreFooter = new LoadMoreView(activity);
        footerView = loadMoreFooter.createView();
        // Starts empty; onDataResult later fills it with the rows beyond the first three.
        adapter = new RankingListAdapter(activity, new ArrayList<RankData>(), subcategory, category);
        headerView = new AnchorListHeader(getContext());
        rankList.addHeaderView(headerView);
        rankList.addFooterView(footerView);
        rankList.setAdapter(adapter);
        rankList.setGroupIndicator(null);
        rankList.setOnScrollListener(this);
        // Swaps the arrow drawable by the group's state before the click; returning false lets the
        // list expand or collapse the group as usual.
        rankList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    v.findViewById(R.id.iv_anchor_rank_arrow).setBackgroundResource(R.drawable.expandable_arrows_sel);
                } else {
                    v.findViewById(R.id.iv_anchor_rank_arrow).setBackgroundResource(R.drawable.expandable_arrows_dissel);

                }
                return false;
            }

        });
        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_notification_follow);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.anchro_header_bg));
        refreshView.setRefreshTextColor(getResources().getColor(R.color.anchro_refresh_text));
        refreshView.setOnHeaderRefreshListener(this);
        // First page: offset 0 with loading set, tagged "enter_refresh" so the reply is reported
        // as a view event.
        loadedCount = 0;
        loading = true;
        RequestHelper.queueListTask((BaseActivity) this.getActivity(), subcategory,
                0, 60, category, handler, "enter_refresh");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // The blank background shows only when the list is at its top, holds data and the header
        // has scrolled up by less than 5dp.
        if (firstVisibleItem == 0 && dataList.size() > 0 && -headerView.getY() < DensityUtils.dp2px(ShowSelfApp.getAppContext(), 5.0F)) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        // Equivalent to the last item, which is the footer, being visible; for example, first 50
        // plus 11 visible gives index 60 in a total of 61.
        if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasMore && !loading) {
                loading = true;
                // The next offset is the current row count, so with 120 rows loaded the next
                // request starts at 120.
                RequestHelper.queueListTask((BaseActivity) this.getActivity(), subcategory,
                        dataList.size(), 60, category, handler, "pull_up_loading");
            }
        }
    }

    public void onDataResult(Object... params) {
        // Cleared before any early return so a null or failed reply still allows the next request.
        loading = false;
        refreshView.stopHeaderRefresh();
        int what = (Integer) params[0];
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map == null) {
            return;
        }
        // Status 0 means success; any other code shows the server message as a toast.
        int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
        String message = (String) map.get(ApiPaths.messageKey);

        switch (what) {
            case 1002: {
                if (statusCode == 0) {
                    ArrayList<RankData> tmpList = (ArrayList<RankData>) map.get("items");
                    String refresh_type = (String) map.get("refresh_type");
                    // Reported before the null check, so a reply without items is still tracked,
                    // with an empty id list.
                    reportRanking(refresh_type, tmpList);

                    if (tmpList == null) {
                        loadMoreFooter.setFooterState(2);
                        return;
                    }
                    // A page shorter than 60 marks the end: for example, 45 rows sets hasMore to
                    // false and switches the footer to state 2.
                    if (tmpList.size() < 60) {
                        hasMore = false;
                        loadMoreFooter.setFooterState(2);
                    } else {
                        hasMore = true;
                    }
                    // loadedCount is only 0 before the first successful reply, so that reply
                    // replaces the list and later pages append.
                    if (loadedCount == 0) {
                        dataList.clear();
                    }
                    dataList.addAll(tmpList);
                    loadedCount += tmpList.size();
                    // the first three entries go into the header, the rest into the list
                    ArrayList<RankData> headerList = new ArrayList<>();
                    ArrayList<RankData> bodyList;
                    // With 65 rows the header gets rows 0 to 2 and the body rows 3 to 64; with 3
                    // or fewer the header gets all of them.
                    if (dataList.size() > 3) {
                        bodyList = new ArrayList<>();
                        for (int i = 0; i < dataList.size(); i++) {
                            if (i < 3) {
                                headerList.add(dataList.get(i));
                            } else {
                                bodyList.add(dataList.get(i));
                            }
                        }
                    } else {
                        bodyList = null;
                        // The header shares dataList itself here, and bodyList stays null so the
                        // adapter keeps its earlier rows.
                        headerList = dataList;
                    }
                    if (tmpList.size() == 0) {
                        blankView.setVisibility(View.GONE);
                    }
                    headerView.setRankDataWithSubtype(headerList, category, subcategory);
                    if (bodyList != null) {
                        adapter.updateData(bodyList, subcategory);
                    }

                } else {
                    Utils.showToast(context, message);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // Empties the rows and redraws before requesting offset 0 again, tagged
        // "dropdown_refresh".
        dataList.clear();
        adapter.notifyDataSetChanged();
        loading = true;
        headerView.collapseSubRank();
        RequestHelper.queueListTask((BaseActivity) this.getActivity(), subcategory,
                0, 60, category, handler, "dropdown_refresh");
    }

    /**
     * Maps the refresh tag to a View, FlipDown or FlipUp event; any other tag returns without
     * tracking.
     */
    private void reportRanking(String refresh_type, ArrayList<RankData> dataList) {
        try {
            EventType eventType = null;
            if ("enter_refresh".equals(refresh_type)) {
                eventType = EventType.View;
            } else if ("dropdown_refresh".equals(refresh_type)) {
                eventType = EventType.FlipDown;
            } else if ("pull_up_loading".equals(refresh_type)) {
                eventType = EventType.FlipUp;
            }
            if (eventType == null) {
                return;
            }
            JSONArray listId = new JSONArray();
            String listIdName = "users";
            String act = "UserList";
            // Category 35 reports room ids under "rooms"; every other category reports user ids
            // under "users".
            if (category == 35) {
                listIdName = "rooms";
                act = "RoomList";
            }
            if (dataList != null && dataList.size() > 0) {
                for (int k = 0; k < dataList.size(); k++) {
                    // Each row contributes its own id followed by the ids of its sub-ranks, all in
                    // one flat array.
                    listId.put(category == 35 ? dataList.get(k).getMyRank().getRoomId() : dataList.get(k).getMyRank().getUid());
                    ArrayList<RankUserInfo> subList = dataList.get(k).getSubRanks();
                    if (subList != null && subList.size() > 0) {
                        for (int m = 0; m < subList.size(); m++) {
                            listId.put(category == 35 ? subList.get(m).getRoomId() : subList.get(m).getUid());
                        }
                    }
                }
            }
            // Exceptions from building or sending the event are swallowed, so tracking problems
            // never affect the list.
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Ranking")
                    .withPage("RankingList")
                    .withAction(act)
                    .withType(eventType)
                    .withParam("rankTypeId", category)
                    .withParam("subtype", subcategory)
                    .withParam(listIdName, listId.toString())
                    .build());
        } catch (Exception e) {
        }
    }

    /**
     * Static so it does not hold the fragment directly; messages arriving after the fragment is
     * gone are ignored.
     */
    private static class RankHandler extends Handler {
        private WeakReference<UserRankFragment> fragment;

        RankHandler(WeakReference<UserRankFragment> fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() == null) {
                return;
            }
            try {
                // Passes what, obj and arg1 in that order, matching the params indexes read in
                // onDataResult; exceptions are printed instead of propagating.
                fragment.get().onDataResult(msg.what, msg.obj, msg.arg1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
