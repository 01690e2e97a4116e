/*
 * Shows a paged, pull-to-refresh ranking of affinity entries for one user, in one of two kinds set
 * by the listType extra: 0 requests "CloseToMe" data and 1 requests "CloseTo". onCreate reads the
 * extras and calls init, which builds the list with a header and a load-more footer and starts a
 * header refresh. onHeaderRefresh and onScroll both call requestRankPage, which queues service
 * task 20028 with messageHandler as the reply target; replies come back through handleMessage into
 * refresh, which feeds appendData and updateHeader. The loading, hasMore and refreshPending flags,
 * together with pageOffset, keep at most one request out and decide whether the next page or the
 * first page is fetched.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.adapter.AffinityRankAdapter;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AffinityAnnBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class AffinityRankActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

    private ItemClickListener itemClickListener;
    private Button backButton;
    private TextView headerText, titleView, floatingText;
    private RelativeLayout floatingLayout, titleBar;
    private View headerView, footerView;
    private ListView listView;
    private PullToRefreshView refreshView;
    private AffinityRankActivity host;
    private Context appContext;
    /**
     * Last value from onScrollStateChanged; onScroll asks for another page only while this is not
     * SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private LoadMoreView loadMoreFooter;
    private AffinityRankAdapter rankAdapter;
    /**
     * Comes from the "title" extra, and updateHeader compares it with several string resources to
     * pick the header template, so it must equal one of them for a header sentence to be built.
     */
    private String relationType;
    /**
     * listType 0 selects the CloseToMe list and 1 the CloseTo list; viewFlag 2 or 3 picks a header
     * variant, and rank and level only feed the viewFlag 2 header.
     */
    private int userId, listType, rank, level, viewFlag;
    /**
     * A header refresh resets pageOffset to 0, and each page that arrives advances it by its item
     * count.
     */
    private int pageOffset = 0, pageSize = 15;
    /**
     * appendData clears this when a page comes back shorter than pageSize, and a later full page
     * sets it again; onScroll requests nothing while it is false.
     */
    private boolean hasMore = true;
    /**
     * Set by requestRankPage and cleared at the start of refresh, so a second request is refused
     * until the current reply is handled.
     */
    private boolean loading = false;
    /**
     * Set when a header refresh arrives while a request is in flight. The in-flight response is
     * then dropped and the first page is requested instead.
     */
    private boolean refreshPending = false;
    /**
     * Each list type keeps its own rows: appendData fills only the list matching listType, and the
     * click listener reads the same list. The two counts are totals reported by the server for the
     * header, not the list sizes.
     */
    private ArrayList<AffinityAnnBean> closeToList = new ArrayList<AffinityAnnBean>();
    private ArrayList<AffinityAnnBean> closeToMeList = new ArrayList<AffinityAnnBean>();
    private int closeToMeCount = 0, closeToCount = 0;

    /**
     * Created on the main thread, so replies are handled there; what carries the task key and obj
     * the result map, which refresh reads as params[0] and params[1].
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Each matching branch sets a template and the value to highlight; if none match, template
     * stays null. For the fans-to-her relation with viewFlag 2 the value is the level, so level 4
     * gives "LV4", and the rank is capped: 150 shows "99+" while 42 shows "42". The rank is passed
     * on only when viewFlag is 2 and listType is 0.
     */
    private void updateHeader() {
        String template = null;
        String countText = null;
        String showRank = null;
        if (relationType.equals(getString(R.string.affinity_fans_to_me))) {
            template = getString(R.string.affinity_gross_fans_to_you);
            countText = String.valueOf(closeToMeCount);
        }

        if (relationType.equals(getString(R.string.affinity_i_to_anchor))) {
            template = getString(R.string.affinity_gross_you_to_anchor);
            countText = String.valueOf(closeToCount);
        }

        if (relationType.equals(getString(R.string.affinity_fans_to_she))) {
            if (viewFlag == 2) {
                template = getString(R.string.affintiy_you_and_anchor);
                countText = "LV" + level;
                if (rank > 99) {
                    showRank = "99+";
                } else {
                    showRank = String.valueOf(rank);
                }
            }

            if (viewFlag == 3) {
                template = getString(R.string.affinity_gross_fans_to_she);
                countText = String.valueOf(closeToMeCount);
            }
        }

        if (relationType.equals(getString(R.string.affinity_she_to_anchor))) {
            template = getString(R.string.affinity_gross_she_to_anchor);
            countText = String.valueOf(closeToCount);
        }

        if (viewFlag == 2 && listType == 0) {
            setHighlightText(template, countText, showRank);
        } else {
            setHighlightText(template, countText);
        }
    }

    /**
     * pageOffset is 0 only for the first page, so the list is cleared then and a refresh replaces
     * the old rows. A null result only sets footer state 2. With pageSize 15, a page of 15 keeps
     * hasMore true and moves pageOffset from 0 to 15; a following page of 7 sets hasMore false and
     * moves it to 22.
     */
    private void appendData(ArrayList<AffinityAnnBean> dataList, ArrayList<AffinityAnnBean> resultList) {
        if (pageOffset == 0) {
            dataList.clear();
        }
        if (resultList == null) {
            loadMoreFooter.setFooterState(2);
            return;
        }
        if (resultList.size() < pageSize) {
            hasMore = false;
            loadMoreFooter.setFooterState(2);
        } else {
            loadMoreFooter.setFooterState(0);
            hasMore = true;
        }
        pageOffset += resultList.size();
        dataList.addAll(resultList);
        rankAdapter.setRankData(dataList, listType);
    }

    /**
     * Requests the page starting at pageOffset, or returns at once if a request is already out.
     * The footer shows state 0 for the first page and 1 while loading later pages. Key 20028 is
     * the one refresh switches on, so the two must change together.
     */
    private void requestRankPage() {
        if (loading) {
            return;
        } else {
            loading = true;
        }
        if (pageOffset == 0) {
            loadMoreFooter.setFooterState(0);
        } else {
            loadMoreFooter.setFooterState(1);
        }
        HashMap<Object, Object> header = new HashMap<Object, Object>();
        header.put("uid", userId);
        header.put("start", pageOffset);
        header.put("count", pageSize);
        header.put("forHomepage", 0);
        if (listType == 0) {
            header.put("type", "CloseToMe");
        } else if (listType == 1) {
            header.put("type", "CloseTo");
        }
        ServiceTask task = new ServiceTask(20028, header);
        host.addTask(task, appContext, messageHandler);
    }

    /**
     * 自定义富文本，req是模板rex是类型所需参数
     */
    public void setHighlightText(String req, Object... rex) {
        // The whole text gets the first color, then each value is recolored with the second color
        // at its last occurrence in the formatted text. Every value is cast to String, so callers
        // must pass strings. The same spannable goes to the list header and the floating bar so
        // the two read alike.
        String[] colors = new String[]{"#bf7a8a", "#ff6582"};
        if (rex.length == 0) {
            return;
        }
        String clickText = null;
        if (rex.length == 1) {
            clickText = String.format(req, rex[0]);
        } else if (rex.length == 2) {
            clickText = String.format(req, rex[0], rex[1]);
        } else {
            clickText = null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(clickText);
        ForegroundColorSpan proposalSpan = null;
        proposalSpan = new ForegroundColorSpan(Color.parseColor(colors[0]));
        builder.setSpan(proposalSpan, 0, builder.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        for (int i = 0; i < rex.length; i++) {
            proposalSpan = new ForegroundColorSpan(Color.parseColor(colors[1]));
            String sb = (String) rex[i];
            int start = clickText.lastIndexOf(sb);
            int end = start + sb.length();
            builder.setSpan(proposalSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            headerText.setText(builder, TextView.BufferType.SPANNABLE);
            floatingText.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * host is set first because the adapter, the task call and the click listener use it. The
     * header and footer are added before setAdapter, which older Android releases require. The
     * refresh started here loads the first page without a pull, and updateHeader shows zero counts
     * until a reply arrives.
     */
    @Override
    public void init() {
        host = this;
        appContext = getApplicationContext();
        itemClickListener = new ItemClickListener();
        backButton = (Button) findViewById(R.id.btn_left);
        backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("" + relationType);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        floatingLayout = (RelativeLayout) findViewById(R.id.rl_floating);
        floatingText = (TextView) findViewById(R.id.tv_floating);
        // Keeps the floating bar drawn above the list so it can cover the list top when shown.
        floatingLayout.bringToFront();
        headerView = View.inflate(this, R.layout.affinity_rank_header_item, null);
        headerView.setLayoutParams(new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        headerText = (TextView) headerView.findViewById(R.id.tv_head);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_affinity_rank);
        listView = (ListView) findViewById(R.id.lv_affinity_rank);
        listView.addHeaderView(headerView);
        /**
         * footerView初始化
         */
        loadMoreFooter = new LoadMoreView(this);
        // onScroll treats this footer coming into view as the signal to load more.
        footerView = loadMoreFooter.createView();
        listView.addFooterView(footerView);

        rankAdapter = new AffinityRankAdapter(host);
        listView.setAdapter(rankAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();
        updateHeader();
        // swallow clicks so they don't reach the list below the floating bar
        floatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

        }
    }

    /**
     * Extras are read before init because init uses relationType for the title and header; rank
     * and level default to 0, and missing uid, type, title or flag keep their field defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affinity_rank);
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("uid")) {
            userId = bundle.getInt("uid");
        }
        if (bundle.containsKey("type")) {
            listType = bundle.getInt("type");
        }
        if (bundle.containsKey("title")) {
            relationType = bundle.getString("title");
        }
        if (bundle.containsKey("flag")) {
            viewFlag = bundle.getInt("flag");
        }
        rank = bundle.getInt("rank", 0);
        level = bundle.getInt("level", 0);
        init();
    }


    @Override
    protected void onDestroy() {
        messageHandler = null;
        super.onDestroy();
    }

    /**
     * A pull made while a page is loading is only recorded; refresh then drops the in-flight reply
     * and restarts from the first page.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (loading) {
            refreshPending = true;
            return;
        }
        pageOffset = 0;
        requestRankPage();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * loc[1] is each view's vertical window position, so y is the gap between the header text and
     * the title bar. At a density of 2, 48dp is 96 pixels: a gap of 98 hides the floating bar and
     * 97 shows it. The end test matches when the last visible index equals the last item index,
     * which is the footer; requestRankPage's own guard stops duplicate requests.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        int distance = DensityUtils.dip2px(appContext, 48.0F);
        int loc[] = new int[2];
        headerText.getLocationInWindow(loc);
        int headX = loc[1];
        titleBar.getLocationInWindow(loc);
        int barX = loc[1];
        int y = headX - barX;
        if (y >= distance + 2) {
            floatingLayout.setVisibility(View.GONE);
        } else {
            floatingLayout.setVisibility(View.VISIBLE);
        }
        if (scrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasMore == false)
                return;
            requestRankPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Loading and the refresh animation end first, so later requests are allowed even when this
     * reply fails. A pending pull wins and this reply is not applied. On a success status the list
     * and total for the current listType are merged; otherwise the server message is shown.
     */
    @Override
    public void refresh(Object... params) {
        RequestCenter.unregisterUi(host);
        refreshView.stopHeaderRefresh();
        loading = false;
        if (refreshPending) {
            refreshPending = false;
            pageOffset = 0;
            requestRankPage();
            return;
        }
        int key = ((Integer) params[0]).intValue();
        HashMap<?, ?> result = (HashMap<?, ?>) params[1];
        if (result != null) {
            int statusCode = ((Integer) result.get(ApiPaths.statusCodeKey)).intValue();
            String statusMessage = (String) result.get(ApiPaths.messageKey);
            switch (key) {
                case 20028:
                    if (ApiPaths.lastStatus == statusCode) {
                        ArrayList<AffinityAnnBean> list;
                        if (listType == 0) {
                            list = (ArrayList<AffinityAnnBean>) result.get("closeToMe");
                            closeToMeCount = (Integer) result.get("closeToMeCount");
                            appendData(closeToMeList, list);
                        } else if (listType == 1) {
                            list = (ArrayList<AffinityAnnBean>) result.get("closeTo");
                            closeToCount = (Integer) result.get("closeToCount");
                            appendData(closeToList, list);
                        }
                        updateHeader();
                    } else {
                        Utils.showToast(host, statusMessage);
                    }
                    break;
            }
        }
    }

    /**
     * Position 0 is the list header, so row n maps to index n-1, and the upper bound skips the
     * footer: with 3 rows, positions 1 to 3 open a card and 4 does nothing. The CloseToMe list
     * opens the row's uid, the CloseTo list its target uid.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listType == 0) {
                if (closeToMeList != null && closeToMeList.size() > 0 && position > 0
                        && position < closeToMeList.size() + 1) {
                    Intent intent = new Intent(host, CardActivity.class);
                    intent.putExtra("id", closeToMeList.get(position - 1).getUid());
                    host.startActivity(intent);
                }
            } else if (listType == 1) {
                if (closeToList != null && closeToList.size() > 0 && position > 0
                        && position < closeToList.size() + 1) {
                    Intent intent = new Intent(host, CardActivity.class);
                    intent.putExtra("id", closeToList.get(position - 1).getTargetUid());
                    host.startActivity(intent);
                }
            }
        }
    }
}
