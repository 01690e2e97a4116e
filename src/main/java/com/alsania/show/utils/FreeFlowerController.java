/*
 * Runs a free-flower counter in the show room. An arc sweep adds one flower per interval up to
 * ten, after which a pulsing bundle replaces the counter. Tapping the counter sends one flower and
 * tapping the bundle sends ten, both as a 20006 service task. Its reply reaches handler and is
 * processed in handleSendResult, which updates the count, balance, toast text and affinity
 * animation and restarts the countdown. createView must run before setup, reset or
 * setBackgroundVisibility, because those touch the views it binds. The hint text lives in the
 * static flowerCount, which all instances share.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.fragment.ShowRoomFragment2;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.view.ArcView;
import com.bradavio.ui.R;

import java.util.HashMap;

public class FreeFlowerController implements GlobalMsgObserver {

    private AudioShowActivity activity;
    private Context appContext;
    private ShowRoomFragment2 fragment;
    private View backgroundView;
    private RelativeLayout flowerLayout;
    private TextView countText;
    private ImageView bundleImage;
    private ArcView arcView;
    /**
     * Blocks a second request until a 20006 reply with a non-null map clears it in
     * handleSendResult.
     */
    private boolean sendingInProgress;
    /**
     * Number of flowers ready. Values 0 to 9 keep the arc sweeping; 10 switches to the bundle.
     */
    private int flowerCount2 = 0;
    /**
     * True while an arc sweep is pending, so that handleSendResult does not start a second sweep
     * alongside it.
     */
    protected boolean animating;
    public int giftId;
    public String giftTitle;
    /**
     * Sweep length in milliseconds, set by setup.
     */
    private int intervalMs;
    /**
     * Text toasted when the counter is tapped with nothing ready; a successful send replaces it
     * with the reply's descr.
     */
    static String flowerCount;
    private View rootView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            // msg.what becomes args[0] (the task id) and msg.obj becomes args[1] (the reply map).
            handleSendResult(msg.what, msg.obj, msg.arg1);
        }
    };

    public FreeFlowerController(AudioShowActivity activity, ShowRoomFragment2 showRoomFragment) {
        this.activity = activity;
        this.appContext = this.activity.getApplicationContext();
        this.fragment = showRoomFragment;
        register();
    }

    /**
     * animateGrow and animateShrink start each other when they finish, so the view pulses between
     * 0.75 and 1.0 scale every second until clearAnimation is called.
     */
    private void animateGrow(final View view) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation enlarge = new ScaleAnimation(0.75f, 1.0f, 0.75f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        enlarge.setDuration(1000);
        animationSet.addAnimation(enlarge);
        view.startAnimation(animationSet);
        enlarge.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateShrink(view);
            }
        });
    }

    private void sendFlower(boolean displayAnimation) {
        if (!sendingInProgress) {
            sendingInProgress = true;
            HashMap<Object, Object> args = new HashMap<>();
            args.put("type", 1);
            // The bundle sends 10 flowers; the plain counter sends 1.
            args.put("send_num", displayAnimation ? 10 : 1);
            args.put("roomid", activity.getRoomId());
            args.put("fuid", activity.anchor.getAnchor_uid());
            args.put("giftid", giftId);
            args.put("roomid", activity.getRoomId());
            args.put("gifttpl_id", 0);
            ServiceTask task = new ServiceTask(20006, args);
            // The reply comes back through handler to handleSendResult.
            activity.addTask(task, appContext, handler);
        }
    }

    private void handleSendResult(Object... args) {
        RequestCenter.unregisterUi(activity);
        int taskid = (Integer) args[0];
        HashMap<?, ?> hashMap = (HashMap<?, ?>) args[1];
        if (hashMap != null) {
            int code = (Integer) hashMap.get(ApiPaths.statusCodeKey);
            String msg = (String) hashMap.get(ApiPaths.messageKey);
            if (taskid == 20006) {
                sendingInProgress = false;
                if (code == 0) {
                    final int money = (Integer) hashMap.get("money");
                    // A money value of 0 in the reply leaves the balance untouched.
                    if (money != 0)
                        activity.roomBaseInfo.setMoney(money);
                    String msg0 = (String) hashMap.get("descr");
                    if (!TextUtils.isEmpty(msg0)) {
                        // The reply's descr becomes the new hint text and is shown right away.
                        flowerCount = msg0;
                        Utils.showToast(appContext, flowerCount);
                    }
                    // A bundle sent at count 10 gives 10 - 1 = 9, which resets to 0, so it empties
                    // the counter. A single send only subtracts one, for example 5 becomes 4, and
                    // from 1 to 9 it never produces 9.
                    flowerCount2--;
                    if (flowerCount2 == 9) {
                        flowerCount2 = 0;
                    }
                    countText.setText("" + flowerCount2);
                    flowerLayout.setVisibility(View.VISIBLE);
                    bundleImage.setVisibility(View.GONE);
                    // The countdown restarts only when no sweep is pending, because a pending
                    // sweep is already counting toward the next flower.
                    if (isLiveActive() && !animating) {
                        startCountdown(intervalMs);
                    }
                    int pacId = (Integer) hashMap.get("eventTypeId");
                    String subId = (String) hashMap.get("eventSubtype");
                    if (pacId != 0 && !TextUtils.isEmpty(subId)) {
                        // The lookup key is eventTypeId followed by the eventSubtype text, so 3
                        // and "a" give "3a". The value found is added to the fragment's static
                        // affinityValue and animated.
                        int duration = ShowSelfApp.getAffinityValue(pacId + subId);
                        ShowRoomFragment2.affinityValue += duration;
                        if (fragment != null) {
                            fragment.playAffinityAnim(duration);
                        }
                    }
                } else {
                    Utils.showToast(appContext, msg);
                }
            }
        }
    }

    private View findView(int id) {
        // Depends on rootView, which createView sets.
        return rootView.findViewById(id);
    }

    private void animateShrink(final View view) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation enlarge = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        enlarge.setDuration(1000);
        animationSet.addAnimation(enlarge);
        view.startAnimation(animationSet);
        enlarge.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateGrow(view);
            }
        });
    }

    private void bindViews() {
        backgroundView = findView(R.id.v_free_flower_background);
        flowerLayout = (RelativeLayout) findView(R.id.rl_flower);
        countText = (TextView) findView(R.id.tv_flower);
        bundleImage = (ImageView) findView(R.id.im_flower_bundle);
        bundleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle is shown only at count 10, and the count check still gates the send.
                if (flowerCount2 > 0) {
                    sendFlower(true);
                }
            }
        });
        arcView = (ArcView) findView(R.id.arc);
        arcView.setVisibility(View.GONE);
        flowerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of checks is fixed: a room that is not live only shows the resting
                // toast, ready flowers are sent, and otherwise the hint is shown.
                if (!isLiveActive()) {
                    Utils.showToast(appContext, "主播休息中，鲜花不能赠送呦！");
                    return;
                }
                if (flowerCount2 > 0) {
                    sendFlower(false);
                    return;
                }
                if (TextUtils.isEmpty(flowerCount)) return;
                Utils.showToast(appContext, flowerCount);
            }
        });
    }

    /**
     * For counts 0 to 9 a sweep runs and onFinish adds one, then calls this method again. Starting
     * at 0 with intervalMs 60000, the count reaches 10 after ten minutes, and the next call shows
     * the bundle. When the room is not live, the count text is blanked and hidden.
     */
    private void startCountdown(int duration) {
        animating = false;
        if (isLiveActive()) {
            countText.setVisibility(View.VISIBLE);
            if (flowerCount2 >= 0 && flowerCount2 < 10) {
                bundleImage.setVisibility(View.GONE);
                bundleImage.clearAnimation();
                animating = true;
                arcView.startSweep(duration, new ArcView.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        // Checked again because a send may have changed the count while the sweep
                        // was running.
                        if (flowerCount2 >= 0 && flowerCount2 < 10) {
                            flowerCount2 += 1;
                            countText.setText("" + flowerCount2);
                            startCountdown(intervalMs);
                        }
                    }
                });
            } else {
                bundleImage.setVisibility(View.VISIBLE);
                bundleImage.setImageResource(R.drawable.flower_bundle);
                animateGrow(bundleImage);
                flowerLayout.setVisibility(View.GONE);
            }
        } else {
            countText.setVisibility(View.GONE);
            countText.setText("");
        }
    }

    private boolean isLiveActive() {
        // A live_status of 3, or missing room info, counts as not live.
        return activity.roomInfo != null && activity.roomInfo.getLive_status() != 3;
    }

    public View createView(ViewGroup parent) {
        // With attachToRoot true, inflate returns parent itself, so rootView is the parent and
        // findView searches its whole tree.
        rootView = LayoutInflater.from(activity).inflate(R.layout.room_free_flower_layout, parent, true);
        bindViews();
        return rootView;
    }

    /**
     * Zeroes the count and the arc. A live room restarts the countdown from zero; otherwise the
     * counter and bundle are hidden and only the plain flower stays.
     */
    public void reset() {
        flowerCount2 = 0;
        arcView.reset();
        if (isLiveActive()) {
            arcView.setVisibility(View.VISIBLE);
            countText.setText("" + flowerCount2);
            startCountdown(intervalMs);
        } else {
            arcView.setVisibility(View.GONE);
            countText.setText("");
            countText.setVisibility(View.GONE);
            bundleImage.setVisibility(View.GONE);
            bundleImage.clearAnimation();
            flowerLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setBackgroundVisibility(int visibility) {
        // VISIBLE gives a brighter arc and GONE a dimmer one; INVISIBLE keeps the current color,
        // while the background still takes the given visibility.
        if (visibility == View.VISIBLE) {
            arcView.setPaintColor(appContext.getResources().getColor(R.color.fourtyFivePercentWhite));
        } else if (visibility == View.GONE) {
            arcView.setPaintColor(appContext.getResources().getColor(R.color.twentyFivePercentWhite));
        }
        backgroundView.setVisibility(visibility);
    }

    public void setup(int giftId, int intervalSeconds, String title) {
        this.giftId = giftId;
        this.giftTitle = title;
        // Zero means the default of 60 seconds; any other value is converted from seconds, for
        // example 30 gives 30000.
        if (intervalSeconds == 0)
            intervalMs = 60000;
        else
            intervalMs = intervalSeconds * 1000;
        // Resets the visuals but starts no countdown; reset or a successful send does that.
        countText.setText("0");
        countText.setVisibility(View.GONE);
        bundleImage.setVisibility(View.GONE);
        bundleImage.clearAnimation();
        flowerLayout.setVisibility(View.VISIBLE);
        // An empty title falls back to the default waiting hint.
        if (TextUtils.isEmpty(title)) {
            flowerCount = "鲜花正在增长，请耐心等待！";
        } else {
            flowerCount = title;
        }
    }

    @Override
    public void release() {
        arcView.stop();
    }

    @Override
    public void clear() {

    }
}
