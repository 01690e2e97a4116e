/*
 * Shows the juvenile-mode hall: a paged room list plus a daily usage limit. Room pages are
 * requested as service task 200091, and the results come back through handler into refresh, which
 * merges them into rooms and moves the paging offset. Alongside the list, checkModeAndSchedule
 * either shows the close dialog during restricted hours, shows the time-limit dialog once the
 * period's minutes are used up, or starts a one-minute Timer that adds usage and rechecks both
 * limits on the main thread. onDestroy cancels the timer and sets handler to null, and each
 * callback checks for that before it does any work. The back key never leaves directly; it asks
 * first, then sends the app home and exits.
 */
package com.alsania.ui.juvenile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.RoomListAdapter;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UserInfo;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.R;
import com.alsania.ui.juvenile.guard.JuvenileConfig;
import com.alsania.ui.juvenile.guard.JuvenileDialogHelper;
import com.alsania.ui.juvenile.guard.JuvenileEventHolder;
import com.alsania.ui.juvenile.guard.JuvenileTimeStore;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JuvenileHallActivity extends BaseActivity implements
        AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

    private TextView exitView;
    private PullToRefreshView refreshView;
    private ListView contentList;
    private RoomListAdapter adapter;
    private TextView emptyView;

    private UserInfo userInfo;
    private ArrayList<ShowRoomInfo> rooms = new ArrayList<>();
    /**
     * Offset of the next page, sent as "startindex". 0 means the first page, and refresh adds each
     * non-empty page's size to it, so it goes 0, then 20, then 40.
     */
    private int startIndex = 0;
    /**
     * Read from the launching intent and defaults to 0. The value 2 switches the exit button to
     * the relieve flow, and the value is passed to every limit dialog.
     */
    private int spvSwitch;

    /**
     * Last state from onScrollStateChanged. onScroll only pages while this is not idle, so layout
     * passes alone never trigger a load.
     */
    private int scrollState;
    /**
     * True from requestRooms until refresh runs, which keeps a second request from starting while
     * one is in flight.
     */
    private boolean loading;
    /**
     * Becomes false once a page comes back with fewer than 20 rooms or none.
     */
    private boolean hasMore = true;
    private LoadMoreView footerView;

    private Timer timer;
    /**
     * Carries service results to refresh as (what, obj, arg1). onDestroy sets it to null, so late
     * messages and timer ticks are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 判断已经销毁
            if (handler == null) {
                return;
            }
            // Any exception from refresh is printed rather than thrown, so a malformed result
            // cannot crash the message loop.
            try {
                refresh(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void checkModeAndSchedule() {
        if (JuvenileDialogHelper.isInRestrictedHours()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JuvenileDialogHelper.showCloseDialog(spvSwitch);
                }
            }, 300);
        } else {
            // Example: with a limit of 40 and 40 minutes already stored, no timer starts and only
            // the time-limit dialog is posted.
            if (JuvenileTimeStore.getPeriodMinutes(userInfo.getUserId()) < JuvenileConfig.getMaxMins()) {
                // The null check keeps a START_TIMER event from starting a second timer while one
                // is still running.
                if (timer == null) {
                    timer = new Timer();
                    // Starts at 0 delay with a fixed rate, so the first minute is counted at once.
                    // With a limit of 40 and 38 already used, the first tick makes 39 and no
                    // dialog appears; the tick 60 s later makes 40, which shows the dialog and
                    // stops the timer. Ticks run on the Timer thread, which is why the checks are
                    // posted to handler.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // The minute is stored before the handler check, so a tick that races
                            // with onDestroy still counts.
                            JuvenileTimeStore.addMinutes(userInfo.getUserId(), 1);
                            // a tick that was already running when onDestroy cleared the handler
                            if (handler == null) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (JuvenileDialogHelper.isInRestrictedHours()) {
                                        cancelTimer();
                                        JuvenileDialogHelper.showCloseDialog(spvSwitch);
                                    } else if (JuvenileTimeStore.getPeriodMinutes(userInfo.getUserId()) >= JuvenileConfig.getMaxMins()) {
                                        JuvenileDialogHelper.showTimeLimitDialog(spvSwitch);
                                        cancelTimer();
                                    }
                                }
                            });
                        }
                    }, 0, 60 * 1000);
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JuvenileDialogHelper.showTimeLimitDialog(spvSwitch);
                    }
                }, 300);
            }
        }
    }

    /**
     * Timer.cancel stops future ticks but does not stop one that is already running, hence the
     * handler check inside the tick. Clearing the field lets checkModeAndSchedule start a new
     * timer later.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void requestRooms() {
        if (loading) return;
        loading = true;
        if (startIndex == 0) {
            // Footer state 0 is used for the first page and 1 for later pages.
            footerView.setFooterState(0);
        } else {
            footerView.setFooterState(1);
        }

        HashMap<Object, Object> param = new HashMap<>();
        param.put("startindex", startIndex);
        // The page size of 20 must match the hasMore threshold in refresh.
        param.put("recordnum", 20);
        param.put("tag_id", JuvenileConfig.getTagId());
        // The result arrives through handler in refresh, which clears loading.
        addTask(new ServiceTask(200091, param), this, handler);
    }

    @Override
    public void init() {
        spvSwitch = getIntent().getIntExtra("spvSwitch", 0);
        exitView = (TextView) findViewById(R.id.tv_exit);
        exitView.setText(spvSwitch == 2 ? R.string.juvenile_hall_relieve : R.string.juvenile_hall_exit);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // With spvSwitch 2 the button opens the ID-card unbind page; any other value opens
                // JuvenileStateActivity.
                if (spvSwitch == 2) {
                    intent = new Intent(JuvenileHallActivity.this, HtmlDisplayActivity.class);
                    intent.putExtra("title", getString(R.string.juvenile_relieve_juvenile));
                    intent.putExtra("url", ResourceConstants.getIdcardUnbindValidUrl());
                    intent.putExtra("type", 0);
                    intent.putExtra("bindState", 2);
                } else {
                    intent = new Intent(JuvenileHallActivity.this, JuvenileStateActivity.class);
                }
                startActivity(intent);
            }
        });

        contentList = (ListView) findViewById(R.id.lv_content);
        footerView = new LoadMoreView(this);
        // The footer is added before setAdapter, which older ListView versions require.
        contentList.addFooterView(footerView.createView());
        adapter = new RoomListAdapter(this, new ArrayList<>());
        adapter.setFunctionType(1);
        contentList.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        contentList.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();

        // This must run before checkModeAndSchedule, which reads the user id now and in every
        // timer tick.
        userInfo = PrefsHelper.loadLoginUser(this);
        checkModeAndSchedule();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juvenile_hall_activity_layout);
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and the dialog dismissed first. Then pending callbacks, including
        // the 300 ms delayed dialogs, are removed and handler is set to null.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelTimer();
        JuvenileDialogHelper.dismissDialog();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JuvenileEventHolder eventHolder) {
        switch (eventHolder.getAction()) {
            case FINISH_ACTIVITY:
                finish();
                break;
            case START_TIMER:
                // Re-runs the limit checks. If a timer already exists it is kept, not duplicated.
                checkModeAndSchedule();
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-to-refresh restarts from the first page, so refresh will clear rooms.
        startIndex = 0;
        requestRooms();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true in every case, so back never finishes this screen directly. Confirming goes
        // home, stops tracking and calls exit 500 ms later; the delay is posted on the view's own
        // queue, not on handler.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(JuvenileHallActivity.this)
                    .setMessage(R.string.juvenile_hall_exit_prompt)
                    .setPositiveButton(R.string.shutdown_alert3,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        intent.setAction(Intent.ACTION_MAIN);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Tracker.getInstance().stop();
                                    exitView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exit();
                                        }
                                    }, 500);
                                }
                            }).setNegativeButton(R.string.shutdown_alert4, null).create().show();
        }
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE) {
            // The condition reduces to "the last visible row is the last row", footer included.
            // Example: first 10, visible 8, total 18 gives 17 == 17.
            if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                if (hasMore && !loading) {
                    requestRooms();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
    }

    @Override
    public void refresh(Object... params) {
        // The progress dialog, the header spinner and loading are all reset before parsing, so a
        // failed or empty response still frees the next request.
        Utils.dismissProgressDialog((Context) null);
        refreshView.stopHeaderRefresh();
        loading = false;
        // params follow the handler's order: what, then obj. arg1 is not used here.
        int what = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data = (HashMap<String, Object>) params[1];
        switch (what) {
            case 200091:
                if (data != null) {
                    int statusCode = (Integer) data.get(ApiPaths.statusCodeKey);
                    String message = (String) data.get(ApiPaths.messageKey);
                    if (statusCode == 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<ShowRoomInfo> list = (ArrayList<ShowRoomInfo>) data.get("tagRooms");
                        // A first-page load replaces the list and toggles between the empty view
                        // and the list.
                        if (startIndex == 0) {
                            rooms.clear();
                            if (list == null || list.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                refreshView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                refreshView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (list != null && !list.isEmpty()) {
                            rooms.addAll(list);
                            // Example: 20 rooms returned gives hasMore true and startIndex 20; 7
                            // rooms returned gives no more, and the footer shows state 2.
                            hasMore = list.size() >= 20;
                            startIndex += list.size();
                        } else {
                            hasMore = false;
                        }
                        footerView.setFooterState(hasMore ? 0 : 2);
                        adapter.setRooms(rooms, JuvenileConfig.getTagId());
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a non-zero status only a toast is shown; rooms and the paging state
                        // stay as they were.
                        Utils.showToast(this, message);
                    }
                }
                break;
        }
        Utils.dismissProgressDialog(this);
    }

}
