/*
 * Shows the home hall's room categories as pager pages under a tab strip, and restyles the tabs,
 * search box and status bar depending on whether the current page has type 1 and how far that
 * page's list has scrolled. onCreate builds a weakly held handler and registers for EventBus, then
 * initViews binds views and copies the "tag" argument into roomList. If the homepage content
 * string is non-empty it shows that image; otherwise it requests the room list. The reply goes
 * through MessageHandler into handleRoomData, which builds the adapter, hooks PageChangeListener
 * and binds the tabs. roomList, tabType and statusBarDark are shared by the listener, selectTab
 * and the EventBus handler getMessage.
 */
package com.alsania.army;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.DeviceInfo;
import com.alsania.domain.MiscInfo;
import com.alsania.domain.pair.FormatArgs;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.event.BottomIconEvent;
import com.alsania.show.fragment.CategoryRoomFragment;
import com.alsania.show.fragment.TagRoomListFragment;
import com.alsania.ui.SearchRoomActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.RoomRankActivity;
import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.view.hall.CategoryRoomListView;
import com.alsania.view.PagerSlidTab;
import com.bradavio.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomListFragment extends BaseFragment implements View.OnClickListener {

    private PagerSlidTab tabs;
    public ViewPager viewPager;
    /**
     * Created in onCreate, before initViews can call requestRoomList, which passes it as the reply
     * target; scrollToRoom also posts on it.
     */
    private MessageHandler handler;
    private PageChangeListener pageListener;

    /**
     * 房间列表
     */
    private ArrayList<MiscInfo> roomList = new ArrayList<>();
    private View emptyView;
    private RelativeLayout emptyLayout;

    /**
     * 主题展示入口
     **/
    private CategoryRoomFragment liveShowFragment;
    /***************
     * 多主题房间
     *******************************************************/
    private ArrayList<MiscInfo> gridRooms = new ArrayList<>();
    /**
     * Set by selectTab from the chosen roomList entry; getMessage ignores the top-image and
     * text-color events unless it equals 1.
     */
    private int tabType = 0; // 1:live-show

    private View retryView;//未加载页面
    private View whiteBg;//设置背景白色与房间背景对齐

    private View rankButton;
    private ImageView searchIcon;
    private TextView searchHint;
    private View searchLayout;
    private View statusBar;
    /**
     * Remembers the last mode applied so the status-bar-mode event can reapply it; initViews
     * clears it when the homepage image is shown.
     */
    private boolean statusBarDark = true;

    /**
     * The list is stored as a Serializable under "tag", and initViews reads it back from that key.
     */
    public static RoomListFragment newInstance(ArrayList<MiscInfo> tag) {
        RoomListFragment roomFragment = new RoomListFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        roomFragment.setArguments(args);
        return roomFragment;
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(),
                R.layout.roomslist_layout, null);
    }

    /**
     * Matches roomType against the decimal text of each entry's type, so "3" selects the first
     * entry of type 3. Only the first match moves the pager, 200 ms later via the handler.
     * roomType must not be null.
     */
    public void scrollToRoom(String roomType){
        if(roomList == null || viewPager == null){
            return;
        }
        for (int i = 0; i < roomList.size(); i++) {
            MiscInfo cur = roomList.get(i);
            if(roomType.equals("" + cur.getType())){
                final int position = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position);
                    }
                }, 200);
                break;
            }
        }
    }

    @Override
    protected void initViews() {
        // One instance is created here, and the adapter returns this same object for every type-1
        // page.
        liveShowFragment = CategoryRoomFragment.newInstance();
        tabs = (PagerSlidTab) findView(R.id.tabs);
        emptyView = findView(R.id.v_room_list_empty);
        emptyLayout = (RelativeLayout) findView(R.id.rl_room_list_empty);
        retryView = findView(R.id.tv_retry);
        retryView.setOnClickListener(this);
        whiteBg = findView(R.id.v_white_bg);
        rankButton = findView(R.id.iv_rank_list);
        rankButton.setOnClickListener(this);

        searchIcon = (ImageView) findView(R.id.iv_search);
        searchHint = (TextView) findView(R.id.tv_search_hint);
        searchLayout = findView(R.id.rl_search_layout);
        searchLayout.setOnClickListener(this);

        pageListener = new PageChangeListener();
        RelativeLayout rl = (RelativeLayout) findView(R.id.rl_room_list_top);
        // The header gets the status bar height plus 78dp, so its content sits below the
        // transparent status bar.
        int height = StatusBarUtils.getStatusBarHeight() + DensityUtils.dp2px(78.0f);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height));

        statusBar = findView(R.id.immersive_status_bar);

        viewPager = (ViewPager) findView(R.id.pager);
        ArrayList<MiscInfo> tagList = (ArrayList<MiscInfo>) getArguments().getSerializable("tag");
        if(tagList != null){
            // ArrayList.clone gives a shallow copy, so later reassignment in handleRoomData leaves
            // the argument list untouched.
            roomList = (ArrayList<MiscInfo>) tagList.clone();
        }
        final String homepageContent = ResourceConstants.getHomepageContent();
        // With homepage content the fragment only shows that image with a light status bar and
        // never requests rooms, so the pager stays without an adapter.
        if(!StringUtils.isEmpty(homepageContent)){
            statusBarDark = false;
            StatusBarUtils.setStatusBarLight(getActivity(), statusBar, R.color.transparent, true);

            final ImageView liveShowEmpty = (ImageView)findView(R.id.iv_live_show_empty);
            int height1 = StatusBarUtils.getStatusBarHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveShowEmpty.getLayoutParams();
            layoutParams.topMargin = height1;
            liveShowEmpty.setVisibility(View.VISIBLE);

            // Posting defers the image load until after initViews has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.loadImage(getContext(), homepageContent, liveShowEmpty);
                }
            });
        } else {
            requestRoomList();
        }
    }

    @Override
    public void loadData() {
    }

    /**
     * Only refreshes the shared live-show fragment when the pager is on page 0.
     */
    public void refreshTopTab() {
        if (viewPager.getCurrentItem() == 0) {
            liveShowFragment.refreshRoomList();
        }
    }

    /**
     * Argument layouts by format: the top-image event carries a boolean at [0]. The text-color
     * event carries the selected color int at [0], the normal color int at [1], the dark flag at
     * [2] and the dark-style float at [3].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(FormatArgs args) {
        switch (args.getFormat()) {
            case "LIVE_SHOW_FRAGMENT_CHANGE_TOP_IMG_BG"://改变上面背景图片
                if (tabType != 1) {
                    return;
                }
                applySearchStyle((boolean) args.getArgs()[0]);
                break;
            case "LIVE_SHOW_FRAGMENT_CHANGE_STATUS_BAR_MODE"://改变系统statusbar颜色
                // Reapplies the recorded mode. On a non-type-1 page it also resets the tabs to
                // grey and black.
                if (statusBarDark) {
                    StatusBarUtils.setStatusBarDark(getActivity(), statusBar, R.color.transparent, true);
                } else {
                    StatusBarUtils.setStatusBarLight(getActivity(), statusBar, R.color.transparent, true);
                }
                if (tabType != 1) {
                    applyTabStyle(R.color.hall_header_text_grey, R.color.color_light_black, false, 1.0f);
                }
                break;
            case "LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR"://改变tab字体颜色
                if (tabType != 1) {
                    return;
                }
                // The dark flag also picks the status bar mode and records it in statusBarDark, so
                // a later status-bar-mode event restores the same mode.
                boolean darkBg = (boolean) args.getArgs()[2];
                tabs.setTextColor((int) args.getArgs()[1]);
                tabs.setSelectTextColor((int) args.getArgs()[0]);
                tabs.setDarkStyle(darkBg, (float) args.getArgs()[3]);
                if (darkBg) {
                    StatusBarUtils.setStatusBarDark(getActivity(), statusBar, R.color.transparent, true);
                    statusBarDark = true;
                } else {
                    StatusBarUtils.setStatusBarLight(getActivity(), statusBar, R.color.transparent, true);
                    statusBarDark = false;
                }
                break;
            default:
                break;
        }
    }

    private void requestRoomList() {
        HashMap<Object, Object> map = new HashMap<>();
        // Sends the app version as "ver". The reply is delivered to the handler, which forwards it
        // to handleRoomData.
        map.put("ver", DeviceInfo.getInstance().getVersionName());
        ServiceTask task = new ServiceTask(21009, map);
        getTaskHost().addTask(task, getTaskHost(), handler);
    }

    /**
     * Static, holding the fragment through a WeakReference, so a queued reply does not keep the
     * fragment reachable.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<RoomListFragment> fragmentRef;

        MessageHandler(WeakReference<RoomListFragment> ref) {
            fragmentRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler holds the fragment weakly, so replies arriving after the fragment is
            // collected or taken off its screen are dropped.
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded()) {
                return;
            }
            // The reply object is cast to a map; handleRoomData does nothing with a null one.
            fragmentRef.get().handleRoomData((HashMap<Object, Object>) msg.obj);
        }
    }

    /**
     * topTabActive records whether the last selected or scrolled page was type 1. pageWidth is the
     * screen width, used as the full width of the white backdrop.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private boolean topTabActive = true;
        private int pageWidth = 0;

        PageChangeListener() {
            Context context = ShowSelfApp.getAppContext();
            pageWidth = DensityUtils.getScreenWidth(context);
        }

        @Override
        public void onPageSelected(int position) {
            // selectTab returns true only for an in-range type-1 page.
            topTabActive = selectTab(position);
            if (position != 0) {
                EventBus.getDefault().post(new BottomIconEvent(BottomIconEvent.BottomIconType.UPDATE_BOTTOM_ICON, false));
            }
        }

        @Override
        public void onPageScrolled(int position, float v, int i1) {
            // An offset above 0.99 counts as the next page fully settled. For example, position 2
            // with offset 0.995 becomes page 3 with both offsets zeroed.
            if (v > 0.99) {
                position = position + 1;
                v = 0;
                i1 = 0;
            }
            int type = roomList.get(position).getType();
            RelativeLayout.LayoutParams wbp = (RelativeLayout.LayoutParams) whiteBg.getLayoutParams();
            if (wbp == null) {
                wbp = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            // If the backdrop is already full width and the page is not type 1, there is nothing
            // to change, so per-frame relayouts are skipped.
            if (wbp.width == pageWidth && type != 1) {
                return;
            }
            // For a type-1 page the white backdrop is right-aligned and i1 pixels wide, growing as
            // the next page slides in. For example, i1 = 300 gives a 300px strip. Other pages get
            // the full width.
            wbp.width = type == 1 ? i1 : pageWidth;
            wbp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            wbp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            whiteBg.setLayoutParams(wbp);
            whiteBg.setBackgroundColor(getResources().getColor(R.color.WhiteColor));

            if (type == 1) {
                topTabActive = true;
                CategoryRoomListView view = (CategoryRoomListView) findView(R.id.lv_store_content_cr);
                if (view == null) {
                    return;
                }
                // percent comes from the list view; a NaN value leaves the styling untouched for
                // this frame.
                float percent = view.getPercent();
                if (Float.valueOf(percent).isNaN()) {
                    return;
                }
                int cs = getResources().getColor(R.color.WhiteColor), ce = getResources().getColor(R.color.color_light_black);
                // Each tab color is first mixed from white and its final color by the list's
                // scroll percent, then mixed with that final color by the page offset v.
                int ss1 = ColorUtils.blendColor(cs, ce, percent);
                cs = getResources().getColor(R.color.WhiteColor);
                ce = getResources().getColor(R.color.hall_header_text_grey);
                int ss2 = ColorUtils.blendColor(cs, ce, percent);

                int tvBlackColor = getResources().getColor(R.color.color_light_black);
                int tvGrayColor = getResources().getColor(R.color.hall_header_text_grey);

                tabs.setTextColor(ColorUtils.blendColor(ss2, tvGrayColor, v));
                tabs.setSelectTextColor(ColorUtils.blendColor(ss1, tvBlackColor, v));

                if (percent > 0.5) {
                    applySearchStyle(false);
                    // Above half scroll, the search box stays light, and the tab style is switched
                    // light only once v exceeds 2·percent−1. For example, percent 0.75 needs v >
                    // 0.5.
                    if (percent * 2 - 1.0f < v) {
                        tabs.setDarkStyle(false, v * 2 - 1.0f);
                    }
                } else {
                    // At or below half scroll, the style follows v. For example, v 0.2 gives dark
                    // with factor 0.6, and v 0.8 gives light with factor 0.6. It is applied only
                    // while v is below 1−2·percent, e.g. v < 0.5 at percent 0.25.
                    applySearchStyle(v <= 0.5);
                    if ((1 - percent * 2) > v) {
                        tabs.setDarkStyle(v <= 0.5, v <= 0.5 ? (1 - v * 2) : (v * 2 - 1.0f));
                    }
                }
            } else if (topTabActive) {
                // When scrolling reaches a non-type-1 page, the style is reset once. selectTab
                // then returns false, which clears topTabActive so later frames skip this call.
                onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

    }

    /**
     * isDark means a dark background behind the box, so it gets a white icon with a translucent
     * hint and pill. The corner radius is half the height from the layout params, e.g. 64px gives
     * 32px, which makes the ends fully round.
     */
    private void applySearchStyle(boolean isDark) {
        if (isDark) {
            searchIcon.setBackgroundResource(R.drawable.hall_search_white);
            searchHint.setTextColor(Color.parseColor("#66ffffff"));
            searchLayout.setBackground(PaintDrawableHelper.createPaintDrawable("#33ffffff", searchLayout.getLayoutParams().height / 2));
        } else {
            searchIcon.setBackgroundResource(R.drawable.hall_search_black);
            searchHint.setTextColor(Color.parseColor("#888888"));
            searchLayout.setBackground(PaintDrawableHelper.createPaintDrawable("#f1f1f1", searchLayout.getLayoutParams().height / 2));
        }
    }

    /**
     * first and second are color resource ids, resolved here; darkBg and v pass straight to the
     * tab strip.
     */
    private void applyTabStyle(int first, int second, boolean darkBg, float v) {
        tabs.setTextColor(getResources().getColor(first));
        tabs.setSelectTextColor(getResources().getColor(second));
        tabs.setDarkStyle(darkBg, v);
    }

    /**
     * 为房间列表设置适配器以及相关参数
     * 处理房间列表数据
     */
    private void handleRoomData(HashMap<Object, Object> handlerMap) {
        // A null reply is ignored entirely, leaving the views as they were.
        if (handlerMap != null) {
            int status = (int) handlerMap.get(ApiPaths.statusCodeKey);
            String message = (String) handlerMap.get(ApiPaths.messageKey);
            // On success, roomList is replaced by the reply's list and gridRooms gets a copy. On
            // failure, the empty and retry views show, but the pager is still built from the
            // current roomList.
            if (status == ApiPaths.lastStatus) {
                roomList = (ArrayList<MiscInfo>) handlerMap.get("tag");
                gridRooms = (ArrayList<MiscInfo>) roomList.clone();

                emptyView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.VISIBLE);
            }

            // A fresh adapter is built on every reply, so a successful retry rebuilds all pages.
            RoomPagerAdapter adapter = new RoomPagerAdapter(getChildFragmentManager(), roomList);
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(0);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            viewPager.setPageMargin(margin);

            viewPager.addOnPageChangeListener(pageListener);
            // Styles the first page directly and sets tabType from it, which the check below
            // reads.
            selectTab(0);

            /* 处理多主题房间 */
            int size = gridRooms.size() % 3 != 0 ? 3 - gridRooms.size() % 3 : 0;
            for (int i = 0; i < size; i++) {
                MiscInfo tagInfo = new MiscInfo();
                gridRooms.add(tagInfo);
            }
            tabs.setViewPager(viewPager, roomList);

            // This runs after selectTab(0) and sets white tabs on a dark style only when the first
            // page is type 1; other types keep the grey and black that selectTab gives them.
            if (tabType == 1) {
                applyTabStyle(R.color.WhiteColor, R.color.WhiteColor, true, 1.0f);
            }
        }
    }

    /**
     * An out-of-range position returns false without touching any state. A non-type-1 page gets
     * grey/black tabs, a light search box and a light status bar. A type-1 page gets a dark status
     * bar when its list has scrolled under half, or when the list view is not found yet and
     * percent defaults to 0.
     */
    private boolean selectTab(int position) {
        if (roomList.size() <= position) {
            return false;
        }
        tabType = roomList.get(position).getType();
        if (tabType != 1) {
            applyTabStyle(R.color.hall_header_text_grey, R.color.color_light_black, false, 1.0f);
            applySearchStyle(false);
            StatusBarUtils.setStatusBarLight(getActivity(), statusBar, R.color.transparent, true);
            statusBarDark = false;
            return false;
        }
        CategoryRoomListView view = (CategoryRoomListView) findView(R.id.lv_store_content_cr);
        float percent = view != null ? view.getPercent() : 0;
        if (percent < 0.5) {
            StatusBarUtils.setStatusBarDark(getActivity(), statusBar, R.color.transparent, true);
            statusBarDark = true;
        } else {
            StatusBarUtils.setStatusBarLight(getActivity(), statusBar, R.color.transparent, true);
            statusBarDark = false;
        }
        return true;
    }

    /**
     * Keeps the list reference it is given, so its page count follows that list object.
     */
    public class RoomPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<MiscInfo> rooms = new ArrayList<>();

        RoomPagerAdapter(FragmentManager fm, ArrayList<MiscInfo> rooms) {
            super(fm);
            this.rooms = rooms;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return rooms.get(position).getName();
        }

        @Override
        public Fragment getItem(int index) {
            // Every type-1 entry maps to the same shared fragment. Other entries get a new
            // TagRoomListFragment built from their type.
            if (rooms.get(index).getType() == 1) {//主题展示
                return liveShowFragment;
            }
            return TagRoomListFragment.newInstance(rooms.get(index).getType());
        }

        @Override
        public int getCount() {
            return rooms.size();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                // Rapid repeat taps are ignored. The retry view stays hidden until a failed reply
                // makes it visible again.
                if (Utils.isFastClick()) {
                    return;
                }
                retryView.setVisibility(View.INVISIBLE);
                requestRoomList();
                break;
            case R.id.iv_rank_list:
                Intent intent = new Intent();
                intent.setClass(getActivity(), RoomRankActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_search_layout:
                // When needLogin returns true, the search screen is not opened and no event is
                // tracked.
                if (LoginListDialogActivity.needLogin(getActivity()))
                    return;
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("RoomSearch")
                        .withPage("Home")
                        .withAction("SearchButton")
                        .withType(EventType.Click)
                        .build());
                Intent Iintent = new Intent(getActivity(), SearchRoomActivity.class);
                getActivity().startActivity(Iintent);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The weak reference lets MessageHandler drop replies once this fragment is gone or
        // detached.
        handler = new MessageHandler(new WeakReference<>(this));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Drops queued messages whose what is 21009, the same number given to the request task.
        // Unregistering pairs with the registration in onCreate.
        handler.removeMessages(21009);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadData has an empty body here, so resuming triggers no reload.
        loadData();
    }
}
