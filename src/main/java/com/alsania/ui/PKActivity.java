/*
 * Lists persons for one category board in pages of 24, loaded through task 1012 using the current
 * gender, category, area and start offset. A pull-to-refresh reload or a scroll to the list end
 * calls loadPersons, and refresh appends the reply, stores the area data in RoomState and rebuilds
 * the gallery of boards for the current gender. Choosing a gallery item changes the category and
 * reloads from the start. Changing gender or area happens in SiftActivity, whose result resets the
 * selection and reloads. The loading and hasMore flags keep requests from overlapping or going
 * past the last page.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.PersonListAdapter;
import com.alsania.adapter.TitleAdapter;
import com.alsania.domain.AreaInfo;
import com.alsania.domain.LiveCategory;
import com.alsania.domain.PersonInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.ListUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own gallery listener and pull-to-refresh listener, and receives task replies
 * through refresh.
 */
public class PKActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Offset of the next page; refresh advances it by the number of persons received, and
     * reloadFromStart resets it to 0.
     */
    private int startIndex = 0;
    /**
     * A reply with at least this many persons means another page may follow.
     */
    private int pageSize = 24;
    /**
     * 1 selects the men boards and 2 the women boards in refresh; the default is 2.
     */
    private int gender = 2;
    private int category = 0;
    private int type = 1;
    private int areaId;
    private int cityId;
    private Handler handler = new Handler();

    private TextView areaText;
    private LoadMoreView footer;
    private Gallery titleGallery;
    private View footerView;
    private ListView boardList;
    private PersonListAdapter personAdapter;
    private List<PersonInfo> personList;

    private Button backButton;
    private ArrayList<LiveCategory> currentBoards;
    /**
     * Replaced on each successful reply, so switching gender in onActivityResult can use whichever
     * list arrived last.
     */
    private ArrayList<LiveCategory> menBoards, womenBoards;
    private PullToRefreshView refreshView;
    private LinearLayout sexButton;
    /**
     * The server's default_category from the latest reply; a reply is kept only while category
     * equals it.
     */
    private int defaultCategory;
    private List<AreaInfo> areas;
    private TitleAdapter galleryAdapter;
    /**
     * Latest state from onScrollStateChanged, so end-of-list loading starts only while the list is
     * moving.
     */
    private int scrollState;
    private boolean hasMore = true;
    /**
     * True from sending a task until its reply reaches refresh; loadPersons sends nothing while it
     * is set.
     */
    private boolean loading = false;

    /**
     * Last gallery position the user chose, or -1 when updateGallery should place the selection at
     * the default board.
     */
    private int selectedIndex = -1;
    /**
     * While true, the next reply replaces category with the server's default; refresh then clears
     * it.
     */
    private boolean firstLoad = true;
    private String homeArea;
    private int defaultArea;

    /**
     * Finds the board matching the current gender and default category; the last match in the loop
     * wins, and indexOf reports the first element equal to it.
     */
    private void updateGallery() {
        int currentIndex = -1;
        for (LiveCategory board : currentBoards) {
            if (gender == board.getType()
                    && board.getCategory() == defaultCategory) {
                currentIndex = currentBoards.indexOf(board);
            }
        }
        if (galleryAdapter != null) {
            galleryAdapter.setItems(currentBoards);
        } else {
            galleryAdapter = new TitleAdapter(currentBoards, this);
            titleGallery.setAdapter(galleryAdapter);
        }
        // A selection the user made earlier wins. Otherwise the index is offset by the board count
        // times 1000, placing the gallery far from the start so it can scroll both ways; with 5
        // boards and the default at index 3 the selection becomes 5003. This assumes TitleAdapter
        // repeats its items.
        if (selectedIndex != -1) {
            titleGallery.setSelection(selectedIndex);
        } else {
            if (currentIndex != -1 && currentIndex != 0) {
                titleGallery.setSelection(currentBoards.size() * 1000 + currentIndex);
            } else {
                titleGallery.setSelection(currentBoards.size() * 1000);
            }
        }
    }

    /**
     * Sends nothing when the last page has been reached or a request is in flight; callers pass
     * the category field.
     */
    private void loadPersons(int category) {
        if (hasMore && !loading) {
            loading = true;
            HashMap<Object, Object> reqest = new HashMap<Object, Object>();
            reqest.put("type", type);
            reqest.put("category", category);
            reqest.put("gender", gender);
            reqest.put("startindex", startIndex);
            reqest.put("recordnum", pageSize);
            reqest.put("area_id", areaId);
            reqest.put("city", cityId);

            ServiceTask mTask = new ServiceTask(1012, reqest);
            addTask(mTask, this);
        }
    }

    /**
     * Back finishes the activity; the filter button opens SiftActivity with the current gender,
     * area id and area name, and its reply comes back under request code 5656.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_board_left:
                    finish();
                    break;
                case R.id.sex_btn:
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SiftActivity.class);
                    intent.putExtra("gender", gender);
                    intent.putExtra("area_id", areaId);
                    intent.putExtra("area_name", areaText.getText());
                    startActivityForResult(intent, 5656);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Ends the pull-to-refresh header and sets the footer state: 0 when more pages remain, 2 when
     * none do.
     */
    private void refreshFooter() {
        refreshView.stopHeaderRefresh();
        footer.setFooterState(hasMore ? 0 : 2);
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Shows footer state 1 while the next page is requested, unless the last page was already
     * reached.
     */
    private void loadNextPage() {
        if (!hasMore) {
            return;
        }
        footer.setFooterState(1);
        loadPersons(category);
    }

    /**
     * Resets the offset and the more-pages flag so the next reply replaces the list instead of
     * adding to it.
     */
    private void reloadFromStart() {
        startIndex = 0;
        hasMore = true;
        footer.setFooterState(0);
        loadPersons(category);
    }

    /**
     * No request is sent directly here; loading runs through reloadFromStart from onHeaderRefresh.
     */
    @Override
    public void init() {
        titleGallery = ((Gallery) this.findViewById(R.id.gl_title));
        titleGallery.setOnItemSelectedListener(this);
        titleGallery.setOnItemClickListener(this);
        // Selection callbacks wait until a fling settles, so passing boards do not each trigger a
        // reload.
        titleGallery.setCallbackDuringFling(false);
        footer = new LoadMoreView(this);
        footerView = footer.createView();

        backButton = (Button) this.findViewById(R.id.btn_board_left);
        backButton.setOnClickListener(clickListener);

        sexButton = (LinearLayout) this.findViewById(R.id.sex_btn);
        areaText = (TextView) this.findViewById(R.id.tv_city_selected);
        sexButton.setOnClickListener(clickListener);
        boardList = (ListView) this.findViewById(R.id.lv_total_board);
        // The transparent cache colour hint keeps the list from drawing a solid background while
        // it scrolls.
        boardList.setBackgroundColor(Color.parseColor("#00000000"));
        boardList.setCacheColorHint(Color.parseColor("#00000000"));
        // The load-more footer is added before setAdapter, the order older ListView versions
        // require.
        boardList.addFooterView(footerView);
        personList = new ArrayList<PersonInfo>();
        personAdapter = new PersonListAdapter(this, personList);
        boardList.setAdapter(personAdapter);
        boardList.setOnScrollListener(new BoardScrollListener());
        refreshView = (PullToRefreshView) this.findViewById(R.id.refresh_board);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the filter only for request 5656 with result code 333; the area name is shown at
        // once.
        if (requestCode == 5656 && resultCode == 333) {
            areaId = data.getIntExtra("area_id", 0);
            int sex = data.getIntExtra("gender", 2);
            String name = data.getStringExtra("area_name");
            areaText.setText(name);
            ArrayList<LiveCategory> currentBoards2;
            // Picking the gender already in use keeps the category and selection and reloads only
            // for the new area.
            if (sex == 1) {
                switch (gender) {
                    case 1:
                        break;

                    case 2:
                        // Switching gender clears the selection and jumps to the first board of
                        // the new gender. If menBoards is not loaded yet, the reply sets the category.
                        gender = sex;
                        selectedIndex = -1;
                        // Because firstLoad is set, the next reply replaces this category with the
                        // server's default_category.
                        firstLoad = true;
                        currentBoards2 = menBoards;
                        if (currentBoards2 != null) {
                            category = currentBoards2.get(0).getCategory();
                        }
                        break;

                    // An unexpected current gender returns before any reload, though the area id
                    // and name are already updated.
                    default:
                        return;
                }
            } else if (sex == 2) {
                switch (gender) {
                    case 1:
                        gender = sex;
                        selectedIndex = -1;
                        firstLoad = true;
                        currentBoards2 = womenBoards;
                        if (currentBoards2 != null) {
                            category = currentBoards2.get(0).getCategory();
                        }
                        break;

                    case 2:
                        break;

                    default:
                        return;
                }
            } else {
                return;
            }
            // Reloading goes through the header refresh, as it does on first start.
            refreshView.startHeaderRefresh();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pk_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a late reply from reaching this finished activity.
        RequestCenter.unregisterUi(this);
        ListUtils.release(personList);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        reloadFromStart();
    }

    @Override
    public void onItemClick(AdapterView<?> af, View view, int position, long id) {
        view.setSelected(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                               long id) {
        // The chosen position is kept so later gallery rebuilds restore it, and the list is
        // emptied before the reload.
        selectedIndex = position;
        LiveCategory currentBoard = galleryAdapter.getItemAt(position);
        category = currentBoard.getCategory();
        personList.clear();
        personAdapter.notifyDataSetChanged();
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // The loading flag clears on every reply, even a null or failed one, so later requests can
        // be sent.
        loading = false;
        RequestCenter.unregisterUi(this);
        int taskId = ((Integer) params[0]).intValue();
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map != null) {
            if (taskId == 1012) {
                int statusCode = ((Integer) map.get(ApiPaths.statusCodeKey))
                        .intValue();
                String message = (String) map.get(ApiPaths.messageKey);
                // A status equal to ApiPaths.lastStatus is treated as success; anything else shows
                // the server message.
                if (ApiPaths.lastStatus == statusCode) {

                    List<AreaInfo> areas = (List<AreaInfo>) map.get("areas");

                    // 保存地区信息
                    homeArea = (String) map.get("home_area");
                    defaultArea = (Integer) map.get("default_area");
                    this.areas = areas;
                    RoomState.setCurrentList(areas);
                    RoomState.setCurrentId(defaultArea);
                    RoomState.setCurrentName(homeArea);
                    // A missing default_category counts as 0.
                    defaultCategory = map.get("default_category") == null ? 0
                            : (Integer) map.get("default_category");
                    if (firstLoad) {
                        category = defaultCategory;
                        firstLoad = false;
                    }
                    // A reply for a category other than the server default is dropped without
                    // adding persons, although the footer is still refreshed.
                    if (defaultCategory != category) {
                        refreshFooter();
                        return;
                    }
                    // An offset of 0 means this reply is the first page, so it replaces the
                    // earlier list.
                    if (startIndex == 0) {
                        personList.clear();
                    }

                    List<PersonInfo> list = (List<PersonInfo>) map.get("persons");
                    menBoards = (ArrayList<LiveCategory>) map.get("boards_men");
                    womenBoards = (ArrayList<LiveCategory>) map.get("boards_women");
                    // Gender 1 shows the men boards; any other value shows the women boards, and
                    // an empty or missing list leaves the gallery as it was.
                    currentBoards = (gender == 1) ? menBoards : womenBoards;
                    if (currentBoards != null && !currentBoards.isEmpty()) {
                        updateGallery();
                    }
                    if (list != null) {
                        personList.addAll(list);
                        // With pageSize 24, a reply of 24 persons keeps paging on and moves the
                        // offset from 0 to 24; a reply of 10 ends paging.
                        hasMore = list.size() >= pageSize;
                        startIndex += list.size();
                    } else {
                        hasMore = false;
                    }
                } else {
                    Utils.showToast(getApplicationContext(), message);
                }
            }
        }
        // Runs after every reply that is not dropped early, so the header and footer stop showing
        // progress even after an error.
        refreshFooter();

    }

    /**
     * Starts the next page when the last row, counting the footer, becomes visible during a
     * scroll.
     */
    public class BoardScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView absListView, int first, int visible, int total) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Holds when the last visible row is the last item: first 20, visible 5 and total
                // 25 give 24 == 24.
                if (first + visible - 1 == total - 1) {
                    // Posting defers loadNextPage until after the scroll callback returns;
                    // repeated calls while a page is in flight send nothing because loading is
                    // set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPage();
                        }
                    });
                }
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            PKActivity.this.scrollState = scrollState;
        }
    }
}
