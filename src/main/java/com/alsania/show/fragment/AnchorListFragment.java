/*
 * Shows a ranking list loaded in pages of 20 through RequestHelper.queueListTask, with the first
 * three entries drawn by AnchorListHeader and the rest by AnchorRankAdapter. Loads start when the
 * views are built, on pull-to-refresh and when scrolling reaches the last row. Each load passes
 * the handler and a refresh-type tag, and FragmentHandler forwards the reply to onDataLoaded,
 * which only acts on id 1002. dataOffset, hasMore and isRefreshing carry the paging state between
 * these paths, and each successful page is reported to Tracker with the ids it contains.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alsania.adapter.AnchorRankAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.domain.RankData;
import com.alsania.image.RequestHelper;
import com.alsania.net.ApiPaths;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.anchor.AnchorListHeader;
import com.bradavio.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class AnchorListFragment extends BaseFragment implements
        AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener {
    private PullToRefreshAnchorView refreshView;
    private LoadMoreView loadMoreView;
    private View blankView;
    private BaseActivity activity;
    private Context appContext;
    private View footerView;
    private ListView listView;
    private AnchorListHeader header;
    private AnchorRankAdapter adapter;
    private Handler handler;
    /**
     * Number of items received since the last reset to 0; it is the offset of the next page
     * request, and 0 also tells onDataLoaded to replace the list instead of appending.
     */
    private int dataOffset = 0;
    private int category;
    private int subcategory;
    /**
     * True while a request is in flight; it blocks scroll-triggered loads and is cleared by every
     * onDataLoaded call, even for ignored or failed replies.
     */
    private boolean isRefreshing = false;
    /**
     * Last state from onScrollStateChanged; page loads only start while the list is not idle.
     */
    private int scrollState;
    /**
     * Becomes false after a page shorter than 20, which stops further scroll loads until a full
     * page arrives again.
     */
    private boolean hasMore = true;
    private List<RankData> items = new ArrayList<>();

    /**
     * The two values are kept in the arguments Bundle and read back in initViews.
     */
    public static AnchorListFragment newInstance(int category, int subcategory) {
        AnchorListFragment fragment = new AnchorListFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putInt("subcategory", subcategory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the fragment weakly so queued replies do not keep it alive; a message arriving after
     * the fragment is collected is dropped, and exceptions from onDataLoaded are printed instead
     * of crashing the main loop.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<AnchorListFragment> fragmentRef;

        FragmentHandler(WeakReference<AnchorListFragment> ref) {
            fragmentRef = ref;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                if (fragmentRef.get() == null) {
                    return;
                }
                // what, obj and arg1 become objects[0], [1] and [2] of onDataLoaded; the reply map
                // must be in obj.
                fragmentRef.get().onDataLoaded(msg.what, msg.obj, msg.arg1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the refresh tag into an analytics event type and returns early for an unknown tag.
     * Category 30 reports user ids under "users"; every other category reports room ids under
     * "rooms". For example, category 30 with two items sends their two uids as a JSON array
     * string.
     */
    private void reportRanking(String refreshType, ArrayList<RankData> list) {
        EventType eventType = null;
        if ("enter_refresh".equals(refreshType)) {
            eventType = EventType.View;
        } else if ("dropdown_refresh".equals(refreshType)) {
            eventType = EventType.FlipDown;
        } else if ("pull_up_loading".equals(refreshType)) {
            eventType = EventType.FlipUp;
        }
        if (eventType == null)
            return;

        JSONArray jsonArray = new JSONArray();
        String rankKey = "rooms";
        String rankAction = "RoomList";
        if (category == 30) {
            rankKey = "users";
            rankAction = "UserList";
        }
        if (list != null && list.size() > 0) {
            if (category == 30) {
                for (int i = 0; i < list.size(); i++) {
                    jsonArray.put(list.get(i).getMyRank().getUid());
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    jsonArray.put(list.get(i).getMyRank().getRoomId());
                }
            }
        }
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Ranking")
                .withPage("RankingList")
                .withAction(rankAction)
                .withType(eventType)
                .withParam("rankTypeId", category)
                .withParam("subtype", subcategory)
                .withParam(rankKey, jsonArray.toString())
                .build());
    }

    /**
     * Header and footer are added before setAdapter, which older Android versions require for
     * ListView. The first page is requested at offset 0 with size 20 and tagged "enter_refresh".
     */
    private void initViews2() {
        listView = (ListView) findView(R.id.lv_notification_follow);
        loadMoreView = new LoadMoreView(activity);
        footerView = loadMoreView.createView();
        adapter = new AnchorRankAdapter(activity, items, subcategory, category);
        header = new AnchorListHeader(getContext());
        listView.addHeaderView(header);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnScrollListener(this);
        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_notification_follow);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.anchro_header_bg));
        refreshView.setRefreshTextColor(getResources().getColor(R.color.anchro_refresh_text));
        refreshView.setOnHeaderRefreshListener(this);
        dataOffset = 0;
        RequestHelper.queueListTask((BaseActivity) getActivity(), subcategory, 0, 20, category, handler, "enter_refresh");
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.anchor_list_fragment, null);
    }

    /**
     * The spinner is stopped and isRefreshing cleared before any check, so a null map or a reply
     * for another id still allows the next load.
     */
    public void onDataLoaded(Object... objects) {
        isRefreshing = false;
        refreshView.stopHeaderRefresh();
        int id = (Integer) objects[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> dataMap = (HashMap<String, Object>) objects[1];
        if (dataMap == null) {
            return;
        }
        int statusCode = (Integer) dataMap.get(ApiPaths.statusCodeKey);
        String message = (String) dataMap.get(ApiPaths.messageKey);
        if (id != 1002) {
            return;
        }
        // Status 0 is success; any other status only shows the server message as a toast.
        switch (statusCode) {
            case 0:
                @SuppressWarnings("unchecked")
                ArrayList<RankData> detailList = (ArrayList<RankData>) dataMap
                        .get("items");
                String refreshType = (String) dataMap.get("refresh_type");
                reportRanking(refreshType, detailList);
                if (detailList == null) {
                    // A null list sets the footer to state 2, the same state used when a short
                    // page ends the list, and leaves items and hasMore unchanged.
                    loadMoreView.setFooterState(2);
                } else {
                    // Offset 0 means an entry or pull-down load, so the old rows are replaced
                    // rather than appended to.
                    if (dataOffset == 0) {
                        items.clear();
                    }
                    dataOffset += detailList.size();
                    // A page shorter than the requested 20 ends paging. For example, offset 40
                    // plus a 15-item page gives offset 55 and hasMore false.
                    if (detailList.size() < 20) {
                        hasMore = false;
                        loadMoreView.setFooterState(2);
                    } else {
                        hasMore = true;
                    }
                    items.addAll(detailList);
                    if (items.size() == 0) {
                        blankView.setVisibility(View.GONE);
                    }
                    // The header takes the first three entries and the adapter gets the rest as a
                    // subList view of items; with three or fewer items the adapter gets an empty
                    // list.
                    header.setRankData(items, category);
                    adapter.setAnchorList(items.size() > 3 ? items.subList(3, items.size()) : new ArrayList<RankData>());
                }
                break;
            default:
                Utils.showToast(appContext, message);
                break;
        }
    }

    @Override
    protected void initViews() {
        // Arguments come from newInstance; the host activity must be a BaseActivity.
        category = getArguments().getInt("category");
        subcategory = getArguments().getInt("subcategory");
        activity = (BaseActivity) getActivity();
        appContext = activity.getApplicationContext();
        blankView = findView(R.id.v_blank_bg);
        initViews2();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here so it exists before initViews2 sends the first request.
        handler = new FragmentHandler(new WeakReference<>(this));
    }

    @Override
    public void onDestroy() {
        // Drops replies still queued so onDataLoaded does not run on a destroyed fragment.
        handler.removeMessages(1002);
        super.onDestroy();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // Resetting the offset makes the reply replace the whole list.
        isRefreshing = true;
        dataOffset = 0;
        RequestHelper.queueListTask((BaseActivity)getActivity(), subcategory, 0, 20, category, handler,"dropdown_refresh");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The blank background shows only while the list is at its top, has items, and the header
        // has scrolled up by less than 5 dp.
        blankView.setVisibility(firstVisibleItem == 0 && items.size() > 0 &&
                -header.getY() < DensityUtils.dpToPx(ShowSelfApp.getAppContext(), 5.0f) ?
                View.VISIBLE : View.GONE);

        // Skipping idle callbacks keeps layout passes from starting page loads.
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }

        // Compares the last visible position with the last adapter position, header and footer
        // included. For example, first 10, visible 8 and total 18 give 17 == 17, so the next page
        // is requested from dataOffset.
        if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !isRefreshing) {
            isRefreshing = true;
            RequestHelper.queueListTask((BaseActivity)getActivity(), subcategory, dataOffset, 20, category, handler,"pull_up_loading");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
}
