/*
 * Shows a pull-to-refresh list of rooms under a header that carries topic data and an optional
 * sponsored banner, or, when discovery content is configured, only that content as an image. A
 * header refresh resets the paging counters and calls loadAnchors, which pages 20 records at a
 * time from the topic-discover endpoint. onTopicsLoaded merges each page, sets the footer state
 * and, on the first page only, decides whether to request the banner. The banner request runs as a
 * service task whose result returns through the Handler to onServiceResult, which stores the
 * chosen RoomDetail in DeviceInfo. The exposure and click reports read that stored RoomDetail, so
 * they depend on it having been set.
 */
package com.alsania.army;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsania.adapter.RoomPairAdapter;
import com.alsania.domain.Banner;
import com.alsania.domain.DeviceInfo;
import com.alsania.domain.TopicDiscoverParser;
import com.alsania.domain.detail.RoomDetail;
import com.alsania.domain.detail.RoomSettings;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ImageLoader2;
import com.alsania.image.RequestHelper;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.net.request.AbstractStreamCallback;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.event.ClickEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.SearchFriendHeaderView;
import com.bradavio.ui.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the list's scroll listener for load-more paging and as the refresh listener that
 * restarts paging from index zero.
 */
public class FindFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    private BaseActivity activity;
    private Context context;
    private RoomPairAdapter adapter;
    /**
     * Last state from onScrollStateChanged; 0 is idle, and onScroll ignores events while idle.
     */
    private int scrollState;
    /**
     * Set while a page request is outstanding so loadAnchors does not start a second one; cleared
     * in onTopicsLoaded and forcibly by onHeaderRefresh.
     */
    private boolean loading;
    private ArrayList<ShowRoomInfo> anchors;
    private PullToRefreshView refreshView;
    private LoadMoreView footerView;
    private SearchFriendHeaderView headerView;
    /**
     * Rooms received so far; sent as startIndex for the next page, and 0 marks a first-page load.
     */
    private int loadedCount;
    /**
     * Incremented per request; a response whose captured value no longer matches is dropped, so a
     * refresh supersedes an older page still in flight.
     */
    private int requestSeq;
    // Only used to read the browser user agent for the ad request
    private WebView webView;
    private WebSettings webSettings;
    private ListView listView;
    private boolean viewCreated = false;
    public FindFragment() {
        anchors = new ArrayList();
    }
    /**
     * Reports a click twice: a stream download of the given link, then a signed request to the
     * click endpoint whose fields come from the RoomDetail stored in DeviceInfo. Each URL list is
     * read at index 0, so the stored settings need at least one picture, show and click URL.
     */
    private void reportBannerClick(String link) {
        // Notify the ad network
        RequestHelper.downloadStream(link, 10, new AbstractStreamCallback() {
            @Override
            public void onStreamResult(boolean success, long length, InputStream streamResult) {
                Log.v("58Banner_click", success ? "success" : "fail");
            }
        });
        // Report to the own server
        RequestParams params = new RequestParams();
        // The device id goes under topicId and the brand under content.
        params.put("topicId", DeviceInfo.getInstance().getDeviceId());
        params.put("source", 1);
        params.put("content", DeviceInfo.getInstance().getBrand());
        params.put("title", DeviceInfo.getInstance().getConnection().getSettings().getTitle());
        params.put("subTitle", DeviceInfo.getInstance().getConnection().getSettings().getSubTitle());
        params.put("pictureUrl", DeviceInfo.getInstance().getConnection().getSettings().getPictureUrls().get(0));
        params.put("targetUrl", DeviceInfo.getInstance().getConnection().getSettings().getTargetUrl());
        params.put("showUrl", DeviceInfo.getInstance().getConnection().getSettings().getShowUrls().get(0));
        params.put("clickUrl", DeviceInfo.getInstance().getConnection().getSettings().getClickUrls().get(0));
        String url = HttpRequest.sign("v2/users/discovery/click", 1);
        ResponseParser parser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, params, parser, context);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                // Only JSON responses are logged; a missing statuscode reads as 0 through optInt
                // and is logged as success.
                if (response instanceof JSONObject) {
                    JSONObject jsonResponse = (JSONObject) response;
                    int statusCode = jsonResponse.optInt("statuscode");
                    Log.v("58Banner_click_mine", statusCode == 0 ? "success" : "fail");
                }
            }
        });
    }
    /**
     * Clears the loading flag and, for a first page, stops the refresh spinner before any early
     * return, so the header does not stay in its refreshing state. A null response or a non-zero
     * status ends processing, the latter after a toast of the server message.
     */
    private void onTopicsLoaded(HashMap response) {
        loading = false;
        if (loadedCount == 0) {
            refreshView.stopHeaderRefresh();
        }
        if (response == null) {
            return;
        }
        int statusCode = (int)response.get(ApiPaths.statusCodeKey);
        String msg = (String)response.get(ApiPaths.messageKey);
        if(statusCode != 0){
            Utils.showToast(msg);
            return;
        }
        HashMap topicDiscovers;
        topicDiscovers = (HashMap) response.get("topicDiscovers");
        // The header's topic data is replaced on every page, not only the first.
        headerView.setData(topicDiscovers);
        // The banner decision is made only on the first page: a banner sets the flag read by
        // refreshBanner, stores its id and starts the banner request; no banner clears the flag,
        // stores -1 and blanks the header banner with empty strings.
        if(loadedCount ==0){
            Banner banner = (Banner) response.get("58banner");
            if (banner != null) {
                //TODO 控制此广告是否显示
                DeviceInfo.getInstance().setDebugEnabled(true);
                DeviceInfo.getInstance().setNetworkStatus(banner.getId());
                requestBannerInfo();
            }else {
                DeviceInfo.getInstance().setDebugEnabled(false);
                DeviceInfo.getInstance().setNetworkStatus(-1);
                headerView.show58Banner("","","");
            }
        }

        // Example: a refresh returning 20 rooms clears the list, makes loadedCount 20 and sets
        // footer state 0 so scrolling can ask for more; a next page of 7 appends, makes
        // loadedCount 27 and sets state 2, treating a short page as the last.
        ArrayList<ShowRoomInfo> rooms = (ArrayList<ShowRoomInfo>) response.get("anchors");
        if (rooms != null) {
            if (loadedCount == 0) {
                anchors.clear();
            }
            anchors.addAll(rooms);
            loadedCount += rooms.size();
            if (rooms.size() >= 20) {
                footerView.setFooterState(0);
            } else {
                footerView.setFooterState(2);
            }
        } else {
            // A first page without an anchors entry still empties the list, so a refresh with no
            // data leaves nothing stale.
            if (loadedCount == 0) {
                anchors.clear();
            }
            footerView.setFooterState(2);
        }
        // The adapter is given the same list instance each time, then told to redraw.
        adapter.setRooms(anchors);
        adapter.notifyDataSetChanged();
    }
    /**
     * The same as reportBannerClick, but it reports an exposure and also sends the "desc" field.
     * It relies on the same preconditions about the stored RoomDetail.
     */
    private void reportBannerShow(String link) {
        // Notify the ad network
        RequestHelper.downloadStream(link, 10, new AbstractStreamCallback() {
            @Override
            public void onStreamResult(boolean success, long length, InputStream streamResult) {
                Log.v("58Banner_show", success ? "success" : "fail");
            }
        });
        // Report to the own server
        RequestParams params = new RequestParams();
        params.put("topicId", DeviceInfo.getInstance().getDeviceId());
        params.put("source", 1);
        params.put("content", DeviceInfo.getInstance().getBrand());
        params.put("title", DeviceInfo.getInstance().getConnection().getSettings().getTitle());
        params.put("subTitle", DeviceInfo.getInstance().getConnection().getSettings().getSubTitle());
        params.put("pictureUrl", DeviceInfo.getInstance().getConnection().getSettings().getPictureUrls().get(0));
        params.put("desc", DeviceInfo.getInstance().getConnection().getSettings().getDesc());
        params.put("targetUrl", DeviceInfo.getInstance().getConnection().getSettings().getTargetUrl());
        params.put("showUrl", DeviceInfo.getInstance().getConnection().getSettings().getShowUrls().get(0));
        params.put("clickUrl", DeviceInfo.getInstance().getConnection().getSettings().getClickUrls().get(0));
        String url = HttpRequest.sign("v2/users/discovery/expose", 1);
        ResponseParser parser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, params, parser, context);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                if (response instanceof JSONObject) {
                    JSONObject jsonResponse = (JSONObject) response;
                    int statusCode = jsonResponse.optInt("statuscode");
                    Log.v("58Banner_show_mine", statusCode == 0 ? "success" : "fail");
                }
            }
        });
    }
    /**
     * Requests the next 20 records from loadedCount unless a request is outstanding; the callback
     * compares its captured seq with requestSeq so only the newest response reaches
     * onTopicsLoaded.
     */
    private void loadAnchors() {
        if (loading) {
            return;
        }
        loading = true;
        final int seq = ++requestSeq;
        HashMap param = new HashMap();
        param.put("startIndex", loadedCount);
        param.put("recordNum", 20);
        param.put("external",1);
        String url = ServerApi.getInstance().buildUrlWithParams(ApiPaths.topicDiscoversPath, param);
        RequestParams param1 = new RequestParams();
        TopicDiscoverParser parser = new TopicDiscoverParser();
        new HttpRequest(url, param1, parser, context).get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                if (seq != requestSeq) {
                    return;
                }
                HashMap response1 = (HashMap)response;
                onTopicsLoaded(response1);
            }
        });
        // Set right after dispatch: 0 for a first page, 1 while a further page loads;
        // onTopicsLoaded later switches it to 0 or 2.
        if (loadedCount == 0) {
            footerView.setFooterState(0);
        } else {
            footerView.setFooterState(1);
        }
    }
    /**
     * Receives results of tasks added with this handler in requestBannerInfo and forwards what as
     * the state code, obj as the result map and arg1 to onServiceResult.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(handler == null){
                return;
            }

            switch (msg.what){
            }
            FindFragment.this.onServiceResult(msg.what,msg.obj,msg.arg1);
        }
    };
    /**
     * Starts service task 21010 with the host activity and the URL-encoded user agent from the
     * off-screen WebView; the result comes back through handler. webSettings must already exist,
     * which initViews ensures before the first refresh.
     */
    private void requestBannerInfo() {
        try {
            String userAgentString = URLEncoder.encode(webSettings.getUserAgentString(), "utf-8");
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("activity", activity);
            params.put("useragent", userAgentString);
            ServiceTask task = new ServiceTask(21010, params);
            activity.addTask(task, activity, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected View createView() {
        return LayoutInflater.from(getTaskHost()).inflate(R.layout.find_layout,null);
    }

    /**
     * args[0] is the state code and args[1] the result map. For task 21010 with status 0 the first
     * RoomDetail under "bid" becomes the banner; an absent or empty list leaves the banner as it
     * was.
     */
    public void onServiceResult(Object... args) {
        // The activity is unregistered from RequestCenter on every result, before any check.
        RequestCenter.unregisterUi(activity);
        int stateCode = (Integer)args[0];
        HashMap map = (HashMap)args[1];

        //58 SDK
        if (map != null) {
            int statuscode = (Integer) map.get(ApiPaths.statusCodeKey);
            switch (stateCode) {
                case 21010:
                    if (statuscode == 0) {
                        ArrayList<RoomDetail> detailArrayList = (ArrayList<RoomDetail>)map.get("bid");
                        if(detailArrayList ==null || detailArrayList.size() ==0){
                            return;
                        }
                        RoomDetail roomDetail = detailArrayList.get(0);
                        RoomSettings settings = roomDetail.getSettings();
                        String clickUrl = settings.getClickUrls().get(0);
                        String showUrl = settings.getShowUrls().get(0);
                        // Referrer and connection are stored before reportBannerShow because that
                        // method reads every field except the link from the stored connection;
                        // refreshBanner later reuses the referrer for repeat exposures.
                        DeviceInfo.getInstance().setReferrer(showUrl);
                        String imageUrl = settings.getPictureUrls().get(0);
                        String targetUrl = settings.getTargetUrl();
                        DeviceInfo.getInstance().setConnection(roomDetail);
                        reportBannerShow(showUrl);
                        headerView.show58Banner(imageUrl,targetUrl,clickUrl);
                        //创建好对应的 headView后刷新 listView视图
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        // The WebView is never attached to the layout; it exists only to supply the user agent.
        webView = new WebView(this.context);
        webView.layout(0,0,0,0);
        webSettings = webView.getSettings();
        final View statusBar = findView(R.id.v_find_layout_status_bar);
        // Sizes the placeholder view to the status bar height so content starts below it.
        statusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
        StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.WhiteColor, true);
        refreshView = (PullToRefreshView)findView(R.id.rv_find_layout);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setHeaderBackgroundColor(0);
        final ImageView emptyImage = (ImageView)findView(R.id.iv_find_empty);
        final String content = ResourceConstants.getDiscoveryContent();
        // With discovery content the list is hidden and the content is loaded as an image in a
        // posted Runnable; headerView, footerView and adapter then stay null, which is why
        // onResume checks headerView.
        if(!StringUtils.isEmpty(content)){
            refreshView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.loadImage(FindFragment.this.getContext(),content,emptyImage);
                }
            });
        }else {
            emptyImage.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            listView = (ListView) findView(R.id.lv_find_layout);
            headerView = new SearchFriendHeaderView(activity);
            listView.addHeaderView(headerView);
            footerView = new LoadMoreView(activity);
            listView.addFooterView(footerView.createView());
            adapter = new RoomPairAdapter(activity);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            refreshView.startHeaderRefresh();
        }
        // Set on both paths, so onReshow also runs when only the image is shown.
        viewCreated = true;
    }

    @Override
    public void loadData() {

    }

    /**
     * Sends another exposure for the stored show URL when the first page enabled the banner flag;
     * it goes through reportBannerShow, so it also needs the stored connection.
     */
    public void refreshBanner() {
        if (DeviceInfo.getInstance().isDebugEnabled()) {
            String referrer = DeviceInfo.getInstance().getReferrer();
            if (!TextUtils.isEmpty(referrer)) {
                reportBannerShow(referrer);
            }
        }
    }

    /**
     * Returns early until initViews has run, since findView needs the inflated layout; then
     * repeats the banner exposure and reapplies the white status bar.
     */
    public void onReshow() {
        if (!viewCreated) {
            return;
        }
        refreshBanner();
        final View statusBar = findView(R.id.v_find_layout_status_bar);
        if (statusBar == null) {
            return;
        }
        StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.WhiteColor, true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity and its application context are captured before super.onCreate; the
        // EventBus registration here is undone in onDestroy.
        activity = (BaseActivity)getActivity();
        context = activity.getApplicationContext();
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Delivered on the main thread; a CLICK_58 event carries the click link as its params text,
     * and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindEvent(ClickEvent clickEvent) {
        switch (clickEvent.getType()) {
            case CLICK_58:
                reportBannerClick(clickEvent.getParams().getText());
                break;
        }

    }
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Clearing loading lets a pull refresh start even while a page is in flight; requestSeq
        // then discards the older response.
        loadedCount = 0;
        loading = false;
        loadAnchors();
    }
    @Override
    public void onResume() {
        super.onResume();
        // headerView is null when the discovery image replaced the list.
        if (headerView != null) {
            headerView.updateDynamicImage();
        }
    }
    /**
     * total counts the header and footer rows, so first + count == total - 1 holds when the last
     * visible row is the one just above the footer. Example: header, 10 rooms and footer give
     * total 12; first 5 with count 6 gives 11, which triggers a load.
     */
    @Override
    public void onScroll(AbsListView absListView, int first, int count, int total) {
        if (scrollState != 0) {
            if (first + count == total - 1) {
                loadAnchors();
            }
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        scrollState = newState;
    }
}
