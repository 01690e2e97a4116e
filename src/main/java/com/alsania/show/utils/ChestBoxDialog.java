/*
 * Builds a paged chooser of interaction games for the show room, eight entries per page, and
 * reacts to taps and download reports. createView inflates the layout, and bindDialog filters the
 * activity's box items into items, sizes the pager and dot indicators, and installs an adapter
 * that sends taps to onItemClicked. Each entry's downloadState drives a small state machine: 0
 * queues a download and becomes 1, 1 ignores taps, and 2 starts or resumes the game. EventBus
 * messages, received only while the view is attached, move entries between these states and rebind
 * single slots through refreshSlot. Whenever the dialog should close, the code posts a
 * DISMISS_DIALOG PropEvent rather than closing itself.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.image.DialogManager;
import com.alsania.show.adapter.ChestPagerAdapter;
import com.alsania.show.bean.room.box.BoxItemBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.IndexEvent;
import com.alsania.show.event.PropEvent;
import com.alsania.show.event.RowEvent;
import com.alsania.show.event.SlotEvent;
import com.alsania.show.utils.download.GameDownloadManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChestBoxDialog {
    private AudioShowActivity activity;
    private Context context;
    /**
     * Positions in this list are what indexOfGame returns and what refreshSlot turns into a slot
     * (index % 8).
     */
    private ArrayList<BoxItemBean> items = new ArrayList();
    private ViewPager pager;
    private RadioGroup indicatorGroup;
    private RadioGroup.LayoutParams indicatorParams;
    /**
     * Set in bindDialog as items.size() / 8 rounded up, and used as the modulus when picking an
     * indicator dot.
     */
    private int pageCount;
    private View dialogView;
    private ChestPagerAdapter adapter;
    /**
     * Kept across rebinds so bindDialog can return the pager to the page that was last shown.
     */
    private int currentPage;

    public ChestBoxDialog(AudioShowActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * Adds one dot per page and checks the first one; a single page (or none) gets no dots at all.
     */
    private void addIndicators(int count) {
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setButtonDrawable(new BitmapDrawable());
                radioButton.setBackgroundResource(R.drawable.show_chestbox_radio);
                radioButton.setLayoutParams(indicatorParams);
                indicatorGroup.addView(radioButton);
            }
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Rebinds the given item's slot on every page the pager currently holds, since pager children
     * do not follow page order.
     */
    private void refreshSlot(int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecyclerView) {
                RecyclerView.Adapter<?> slotAdapter = ((RecyclerView) child).getAdapter();
                // The guard matters because a short last page has fewer than 8 rows. For example,
                // index 19 gives slot 3, which is only notified on pages holding at least 4 items.
                // Every cached page with that many rows is rebound at the same slot.
                if (index % 8 < slotAdapter.getItemCount())
                    slotAdapter.notifyItemChanged(index % 8);
            }
        }
    }

    private void bindDialog(View view) {
        // Without roomBaseInfo nothing is bound: pager, indicators and adapter stay unset.
        if (activity.roomBaseInfo != null) {
            pager = (ViewPager) view.findViewById(R.id.vp_show_gift_scroll);
            indicatorGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dpToPx(context, 7f),
                    DensityUtils.dpToPx(context, 7f));
            indicatorParams.rightMargin = DensityUtils.dpToPx(context, 10f);
            // Clearing first keeps repeated binds from adding the same items twice.
            items.clear();
            loadItems();
            // Old dots are removed before new ones are added so that rebinding does not stack
            // indicators.
            indicatorGroup.removeAllViews();
            // Ceiling division. 17 items give 17 / 8 = 2 with remainder 1, so 3 pages; 16 items
            // give exactly 2; an empty list gives 0 pages and no dots.
            pageCount = items.size() / 8;
            if (items.size() % 8 > 0)
                pageCount++;
            addIndicators(pageCount);
            pager.setOnPageChangeListener(new PageChangeListener());
            // Taps on any slot on any page come back through onItemClicked.
            adapter = new ChestPagerAdapter(context, items, bean -> onItemClicked(bean));
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentPage);
        }
    }

    /**
     * Returns whether the caller should dismiss. It returns false while a download is being
     * started or is running, and true once the game is ready or the state is unrecognised.
     */
    private boolean handleItemState(BoxItemBean bean) {
        boolean dismiss = true;
        switch (bean.downloadState) {
            case 0:
                // The state is marked as downloading before queueing, so a second tap lands in
                // case 1 and does not queue the same download again.
                bean.downloadState = 1;
                // The item's slot in its page is its index mod 8.
                refreshSlot(items.indexOf(bean));
                GameDownloadManager.getInstance().queueDownload(bean, activity.getRoomId());
                dismiss = false;
                break;
            case 1:
                dismiss = false;
                break;
            case 2:
                if (activity.gameRunning) {
                    // 游戏运行中
                    if (activity.currentGameCode == bean.gameCode) {
                        // 如果是当前正在运行游戏，则进入运行游戏页面
                        EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.RESUME_MINIMIZED_GAME));
                    } else {
                        // Only one game may run at a time, so a different game code gets a prompt
                        // instead of a launch.
                        Utils.showCustomDialog(activity, Utils.getString(R.string.prompt), "您还有游戏未结束！",
                                Utils.getString(R.string.positive), R.color.custom_dialog_positive_btn,
                                null, 0, null, true);
                    }
                } else {
                    // 游戏未运行,直接打开游戏
                    activity.startGame(bean.gameCode);
                }
                break;
            default:
                break;
        }
        return dismiss;
    }

    /**
     * Matches on the decimal text of gameCode, because events carry codes as strings; "58" matches
     * gameCode 58. Returns the first match, or -1 when there is none.
     */
    private int indexOfGame(String str) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (("" + items.get(i).gameCode).equals(str))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Every box item gets displayState 1 because the assignment comes before the filter, but only
     * enabled category 4 items are kept. The download manager then reconciles the states of the
     * kept items.
     */
    private void loadItems() {
        if (activity.boxItems != null && activity.boxItems.size() > 0) {
            for (int i = 0; i < activity.boxItems.size(); i++) {
                boolean enabled = activity.boxItems.get(i).enabled;
                int category = activity.boxItems.get(i).category;
                BoxItemBean boxBean = activity.boxItems.get(i);
                boxBean.displayState = 1;
                if (enabled && category == 4) {
                    items.add(boxBean);
                }
            }
            GameDownloadManager.getInstance().updateBoxStates(items);
        }
    }

    private void onItemClicked(BoxItemBean bean) {
        // 避免快速点击
        if (!Utils.isFastClick()) {
            // When the guard dialog is shown, the click ends without posting a dismiss.
            if (DialogManager.tryShowPatriarchalDialog(activity))
                return;
            boolean dismiss = true;
            // Interaction entries go through the download-and-launch state machine and Refer
            // entries open their scheme URL. Any other type only dismisses.
            if (bean.type.equals("Interaction")) {
                // Game code 58 also switches off the game hint setting.
                if (bean.gameCode == 58) {
                    SettingsManager.getInstance().setShowGameHint(Boolean.valueOf(false));
                }
                Tracker.getInstance().track(EventBuilder.create().withCategory("GameBox").withPage("GamePage")
                        .withAction("Game").withType(EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .withParam("gameCode", bean.gameCode).build());
                dismiss = handleItemState(bean);
            } else if (bean.type.equals("Refer")) {
                // 跳转到指定地方
                Intent intent = null;
                // A failure while building or launching the intent is only printed; dismiss stays
                // true, so the dialog still closes.
                try {
                    intent = SchemeIntentFactory.buildIntent(bean.url, activity);
                    SchemeIntentFactory.launchFromIntent(activity, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (dismiss)
                EventBus.getDefault().post(new PropEvent(PropEvent.PropEventType.DISMISS_DIALOG));
        }
    }

    public View createView() {
        // The small layout is used when instanceCounter is zero; otherwise the full layout is
        // used.
        if (TreasureBoxHelper.instanceCounter == 0) {
            dialogView = View.inflate(context, R.layout.show_chestbox_small_dialog, null);
        } else {
            dialogView = View.inflate(context, R.layout.show_chestbox_dialog, null);
        }
        bindDialog(dialogView);
        // Registration follows window attachment, so EventBus messages reach this object only
        // while the dialog is on screen and it stops receiving them once detached.
        dialogView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View view) {
                EventBus.getDefault().unregister(ChestBoxDialog.this);
            }

            @Override
            public void onViewAttachedToWindow(View view) {
                EventBus.getDefault().register(ChestBoxDialog.this);
            }
        });
        return dialogView;
    }

    /**
     * Replays a tap for a game code that arrives from outside, dismissing under the same rule as
     * onItemClicked. Codes not in items are ignored.
     */
    public void refreshGame(String str) {
        int index = indexOfGame(str);
        if (index != -1 && handleItemState(items.get(index))) {
            EventBus.getDefault().post(new PropEvent(PropEvent.PropEventType.DISMISS_DIALOG));
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Saves the page for the next bindDialog; position % pageCount selects the matching
            // dot.
            currentPage = position;
            ((RadioButton) indicatorGroup.getChildAt(position % pageCount)).setChecked(true);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) { }

        @Override
        public void onPageScrollStateChanged(int state) { }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(RowEvent event) {
        // Only row 0 is handled, and it carries the game code string in args[0].
        if (event.row == 0) {
            String gameCode = (String) event.args[0];
            refreshGame(gameCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(IndexEvent event) {
        int index;
        BoxItemBean bean;
        // args[0] holds the game code text and args[1] the progress as an Integer; any progress
        // report forces the entry into state 1.
        String packageName = (String) event.args[0];
        index = indexOfGame(packageName);
        if (index >= 0) {
            bean = items.get(index);
            if (bean != null) {
                int progress = (Integer) event.args[1];
                bean.downloadState = 1;
                bean.progress = progress;
                refreshSlot(index);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(SlotEvent event) {
        BoxItemBean bean;
        int index;
        // args[2] is the completion flag and args[3] a room id. The dismiss is posted only when a
        // finished download belongs to this room. The entry then becomes 2, so the next tap
        // launches, or falls back to 0, so the next tap re-queues.
        boolean isDownloaded = (boolean) event.args[2];
        if (isDownloaded && (int) event.args[3] == activity.getRoomId()) {
            EventBus.getDefault().post(new PropEvent(PropEvent.PropEventType.DISMISS_DIALOG));
        }
        String gameCode = (String) event.args[0];
        index = indexOfGame(gameCode);
        if (index >= 0) {
            bean = items.get(index);
            if (bean != null) {
                bean.downloadState = isDownloaded ? 2 : 0;
                refreshSlot(index);
            }
        }
    }
}
