/*
 * Builds and drives a draggable PK panel for AudioShowActivity. createView inflates room_pk_layout
 * and looks up the views, and it must run before the other view-touching methods, which use the
 * fields it sets. showPk styles the panel by type, sizes the anchor list and restarts a one-second
 * countdown shown as mm:ss. showPanel and hidePanel slide the panel in or out and start or stop
 * its frame animation, and hidePanel also cancels the countdown. Tapping the label slides the
 * panel sideways to collapse or expand the list, and dragging the list area moves it vertically.
 * PK state changes are broadcast over EventBus, and the RTC start and stop methods post only while
 * the activity has push streaming enabled.
 */
package com.alsania.show.utils.pk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.adapter.PkAnchorAdapter;
import com.alsania.domain.pk.PKAnchorInfo;
import com.alsania.show.event.PkEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.event.TextEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 房间pk view
 * 
 */
public class RoomPkView implements View.OnTouchListener {

    private AudioShowActivity activity;
    private Context context;
    private View rootView;

    /**
     * One shared listener instance, created in the constructor and attached to the label button in
     * initViews.
     */
    private PkToggleClickListener clickListener;
    /**
     * Holds at most one running countdown; showPk and hidePanel cancel and null it before anything
     * replaces it.
     */
    private PkCountdownTimer countDownTimer;

    private RelativeLayout pkLayout;
    private RelativeLayout listLayout;
    private RelativeLayout showButton;
    private LinearLayout listContainer;
    private TextView timeText;
    private TextView typeText;
    private ImageView iconView;
    private ListView pkListView;

    private PkAnchorAdapter listAdapter;

    /**
     * Starts as the image's source drawable from initViews; startAnim swaps it for the background
     * animation, so stopAnim always stops whichever one was started last.
     */
    public AnimationDrawable pkAnimation;
    private ImageView playAnimView;

    /**
     * Read again when the list collapses, to pick the icon that replaces the title text.
     */
    private int pkType;     //pk类型(0:普通样式  其他:金色样式)

    /** pk面板容器高度 */
    private int panelHeight;
    /**
     * True between gestures; the first ACTION_MOVE of a drag clears it and records the starting
     * margin and finger position, and ACTION_UP sets it back.
     */
    private boolean touchStart = true;
    private int touchStartMargin;
    private int touchStartY;
    /**
     * screenHeight and bottomOffset are read once in initViews and bound how far down the panel
     * can be dragged.
     */
    private int screenHeight;
    private int bottomOffset;

    public RoomPkView(AudioShowActivity activity){
        this.activity = activity;
        // Uses the application context for dimension and animation lookups, while views and the
        // adapter are built from the activity.
        context = ShowSelfApp.getInstance();
        clickListener = new PkToggleClickListener();
    }

    private View findView(int id){
        return rootView.findViewById(id);
    }

    private void initViews(){
        screenHeight = DensityUtils.getScreenHeight(context);
        bottomOffset = Utils.getBottomBarHeight();

        pkLayout = (RelativeLayout) findView(R.id.rl_pk);
        listLayout = (RelativeLayout) findView(R.id.rl_pk_list);
        listContainer = (LinearLayout) findView(R.id.ll_pk_list);
        showButton = (RelativeLayout) findView(R.id.rl_pk_show);
        timeText = (TextView) findView(R.id.tv_pk_time);
        typeText = (TextView) findView(R.id.tv_pk_type);
        iconView = (ImageView) findView(R.id.iv_pk_icon);
        pkListView = (ListView) findView(R.id.pk_list_view);

        listAdapter = new PkAnchorAdapter(activity);
        pkListView.setAdapter(listAdapter);

        showButton.setOnClickListener(clickListener);

        playAnimView = (ImageView) findView(R.id.iv_play_pk_anim);
        // Assumes the layout gives this image a source drawable that is an AnimationDrawable, or
        // the cast fails.
        pkAnimation = (AnimationDrawable) playAnimView.getDrawable();

        // Only the list area is a drag handle; the label button keeps its click behaviour.
        listLayout.setOnTouchListener(this);
    }

    public View createView() {
        rootView = View.inflate(activity, R.layout.room_pk_layout, null);
        initViews();

        return rootView;
    }

    private class PkToggleClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Drops rapid repeat taps so a second slide cannot start over one that is still
            // running.
            if (Utils.isFastClick())
                return;

            if (v.getId() == R.id.rl_pk_show){
                ValueAnimator animator = null;
                // Collapse path: slide the whole panel 98.7dp to the right, and only after it
                // finishes hide the list and swap the title text for the type icon.
                if (listLayout.isShown()){
                    animator = ObjectAnimator.ofFloat(pkLayout, "translationX", 0f, DensityUtils.dp2px(context, 98.7f));
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            listLayout.setVisibility(View.GONE);
                            typeText.setVisibility(View.GONE);
                            iconView.setVisibility(View.VISIBLE);

                            if (pkType == 0){
                                iconView.setBackgroundResource(R.drawable.pk_list_normal_title);
                            } else {
                                iconView.setBackgroundResource(R.drawable.pk_list_gold_title);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }else{
                    // Expand path: the list is made visible before the slide so it is on screen
                    // while the panel moves back to its resting offset of 0.
                    listLayout.setVisibility(View.VISIBLE);
                    animator = ObjectAnimator.ofFloat(pkLayout, "translationX", DensityUtils.dp2px(context, 98.7f), 0f);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            iconView.setVisibility(View.GONE);
                            typeText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }

                animator.start();

            }
        }
    }

    class PkCountdownTimer extends CountDownTimer {

        public PkCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timeText.setText("00:00");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated, e.g. 125500 ms gives 125 s.
            int i = Integer.parseInt(String.valueOf(millisUntilFinished));
            i = i / 1000;
            StringBuffer sb = new StringBuffer();

            // Minutes of ten or more are printed unpadded; 1 to 9 get a leading zero; 0 prints as
            // 00. For 125 s this gives "02:".
            int minute = i/60;
            if (minute >= 10){
                sb.append(minute+":");
            }else if (minute  < 10 && minute > 0) {
                sb.append("0" + minute + ":");
            } else {
                sb.append("00:");
            }

            // Seconds within the minute, padded the same way: 125 s leaves 5, giving "02:05"; 600
            // s leaves 0, giving "10:00".
            i = i%60;
            if (i >= 10){
                sb.append(i);
            }else if (i  < 10 && i > 0) {
                sb.append("0" + i );
            } else{
                sb.append("00");
            }

            timeText.setText(sb);
        }
    }

    /**
     * pktime is the countdown length in milliseconds, and position is the number of list rows,
     * each 34dp tall.
     */
    public void showPk(int pktime, int pkType, String title, int position){
        this.pkType = pkType;
        typeText.setText(title);

        // Type 0 gets white text and the normal backgrounds; any other value gets the gold colour
        // and gold backgrounds.
        if (this.pkType == 0){     //普通pk
            typeText.setTextColor(activity.getResources().getColor(R.color.WhiteColor));
            timeText.setTextColor(activity.getResources().getColor(R.color.WhiteColor));
            listContainer.setBackgroundResource(R.drawable.pk_list_normal_bg);
            showButton.setBackgroundResource(R.drawable.label_normal_bg);
        }else{
            typeText.setTextColor(activity.getResources().getColor(R.color.pk_gold_title));
            timeText.setTextColor(activity.getResources().getColor(R.color.pk_gold_title));
            listContainer.setBackgroundResource(R.drawable.pk_list_gold_bg);
            showButton.setBackgroundResource(R.drawable.label_gold_bg);
        }

        // Cancelling first keeps a second showPk from leaving two timers writing to the same text
        // view.
        if (countDownTimer != null){    //取消原有的倒计时
            countDownTimer.cancel();
            countDownTimer = null;
        }

        ViewGroup.LayoutParams layoutParams = pkListView.getLayoutParams();
        // Sets the list height to position times 34dp, e.g. 3 rows give 102dp.
        layoutParams.height = DensityUtils.dp2px(context, position * 34);

        countDownTimer = new PkCountdownTimer(pktime, 1000);
        countDownTimer.start();

        // Tells other room UI that the PK panel is now present; hidePanel posts the same event
        // with false.
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_OLD_PK", true));
    }

    /**
     * Does nothing unless the activity is pushing a stream; otherwise asks for a multi-RTC link
     * using "xiuse" followed by rtaid and the given stream id, then marks PK status as active.
     */
    public void startPkRtc(int rtaid, String streamid){
        if (activity.pushStreamEnabled){
            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_MULTI_RTC, "xiuse"+rtaid, streamid));
            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_PK_STATUS, true, 0));
            DebugLog.logDebug("PKManager--update_pk_status", "PkGold");
        }
    }

    /**
     * Passes the anchor list and the uid straight to the adapter.
     */
    public void setListData(ArrayList<PKAnchorInfo> pkAnchorInfoList, int uid){
        listAdapter.setData(pkAnchorInfoList, uid);
    }

    public void startAnim(){
        // Sets the frame animation as the background and keeps a reference to that background so
        // stopAnim can stop it.
        playAnimView.setBackgroundResource(R.drawable.playpk_anim);
        pkAnimation = (AnimationDrawable) playAnimView.getBackground();
        pkAnimation.start();
    }

    public void stopAnim(){
        if (pkAnimation != null){
            if (pkAnimation.isRunning()){
                pkAnimation.stop();
            }
        }
    }

    public void hidePanel(){
        // Stops the countdown so it cannot keep writing to the hidden time text.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }

        stopAnim();

        // The exit animation runs only if the panel is currently visible; the panel is set to GONE
        // either way.
        if (pkLayout.getVisibility() == View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_exit);
            pkLayout.setAnimation(animation);
            animation.start();
        }
        pkLayout.setVisibility(View.GONE);

        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_OLD_PK", false));
    }

    public void showPanel(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkLayout.getLayoutParams();
        // A top margin of 0 is treated as unset and replaced with 132dp, so the panel's first
        // appearance starts 132dp down. A panel dragged to the very top also returns to 132dp on
        // the next show.
        if (params != null){
            if (params.topMargin == 0){
                params.setMargins(0, DensityUtils.dp2px(context, 132.0f), 0, 0);
            }
        }
        pkLayout.setVisibility(View.VISIBLE);
        startAnim();

        // isShown is also false when an ancestor is hidden or the view is not attached, so the
        // enter animation runs only in those cases, even though the panel was just made visible.
        if (!pkLayout.isShown()){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_enter);
            pkLayout.setAnimation(animation);
            animation.start();
        }
    }

    /**
     * Mirror of startPkRtc: only while pushing, it stops the multi-RTC link and marks PK status as
     * inactive.
     */
    public void stopPkRtc(){
        if (activity.pushStreamEnabled){
            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.STOP_MULTI_RTC));
            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_PK_STATUS, false, 0));
            DebugLog.logDebug("PKManager--update_pk_status", "PkGold");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkLayout.getLayoutParams();

        if (panelHeight == 0) {
            /** pk面板容器的高度通过它的measured获取 */
            panelHeight = pkLayout.getMeasuredHeight();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                break;

            case MotionEvent.ACTION_MOVE:
                if (touchStart) {
                    touchStart = false;
                    touchStartMargin = params.topMargin;
                    touchStartY = (int) event.getRawY();
                }
                // The new margin is the start margin plus the finger's travel, e.g. start margin
                // 400 and start Y 900 with the finger now at 1000 give 500.
                int newMargin = (int) event.getRawY() + touchStartMargin - touchStartY;
                // Clamped to 0 at the top, and at the bottom so the panel stays above the bottom
                // bar, e.g. 1920 screen minus 600 panel minus 120 bar allows at most 1200.
                if (newMargin < 0) {
                    newMargin = 0;
                } else if (newMargin > (screenHeight - panelHeight - bottomOffset)) {
                    /** 不超出屏幕底部 */
                    newMargin = screenHeight - panelHeight - bottomOffset;
                }
                params.topMargin = newMargin;
                /** 重新排版 */
                pkLayout.setLayoutParams(params);
                break;

            case MotionEvent.ACTION_POINTER_UP:

                break;
            case MotionEvent.ACTION_UP:
                // Re-arms the capture so the next drag measures from the panel's new margin
                // instead of the old start point.
                touchStart = true;
                break;

            case MotionEvent.ACTION_CANCEL:

                break;
        }

        return true;
    }
}
