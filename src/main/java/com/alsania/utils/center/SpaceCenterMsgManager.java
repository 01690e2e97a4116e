/*
 * Drives the room's grab-C-position feature for an AudioShowActivity from one JSON message. init
 * parses the message into a RobCenterInfo, looks up the center image and the SpaceCenterBgView,
 * and setupViews picks what to show by type. Type 3 slides the background view in from the right
 * edge: its start callback binds the content, its end callback starts the countdown, and the
 * countdown's finish slides the view back out. Clicks on the image or the background open a
 * full-screen dialog holding an X5WebView, whose showself links become a gift-pack event, a room
 * jump or a dismissal. One shared instance holds all these references until release clears them.
 */
package com.alsania.utils.center;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RobCenterInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ResourceConstants;
import com.alsania.show.event.ActionEvent;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.PushStreamActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SpaceCenterMsgManager {
    private RobCenterInfo robCenterInfo;
    private AudioShowActivity activity;
    private ImageView centerImage;
    /**
     * Raw message, kept so the run page URL can carry it as the encoded alertData parameter.
     */
    private JSONObject object;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private SpaceCenterBgView bgView;
    private Dialog dialog;
    private X5WebView webView;
    private RelativeLayout lyoutContent;
    /**
     * One process-wide instance holds the activity and its views; release is the call that drops
     * them.
     */
    @SuppressLint("StaticFieldLeak")
    private static SpaceCenterMsgManager msgManager;

    public SpaceCenterMsgManager() {
    }

    /**
     * Creates the shared instance on first use and returns that same instance afterwards.
     */
    public static SpaceCenterMsgManager getInstance() {
        if (msgManager == null) {
            synchronized (SpaceCenterMsgManager.class) {
                msgManager = new SpaceCenterMsgManager();
            }
        }
        return msgManager;
    }

    /**
     * Receives the content view's timer events. When the countdown ends, the background view
     * slides out; ticks need no work here.
     */
    private final SpaceCenterContentView.CountDownListener contentListener = new SpaceCenterContentView.CountDownListener() {
        @Override
        public void onFinish4() {
            hideBgView();
        }

        @Override
        public void onTick4(long millisUntilFinished) {
        }
    };

    /**
     * 开始
     */
    public void init(AudioShowActivity act, JSONObject obj) {
        // Runs before the other methods, which read the activity, the message and the views set
        // here. trackEvent, for example, calls activity.getRoomId.
        this.activity = act;
        this.object = obj;
        robCenterInfo = RobCenterInfo.parseFromJson(obj);
        centerImage = (ImageView) activity.findViewById(R.id.room_rob_center_img);
        bgView = (SpaceCenterBgView) activity.findViewById(R.id.space_center_bg_view);
        setupViews();
    }

    /**
     * 释放
     */
    public void release() {
        // bgView is nulled so that later animator callbacks, which check it, skip their work. The
        // dismissed dialog clears its own fields through its dismiss listener.
        if (bgView != null) {
            bgView.hide();
            bgView = null;
        }

        // Only a running animator is cancelled and stripped of listeners. Because bgView is
        // already null, the show animator's end callback fired by cancel skips reset.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
            showAnimator.removeAllListeners();
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
            hideAnimator.removeAllListeners();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
        robCenterInfo = null;
        centerImage = null;
        activity = null;
    }

    public void hideCenterImage() {
        if (centerImage != null) {
            centerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the background first stops and discards the content timer. When cancelling a running
     * show animator then fires its end callback, reset finds no timer and starts nothing.
     */
    public void cancelAnimations() {
        if (bgView != null) {
            bgView.hide();
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
            showAnimator.removeAllListeners();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
            hideAnimator.removeAllListeners();
        }
    }

    /**
     * Type 1 shows the grab image, 2 hides it, and 3 starts the slide-in and reloads an open
     * dialog with the new message. Other types change no visibility but still get the click
     * listeners.
     */
    public void setupViews() {
        if (robCenterInfo != null) {
            int type = robCenterInfo.getType();
            switch (type) {
                case 1:
                    centerImage.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    centerImage.setVisibility(View.GONE);
                    break;
                case 3:
                    show();
                    refreshDialogUrl();
                    break;
            }

            if (centerImage != null) {
                centerImage.setOnClickListener(this::onGrabClick);
            }
            if (bgView != null) {
                bgView.setOnClickListener(this::onCPositionClick);
            }
        }
    }

    public void show() {
        showBgView();
    }


    private void onCPositionClick(View v) {
        String url;
        trackEvent("Track", "CPositionPage", 0);
        url = ResourceConstants.getCPositionRunUrl();
        // A base with no query gets ?, and one that already has a query gets &, before activity
        // and alertData are appended.
        url += url.contains("?") ? "&" : "?";
        url += "activity=" + Utils.getActivityParam(activity)
                + "&alertData=" + URLEncoder.encode(object.toString());
        DebugLog.logError("SpaceCenterMsgManager === 展示C位内容---", url);
        showDialog(url);
    }

    /**
     * Builds the dialog and web view on first use, then reuses them by loading the new URL until
     * dismissal. The dismiss listener blanks the page and nulls dialog, webView and lyoutContent,
     * so the next call rebuilds them.
     */
    private void showDialog(String url) {
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.grey_dialog);
            View x5WebView = LayoutInflater.from(activity).inflate(R.layout.dialog_room_h5, null);
            webView = (X5WebView) x5WebView.findViewById(R.id.wv_show_poster_show);
            lyoutContent = (RelativeLayout) x5WebView.findViewById(R.id.rl_show_poster_show);
            webView.loadUrl(url);
            // The transparent page background, together with dim amount 0 below, leaves the room
            // visible behind the page.
            webView.getView().setBackgroundColor(0);
            //设置背景色透明
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of proceeding.
                    handler.cancel();

                }

                //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {

                        // Links in the showself scheme are handled in the app; any other URL loads
                        // in the same web view.
                        if (url.startsWith("showself")) {
                            // pullupgift closes the dialog, posts an event asking for the pack
                            // dialog and consumes the URL.
                            if (url.startsWith("showself://pullupgift")) {
                                trackEvent("Room", "CPositionGrab", 0);
                                dialog.dismiss();
                                EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SHOW_PACK_DIALOG, new ActionEvent.ActionParams()));
                                return true;
                            }
                            if (url.startsWith("showself://liveshow")) {
                                Intent intent = SchemeIntentFactory.buildIntent(url, activity);
                                assert intent != null;
                                int roomId = intent.getIntExtra("roomid", 0);
                                // A link to the current room only shows a toast and leaves the
                                // dialog open.
                                if (roomId == activity.getRoomId()) {
                                    Utils.showToast("你已在此房间!");
                                    return true;
                                }
                                // Tracked before release, because trackEvent reads the activity
                                // that release clears.
                                trackEvent("Room", "CPositionCircuSee", roomId);
                                // Locals keep the activity and the image, because release nulls
                                // both fields and dismisses the dialog.
                                AudioShowActivity activity = SpaceCenterMsgManager.this.activity;
                                ImageView centerImage = SpaceCenterMsgManager.this.centerImage;
                                release();
                                centerImage.setVisibility(View.GONE);
                                // Flagged intents go to the pull-stream launcher unless the
                                // current activity is a PushStreamActivity; all others are started
                                // directly.
                                if (intent.getBooleanExtra("isToAudioShowActivity", false)
                                        && !(activity instanceof PushStreamActivity)) {
                                    ActivityLauncher.openPullStreamFromIntent(activity, intent);
                                } else {
                                    ComponentName componentName = intent.getComponent();
                                    if (componentName != null
                                            && HtmlDisplayActivity.class.getName().equals(componentName.getClassName())) {
                                        String pageUrl = intent.getStringExtra("url");
                                        // Adds the user's uid as a new query or as an extra
                                        // parameter, depending on whether the page URL already has
                                        // a query.
                                        if (pageUrl.contains("?")) {
                                            pageUrl += "&uid=" + activity.userLevelInfo.getUid();
                                        } else {
                                            pageUrl += "?uid=" + activity.userLevelInfo.getUid();
                                        }
                                        intent.putExtra("url", pageUrl);
                                    }
                                    activity.startActivity(intent);
                                }
                            } else {
                                // Any other showself link just closes the dialog.
                                dialog.dismiss();
                                return true;
                            }
                        } else {
                            view.loadUrl(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after loading a plain URL, after a room jump, or after a caught
                    // exception.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            dialog.setContentView(x5WebView);
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow().setDimAmount(0);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Touching outside dismisses the dialog, which runs the cleanup listener below.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Blanking the page stops the loaded content before the view is detached and
                    // its reference dropped.
                    webView.loadUrl("about:blank");
                    SpaceCenterMsgManager.this.dialog = null;
                    lyoutContent.removeView(webView);
                    webView.removeAllViews();
                    webView = null;
                    lyoutContent = null;
                }
            });

        } else {
            webView.loadUrl(url);
        }
        dialog.show();
    }

    /**
     * Every event is a click on page CPosition carrying the target room id (0 when there is none)
     * and the current room id. The activity must therefore still be set.
     */
    private void trackEvent(String category, String action, int toRoomId) {
        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory(category)
                        .withPage("CPosition")
                        .withAction(action)
                        .withType(EventType.Click)
                        .withParam("toroomId", toRoomId)
                        .withParam("roomId", activity.getRoomId())
                        .build()
        );
    }

    private void onGrabClick(View v) {
        trackEvent("Room", "CPositionButton", 0);
        String url = ResourceConstants.getCPositionRuleUrl();
        DebugLog.logError("SpaceCenterMsgManager === 抢C位---", url);
        showDialog(url);
    }

    /**
     * 刷新
     */
    private void refreshDialogUrl() {
        // Only an open dialog is reloaded. The URL is built exactly as in onCPositionClick, with
        // the latest message as alertData.
        if (dialog != null && dialog.isShowing()) {
            String url = ResourceConstants.getCPositionRunUrl();
            url += url.contains("?") ? "&" : "?";
            url += "activity=" + Utils.getActivityParam(activity)
                    + "&alertData=" + URLEncoder.encode(object.toString());
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    private void showBgView() {
        // Resetting first stops any old countdown and pending slide, so the view restarts from a
        // clean state.
        cancelAnimations();

        // Slides from one screen width to 0 over 700 ms. On a 1080 px screen, translationX goes
        // from 1080 to 0, bringing the view in from the right edge.
        this.showAnimator = ObjectAnimator.ofFloat(bgView, "translationX", new float[]{DensityUtils.getScreenWidth(activity), 0});
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.showAnimator.setDuration(700);
        this.showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                DebugLog.logError("SpaceCenterMsgManager", "init---onAnimationStart 111111111111111111111");
                if (bgView != null) {
                    // Content is bound as the slide starts, so the view is already filled while it
                    // moves.
                    bgView.show(robCenterInfo, contentListener);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (bgView != null) {
                    // The countdown starts only once the view is in place.
                    bgView.reset();
                }
                // Listeners are removed after the first end, so a later cancel of this animator
                // triggers no reset.
                showAnimator.cancel();
                showAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        this.showAnimator.start();
    }

    private void hideBgView() {
        if (bgView != null) {
            // Mirrors the slide-in, from 0 to screen width. Visibility is left unchanged, so the
            // view stays laid out off to the right.
            hideAnimator = ObjectAnimator.ofFloat(bgView, "translationX", 0, DensityUtils.getScreenWidth(activity));
            hideAnimator.setDuration(700);
            hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    DebugLog.logError("SpaceCenterMsgManager", "animator.onAnimationEnd  22222222222222222222");
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    DebugLog.logError("SpaceCenterMsgManager", "animator.onAnimationCancel");
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            hideAnimator.start();
        }
    }
}
