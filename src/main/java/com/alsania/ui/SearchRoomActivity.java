/*
 * Search screen for anchors or rooms. On entry it loads recommended rooms (task 200057). After a
 * search it loads keyword results (task 20010) in pages of PAGE_SIZE. Requests are queued with
 * addTask and this handler; handleMessage passes msg.what as the task id and msg.obj as the result
 * map to refresh. The loading flag serialises requests. A search started while one is loading sets
 * restartPending, and refresh runs the new search once the current reply arrives. Shown room lists
 * and leaving the screen are reported to the analytics Tracker.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.adapter.SearchResultAdapter;
import com.alsania.analytics.Event;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.utils.Utils;
import com.alsania.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索主播界面
 * @功能要求：
 *          1.搜索关键词不能为空<br>
 *          2.服务器返回值：主播或者房间.<br>
 *          3.接入统计系统
 *
 */
public class SearchRoomActivity extends BaseActivity implements View.OnClickListener {
    private static final String REFRESH_TYPE_ENTER = "enter_refresh";
    private static final String REFRESH_TYPE_SEARCH = "search_refresh";
    private static final String PARAM_ROOMS = "rooms";

	private EditText searchInput;
    private RecyclerView roomList;
    private SearchResultAdapter adapter;
    /**
     * searchMode becomes true on the first request that passes the empty-keyword check. hasMore is
     * true after a full page and allows the scroll listener to fetch the next one.
     */
    private boolean searchMode,hasMore;
    private int startIndex = 0;
    private final static int PAGE_SIZE = 20;
    private boolean loading = false;
    /**
     * Set when restartSearch is called while a request is loading; refresh clears it and starts
     * the search again.
     */
    private boolean restartPending = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Sends one AssumeRoom view event listing the ids of recommended rooms; a null or empty list
     * sends nothing.
     */
    private void reportRoomIds(List<ShowRoomInfo> dataList){
        if(dataList != null && dataList.size()>0){
            JSONArray rooms = new JSONArray();
            if(dataList != null && dataList.size() > 0){
                for(int i=0;i<dataList.size();i++){
                    rooms.put(dataList.get(i).roomid);
                }
            }

            //上报服务器
            Event event = EventBuilder.create().withCategory("AssumeRoom")
                    .withPage("Search")
                    .withAction("RoomList")
                    .withType(EventType.View)
                    .withParam(PARAM_ROOMS,rooms.toString()).build();
            Tracker.getInstance().track(event);
        }
    }

    /**
     * Maps the refresh type to an action name. An unknown type returns without an event. A search
     * page past the first is reported as FlipUp. An empty or null list is still reported, with an
     * empty rooms array.
     */
    private void reportRoomList(List<ShowRoomInfo> dataList,String type,boolean isSlide){
        String actionType = "";
        EventType eventViewType = EventType.View;
        if(REFRESH_TYPE_ENTER.equals(type)){
            actionType = "Default";
        }else if(REFRESH_TYPE_SEARCH.equals(type)){
            actionType = "SearchResult";
            if(isSlide){
                eventViewType = EventType.FlipUp;
            }
        }
        if(TextUtils.isEmpty(actionType)){
            return;
        }
        JSONArray rooms = new JSONArray();
        if(dataList != null && dataList.size() > 0 ){
            for(int i=0;i<dataList.size();i++){
                rooms.put(dataList.get(i).roomid);
            }
        }

        //上报服务器
        Event event = EventBuilder.create().withCategory("RoomSearch")
                .withPage("Search")
                .withAction("RoomList")
                .withType(eventViewType)
                .withParam("type",actionType)
                .withParam(PARAM_ROOMS, rooms.toString()).build();
        Tracker.getInstance().track(event);
    }

    /**
     * Reports leaving the screen; onDestroy calls this whenever the activity is destroyed.
     */
    private void reportClickCancel(){
        Event event = EventBuilder.create().withCategory("RoomSearch")
                .withPage("Search")
                .withAction("Cancel")
                .withType(EventType.Click).build();
        Tracker.getInstance().track(event);
    }

    /**
	 * 请求搜索数据
	 */
	private void restartSearch(){
        // The keyboard is hidden even when the search is deferred.
        Utils.hideKeyboard(this);
        if (loading) {
            // The request is not dropped; restartPending makes refresh start it after the current
            // reply.
            restartPending = true;
            return;
        }
        startIndex = 0;
        requestSearch();
    }
	/**
	 * Used both for a new search after restartSearch resets startIndex and for the next page from
	 * the scroll listener; startIndex decides which.
	 */
	private void requestSearch() {
		if (loading) {
			return;
		}
		String keyword = searchInput.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			Utils.showToastRes(this, R.string.content_cannot_benull);
			return;
		}
		loading = true;
        searchMode = true;
		// The footer state is set before the request is queued.
		adapter.setFooterState(2);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		ServiceTask code = new ServiceTask(20010, map);
		// The entries go in after the ServiceTask is built but before addTask queues it.
		map.put("recordnum", PAGE_SIZE);
		map.put("startindex", startIndex);
		map.put("keyword", keyword);
		map.put("search", true);
		addTask(code, this, handler);
	}

    /**
     * 请求推荐主播数据
     */
	private void requestRecommendRooms(){
		if (loading) {
			return;
		}
        loading = true;
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		ServiceTask code = new ServiceTask(200057, map);
		// Sends the app's version name as the only parameter.
		map.put("version", Utils.getPackageInfo(this).versionName);
		addTask(code, this, handler);
	}

    public void setupTitleBar() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.item_search_room_title_bar_layout);
        StatusBarUtils.adjustTitleBar(this, titleLayout);
        StatusBarUtils.setStatusBarLightMode(this, true);
    }

	@Override
	public void init() {
        this.findViewById(R.id.btn_nav_left).setOnClickListener(this);
        this.findViewById(R.id.btn_nav_right).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_search_key);
        searchInput.setHint(R.string.search_hint_anchor_or_room);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    restartSearch();
                    return true;
                }
                return false;
            }
        });
        roomList = (RecyclerView) findViewById(R.id.lv_store_content);
        roomList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchResultAdapter(this);
        roomList.setAdapter(adapter);
        roomList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once the list cannot scroll further down, another page is requested. onScrolled
                // can fire many times, and the loading check in requestSearch stops duplicate
                // requests.
                if (!roomList.canScrollVertically(1) && hasMore && searchMode) {
                    requestSearch();
                }
            }
        });
        setupTitleBar();
        // The recommended list is requested once at start; searchMode is still false, so its reply
        // is reported as the Default list.
        requestRecommendRooms();
	}

	@Override
	public void refresh(Object... arg) {
        // Cleared first so that restartSearch or requestRecommendRooms called from here can send a
        // request.
        loading=false;
		int id = (int) arg[0];
		// A search reply that arrives while a newer search is pending is thrown away, and the
		// pending search starts at once.
		if (restartPending && id == 20010) {
			restartPending = false;
			restartSearch();
			return;
		}
		HashMap<Object, Object> map = (HashMap<Object, Object>) arg[1];
		if (map != null) {
			int statusCode = (int) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			switch (id) {
			case 20010:
                if (statusCode == 0) {
                    ArrayList<ShowRoomInfo> dataList = (ArrayList<ShowRoomInfo>) map.get("rooms");
                    // Read before startIndex advances, so it tells whether this reply is the first
                    // page.
                    boolean initSearch = startIndex==0;
                    if (dataList == null || dataList.isEmpty()) {
                        hasMore = false;
                    }else{
                        reportRoomList(dataList,REFRESH_TYPE_SEARCH,startIndex != 0);
                        // A page of exactly PAGE_SIZE (20) sets hasMore, so one more request may
                        // follow and return empty. Example: pages of 20 then 12 leave startIndex
                        // 32 and hasMore false.
                        hasMore = dataList.size() >= PAGE_SIZE;
                        startIndex += dataList.size();
                    }
                    adapter.addResults(dataList, initSearch, hasMore);
                    //首次搜索且没有更多数据时，加载推荐主播
                    if(initSearch && !hasMore){
                        requestRecommendRooms();
                    }else{
                        adapter.setResults(null,searchMode);
                    }
                }else {
                    // On a failed search the footer is reset and the server message is shown;
                    // startIndex is unchanged.
                    adapter.setFooterState(0);
                    Utils.showToast(message);
                }
				break;
            case 200057:
                if (statusCode == 0) {
                    ArrayList<ShowRoomInfo> dataList= (ArrayList<ShowRoomInfo>) map.get("rooms");
                    // In search mode recommendations are reported only as AssumeRoom ids;
                    // otherwise they count as the entry list.
                    if(searchMode){
                        reportRoomIds(dataList);
                    }else{
                        reportRoomList(dataList,REFRESH_TYPE_ENTER,false);
                    }
                    //加载默认推荐数据
                    adapter.setResults(dataList,searchMode);
                }else{
                    adapter.setResults(null,searchMode);
                }
                break;
			default:
				break;
			}
		}
		// A search deferred during a non-search reply, such as recommendations, starts after that
		// reply has been handled.
		if (restartPending) {
			restartPending = false;
			restartSearch();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Taps that come too quickly after one another are ignored.
		if(Utils.isFastDoubleClick())
			return;
		switch (arg0.getId()) {
		case R.id.btn_nav_left:
			Utils.hideKeyboard(this);
			this.onBackPressed();
			break;
		case R.id.btn_nav_right:
			restartSearch();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_room);
		init();
	}

    @Override
	public void onDestroy() {
        reportClickCancel();
		if (handler != null) {
			// Removes queued result messages so refresh is not called after the activity is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
        Utils.hideKeyboard(this);
		super.onDestroy();
	}
}
