/*
 * Fetches closeness data between the room's logged-in user and the current anchor and shows it in
 * a bottom dialog. requestAffinity queues service task 20030 through the activity with this
 * class's handler, and the handler hands the reply to handleAffinityResult. A successful reply
 * stores the bean, updates the fragment's affinity value and level, and then does one of two
 * things. If requestAndShow set pendingShow, it builds and shows a fresh dialog view; otherwise it
 * plays the fragment's follow animation. The requesting flag keeps requests from overlapping. The
 * dialog's three clickable views share one listener, which closes the dialog and then follows,
 * opens the affinity page or opens the explanation page.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AffinityBean;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.fragment.ShowRoomFragment2;
import com.alsania.ui.AffinityActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.CusFollowedDaysView;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.HashMap;

/**
 * 亲密度详情弹框
 */
public class AffinityDialog {
    private AudioShowActivity activity;
    private View dialogView;
    private ImageView meAvatarView;
    private ImageView youAvatarView;
    private TextView meNameView;
    private TextView youNameView;
    private TextView closenessLevelNameView;
    private TextView currentLevelView;
    private TextView nextLevelView;
    private ImageView nextLevelIcon;
    private CusFollowedDaysView followDaysView;
    private TextView rankView;
    private TextView currentProgressView;
    private TextView totalProgressView;
    private TextView plusView;
    private TextView upgradeGradeView;
    private Button leftButton;
    private Button rightButton;

    /**
     * Static, so it is shared by every instance; it holds the last successful result, and both
     * initViews and the delayed progress update read it, so it must be set before a dialog is
     * built.
     */
    private static AffinityBean currentAffinity;
    private DialogHelper popup;
    private Context appContext;
    /**
     * Set by requestAffinity and cleared whenever a task 20030 reply arrives, with or without a
     * map, so only one request is in flight at a time.
     */
    private boolean requesting=false;
    /**
     * Chooses what a successful reply does: open the dialog when true, play the follow animation
     * when false; it is reset on every outcome that reads it.
     */
    private boolean pendingShow = false;
    private UserInfo user;
    private ImageView anchorHeadView;
    private RelativeLayout guideLayout;
    private ImageLoader imageLoader;
    private AffinityClickListener clickListener;
    private ImageView explainIcon;
    private ShowRoomFragment2 fragment;


    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if(AffinityDialog.this.handler == null)
                return;
            // Repacks what, obj and arg1 into indexes 0, 1 and 2, the layout handleAffinityResult
            // reads.
            Object[] arguments = new Object[3];
            arguments[0] = Integer.valueOf(msg.what);
            arguments[1] = msg.obj;
            arguments[2] = Integer.valueOf(msg.arg1);
            handleAffinityResult(arguments);
        }
    };

    /**
     * Keeps the application context for toasts, the saved login user for the guide check, and one
     * click listener that every dialog built later reuses.
     */
    public AffinityDialog(AudioShowActivity activity, ShowRoomFragment2 fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = this.activity.getApplicationContext();
        user = PrefsHelper.loadLoginUser(activity);
        imageLoader = ImageLoader.getInstance(activity);
        this.clickListener = new AffinityClickListener();
    }

    private View findViewInDialog(int viewId) {
        return dialogView.findViewById(viewId);
    }

    /**
     * Sizes the pink fill as a share of the grey track. For example, current 30, upgrade 120 and
     * track width 400 give 30/120*400 = 100 px. When current is 0 the fill is hidden, and if
     * upgrade and level are also 0, the whole next-level area is hidden; the track becomes
     * INVISIBLE so it keeps its space.
     */
    private void updateProgressBar(int current, int upgrade, int level) {
        if (current == 0) {
            currentProgressView.setVisibility(View.GONE);
            if (upgrade == 0 && level == 0) {
                totalProgressView.setVisibility(View.INVISIBLE);
                nextLevelIcon.setVisibility(View.GONE);
                nextLevelView.setVisibility(View.GONE);
                currentProgressView.setVisibility(View.GONE);
                upgradeGradeView.setVisibility(View.GONE);
            }
        } else {
            currentProgressView.setVisibility(View.VISIBLE);
            // getWidth is 0 until layout has run, which is why initViews calls this method after a
            // delay.
            int progressBarWidth = totalProgressView.getWidth();
            // The float cast comes before the division, so 30/120 yields 0.25 rather than integer
            // 0.
            float result = (float) current / upgrade * progressBarWidth;
            currentProgressView.setWidth((int) result);
        }

    }

    private void handleAffinityResult(Object[] results) {
        // The UI is unregistered before the reply is read, whatever the task type or outcome.
        RequestCenter.unregisterUi(activity);
        int type = ((Integer) results[0]).intValue();
        HashMap<String, Object> map = (HashMap<String, Object>) results[1];
        if (map != null) {
            int statusCode = ((Integer) map.get(ApiPaths.statusCodeKey)).intValue();
            String message = (String) map.get(ApiPaths.messageKey);
            if (type == 20030) {
                requesting = false;
                // A reply counts as a success only when its status equals ApiPaths.lastStatus; any
                // other status clears pendingShow and toasts the server message.
                if (ApiPaths.lastStatus == statusCode) {
                    AffinityBean affinityBean = (AffinityBean)map.get("closeness");
                    if (affinityBean != null) {
                        this.currentAffinity = affinityBean;
                        // When closeness is 0, the fragment's stored value grows by 2000 (for
                        // example 500 becomes 2500); otherwise it is replaced by the bean's
                        // progress.
                        ShowRoomFragment2.affinityValue = affinityBean.getCloseness() == 0 ? ShowRoomFragment2.affinityValue + 2000 : affinityBean.getProgress();
                        if (fragment != null) {
                            fragment.setAffinityLevel(affinityBean.getCurrentLevel());
                        }
                    }
                    if (pendingShow) {
                        pendingShow = false;
                        if (currentAffinity != null) {
                            // A dialog that is already showing is dismissed and its helper reused;
                            // in every other case a new helper is created.
                            if (popup != null && popup.isShowing()) {
                                popup.dismissIfAttached();
                            }else {
                                popup = new DialogHelper();
                            }
                            // A new view is inflated on each show, so every view field afterwards
                            // points into the dialog that is now visible.
                            View view = createDialogView();
                            popup.showDialog(activity, view, 1.0f, Gravity.BOTTOM, -1, -2, 0);
                        }
                    } else {
                        fragment.playAffinityAnim(ShowSelfApp.getAffinityValue("3Follow"));
                    }
                } else {
                    pendingShow = false;
                    Utils.showToast(appContext, message);
                }
            }
        } else if (type == 20030) {
            requesting = false;
            pendingShow = false;
        }
    }

    /**
     * Must run only after currentAffinity is set, because initViews reads it without a null check.
     */
    private View createDialogView() {
        dialogView = View.inflate(activity, R.layout.show_affinity_detail_dialog, null);
        initViews();
        return dialogView;
    }

    private void initViews() {
        meAvatarView = (ImageView) findViewInDialog(R.id.iv_affinity_me);
        youAvatarView = (ImageView) findViewInDialog(R.id.iv_affinity_you);
        meNameView = (TextView) findViewInDialog(R.id.tv_affinity_me);
        youNameView = (TextView) findViewInDialog(R.id.tv_affinity_you);
        guideLayout = (RelativeLayout) findViewInDialog(R.id.rl_audio_show_affinity_guide);
        anchorHeadView = (ImageView) findViewInDialog(R.id.iv_audio_show_flower_anchor_head);
        // The anchor guide appears at most once: the setting is switched off right after it is
        // shown, and only users below level 72 see it.
        if (SettingsManager.getInstance().isShowAffinityGuide() && user.getUserLevel() < 72) {
            imageLoader.displayImage(activity.roomBaseInfo.getAnchors().get(0).getAnchor_avatar(), anchorHeadView, new ScaledImageListener(anchorHeadView));
            guideLayout.setVisibility(View.VISIBLE);
            SettingsManager.getInstance().setShowAffinityGuide(false);
        } else {
            guideLayout.setVisibility(View.GONE);
        }

        closenessLevelNameView = (TextView) findViewInDialog(R.id.tv_closenessLevelName);
        currentLevelView = (TextView) findViewInDialog(R.id.tv_affinity_current_level);
        nextLevelView = (TextView) findViewInDialog(R.id.tv_affinity_next_level);
        nextLevelIcon = (ImageView) findViewInDialog(R.id.iv_affinity_next_level);
        followDaysView = (CusFollowedDaysView) findViewInDialog(R.id.cus_follow_day);
        rankView = (TextView) findViewInDialog(R.id.tv_affinity_rank);
        currentProgressView = (TextView) findViewInDialog(R.id.tv_current_grade_progress);
        // measure(0, 0) measures with an unspecified size, so the height is known before layout;
        // half of it as the corner radius gives round pill ends. The track and both buttons get
        // the same treatment.
        currentProgressView.measure(0, 0);
        currentProgressView.setBackground(Utils.createRoundRectDrawable(Color.parseColor("#ff6582"), currentProgressView.getMeasuredHeight() / 2));

        totalProgressView = (TextView) findViewInDialog(R.id.tv_total_grade_progress);
        totalProgressView.measure(0, 0);
        totalProgressView.setBackground(Utils.createRoundRectDrawable(Color.parseColor("#d1d1d1"), totalProgressView.getMeasuredHeight() / 2));

        plusView = (TextView) findViewInDialog(R.id.tv_plus);
        upgradeGradeView = (TextView) findViewInDialog(R.id.tv_upgrade_grade);
        explainIcon = (ImageView) findViewInDialog(R.id.iv_affinity_detial_explain);
        leftButton = (Button) findViewInDialog(R.id.btn_affinity_left);
        leftButton.measure(0, 0);
        leftButton.setBackground(Utils.createRoundRectDrawable(Color.parseColor("#d1d1d1"), leftButton.getMeasuredHeight() / 2));

        rightButton = (Button) findViewInDialog(R.id.btn_affinity_right);
        rightButton.measure(0, 0);
        rightButton.setBackground(Utils.createRoundRectDrawable(Color.parseColor("#fa4664"), rightButton.getMeasuredHeight() / 2));


        imageLoader.displayImage(activity.roomBaseInfo.getAvatar(), meAvatarView, new ScaledImageListener(meAvatarView));
        imageLoader.displayImage(activity.anchor.getAnchor_avatar(), youAvatarView, new ScaledImageListener(youAvatarView));
        meNameView.setText(activity.roomBaseInfo.getNickname());
        youNameView.setText(activity.anchor.getAnchor_nickname());
        currentLevelView.setText("LV" + currentAffinity.getCurrentLevel());
        nextLevelView.setText("LV" + currentAffinity.getNextLevel());
        upgradeGradeView.setText(currentAffinity.getProgress() + "/" + currentAffinity.getClosenessToUpgrade());
        closenessLevelNameView.setText(currentAffinity.getClosenessLevelName() + "");

        followDaysView.setFollowedDays(currentAffinity.getFollowingDays());

        // Ranks above 99 are capped. Rank 150 shows "99" with the plus mark visible; rank 42 shows
        // "42" with the mark INVISIBLE, so it keeps its space.
        if (currentAffinity.getRank()>99) {
            plusView.setVisibility(View.VISIBLE);
            rankView.setText("99");
        } else {
            rankView.setText(currentAffinity.getRank() + "");
            plusView.setVisibility(View.INVISIBLE);
        }
        // The 200 ms delay gives layout time to assign the track a width. The next level is passed
        // as the third argument, so a next level of 0 with no progress hides the upgrade area.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressBar(currentAffinity.getProgress(), currentAffinity.getClosenessToUpgrade(), currentAffinity.getNextLevel());
                    }
                });
            }
        }, 200);
        explainIcon.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * Sends the room user's uid and the anchor uid as targetUid; the reply returns through the
     * handler. Calls made while a request is running are dropped.
     */
    public void requestAffinity() {
        if (!requesting) {
            requesting = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("uid", activity.roomBaseInfo.getUid());
            params.put("targetUid", activity.anchor.getAnchor_uid());
            ServiceTask task = new ServiceTask(20030, params);
            activity.addTask(task, appContext, handler);
        }
    }

    /**
     * The flag is set before the request, so even if a request is already running and this call's
     * own request is dropped, that earlier reply opens the dialog.
     */
    public void requestAndShow() {
        pendingShow = true;
        requestAffinity();
    }

    /**
     * Ignores rapid repeat clicks, and closes any showing dialog before acting. The left button
     * asks the fragment to follow with argument 2, the right button opens AffinityActivity with
     * the anchor uid, avatar and flag 2, and the explain icon opens the HTML page with its title.
     */
    class AffinityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(Utils.isFastClick()) return;
            if (popup != null && popup.isShowing()) {
                popup.dismissIfAttached();
            }
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_affinity_left:
                    fragment.requestFollow(2);
                    break;
                case R.id.btn_affinity_right:
                    intent = new Intent(activity, AffinityActivity.class);
                    intent.putExtra("uid", activity.anchor.getAnchor_uid());
                    intent.putExtra("picUrl", activity.anchor.getAnchor_avatar());
                    intent.putExtra("flag", 2);
                    activity.startActivity(intent);
                    break;
                case R.id.iv_affinity_detial_explain:
                    intent = new Intent(activity, HtmlDisplayActivity.class);
                    intent.putExtra("title", activity.getResources().getString(R.string.affinity_detail_explain));
                    intent.putExtra("url", "https://www.liveroom.example/activity/intimacyapp.html");
                    activity.startActivity(intent);
                    break;
            }

        }
    }
}
