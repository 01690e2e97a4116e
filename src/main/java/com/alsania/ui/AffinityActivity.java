/*
 * Shows a two-tab closeness list for a user. uid, flag and picUrl come from the intent extras. The
 * flag, from 0 to 3, chooses the tab labels and the page title: 0 and 1 use the "my list" texts,
 * while 2 and 3 use the other-user texts. Each real tab switch slides a shared indicator, recolors
 * the labels and replaces the hosted AffinityFragment. For flag 2, a closeness request is sent
 * through a Handler whose messages are routed into refresh, which keeps the returned bean for the
 * rank screen. onCreate must read the extras before calling init, because init depends on flag and
 * targetUid.
 */
package com.alsania.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alsania.army.AffinityFragment;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AffinityBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class AffinityActivity extends BaseActivity {

    /**
     * Used to swap the AffinityFragment inside the container, both in init and after each tab
     * switch.
     */
    private FragmentManager fragmentManager;

    private Context appContext;

    private Button backButton;
    private ImageView explainView;
    private TextView titleView;

    private TextView fansTab;
    private TextView anchorsTab;

    /**
     * One listener is shared by the back button, the explanation icon and the rank button, which
     * it tells apart by view id.
     */
    private AffinityNavClickListener navListener;
    private AffinityTabClickListener tabListener;

    private View fansIndicator;
    private View anchorsIndicator;
    private View moveIndicator;

    private Button rankButton;

    private String[] tabTitles;
    /**
     * 0 means the first tab and 1 the second. It is passed to the fragment and sent as "type" to
     * the rank screen.
     */
    private int tabIndex;
    private AffinityFragment contentFragment;

    // 对方id
    private int targetUid;
    //对方头像
    private String picUrl;

    /**
     * Stays null until a successful closeness reply, and until then the rank screen is opened
     * without rank or level extras.
     */
    private AffinityBean closenessBean;

    private UserInfo currentUser;

    /**
     * Prevents a second closeness request while one is in flight. refresh clears it when the reply
     * arrives.
     */
    private boolean requesting;

    // 亲密榜flag
    private int flag;

    /**
     * Reference to this activity, used by requestCloseness and by the listeners to start screens
     * and unregister.
     */
    private AffinityActivity activity;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                refresh(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    /**
     * A call made while a request is pending is dropped.
     */
    private void requestCloseness() {
        if (!requesting) {
            requesting = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("uid", currentUser.getUid());
            map.put("targetUid", targetUid);
            ServiceTask task = new ServiceTask(20030, map);
            // Passing the handler makes the reply arrive as a message that handleMessage forwards
            // into refresh.
            activity.addTask(task, appContext, handler);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void init() {
        activity = this;
        appContext = getApplicationContext();
        fragmentManager = getSupportFragmentManager();
        currentUser = PrefsHelper.loadLoginUser(appContext);

        backButton = (Button) findViewById(R.id.btn_left);
        backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);

        explainView = (ImageView) findViewById(R.id.iv_right_explain);
        rankButton = (Button) findViewById(R.id.btn_look_rank);

        String[] fansNames = new String[]{getResources().getString(R.string.affinity_fans_to_me),
                getResources().getString(R.string.affinity_i_to_anchor)};

        String[] fansNames2 = new String[]{getResources().getString(R.string.affinity_fans_to_she),
                getResources().getString(R.string.affinity_she_to_anchor)};

        // The flag must be 0 to 3, since any other value leaves tabTitles null before it is
        // indexed below.
        switch (flag) {
            case 0:
                tabIndex = 0;
                tabTitles = fansNames;
                break;
            case 1:
                tabIndex = 1;
                tabTitles = fansNames;
                break;
            case 2:
                tabIndex = 0;
                tabTitles = fansNames2;
                break;
            case 3:
                tabIndex = 1;
                tabTitles = fansNames2;
                break;
        }

        titleView = (TextView) findViewById(R.id.tv_affinity_title);
        switch (flag) {
            case 0:
            case 1:
                titleView.setText("我的亲密榜");
                break;
            case 2:
            case 3:
                titleView.setText("Ta的亲密榜");
                break;
        }
        fansTab = (TextView) findViewById(R.id.tv_fans);
        anchorsTab = (TextView) findViewById(R.id.tv_anchors);

        fansIndicator = findViewById(R.id.tab_indicator_fans);
        anchorsIndicator = findViewById(R.id.tab_indicator_anchors);
        moveIndicator = findViewById(R.id.tab_indicator_move);

        fansTab.setText(tabTitles[0]);
        anchorsTab.setText(tabTitles[1]);

        tabListener = new AffinityTabClickListener();
        fansTab.setOnClickListener(tabListener);
        anchorsTab.setOnClickListener(tabListener);

        navListener = new AffinityNavClickListener();
        backButton.setOnClickListener(navListener);
        explainView.setOnClickListener(navListener);
        rankButton.setOnClickListener(navListener);

        // Only flag 2 fetches closeness data, so for every other flag the rank screen is opened
        // without rank or level extras.
        if (flag == 2) {
            requestCloseness();
        }

        // Whatever index the flag switch chose, this reset means the screen always opens on the
        // first tab with a fragment for tab 0.
        tabIndex = 0;
        contentFragment = AffinityFragment.newInstance(tabIndex, targetUid, picUrl);
        fragmentManager.beginTransaction().replace(R.id.fl_affinity_container, contentFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affinity);
        Bundle bundle = getIntent().getExtras();
        targetUid = bundle.getInt("uid");
        flag = bundle.getInt("flag");
        picUrl = bundle.getString("picUrl");
        init();
    }

    @Override
    public void refresh(Object... params) {
        // Unregistering comes first, so it happens even when the map is null.
        RequestCenter.unregisterUi(activity);
        int taskId = (Integer) params[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) params[1];
        if (hashMap != null) {
            int statusCode = (Integer) hashMap.get(ApiPaths.statusCodeKey);
            String message = (String) hashMap.get(ApiPaths.messageKey);
            if (taskId == 20030) {
                requesting = false;
                // Success is judged by equality with ApiPaths.lastStatus. A missing bean keeps any
                // previous one, and a failure shows the server message.
                if (ApiPaths.lastStatus == statusCode) {
                    AffinityBean bean = (AffinityBean) hashMap.get("closeness");
                    if (bean != null) {
                        closenessBean = bean;
                    }
                } else {
                    Utils.showToast(appContext, message);
                }
            }
        }
    }

    class AffinityNavClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Rapid repeat taps are dropped before any navigation.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.btn_look_rank:
                    intent = new Intent(activity, AffinityRankActivity.class);
                    intent.putExtra("uid", targetUid);
                    intent.putExtra("type", tabIndex);
                    // The rank screen's title follows the tab currently selected.
                    if (tabIndex == 0) {
                        intent.putExtra("title", tabTitles[0]);
                    } else if (tabIndex == 1) {
                        intent.putExtra("title", tabTitles[1]);
                    }
                    if (closenessBean != null) {
                        intent.putExtra("rank", closenessBean.getRank());
                        intent.putExtra("level", closenessBean.getCurrentLevel());
                    }
                    intent.putExtra("flag", flag);
                    startActivity(intent);
                    break;
                case R.id.iv_right_explain:
                    intent = new Intent(getApplicationContext(), HtmlDisplayActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.affinity_detail_explain));
                    intent.putExtra("url", "https://www.liveroom.example/activity/intimacyapp.html");
                    startActivity(intent);
                    break;
            }
        }
    }

    class AffinityTabClickListener implements View.OnClickListener {


        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_anchors:
                    // A visible target indicator means this tab is already selected, so the click
                    // returns without replacing the fragment.
                    if (!anchorsIndicator.isShown()) {
                        fansIndicator.setVisibility(View.GONE);

                        int[] fansLocation = new int[2];
                        // The move amount is the window x of the target indicator minus the window
                        // x of the moving indicator. For example, target 600 and mover 100 animate
                        // translationX from 0 to 500.
                        anchorsIndicator.getLocationInWindow(fansLocation);
                        int next = fansLocation[0];
                        moveIndicator.getLocationInWindow(fansLocation);
                        int start = fansLocation[0];
                        ObjectAnimator anim = ObjectAnimator.ofFloat(moveIndicator, "translationX",
                                0, next - start);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(
                                    ValueAnimator valueAnimator) {
                                moveIndicator.setTranslationX((float) valueAnimator.getAnimatedValue());
                            }
                        });
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The fixed indicator appears only when the slide finishes. During
                                // the 200 ms only the moving indicator is visible.
                                anchorsIndicator.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                        });
                        anim.setDuration(200);
                        anim.start();
                        fansTab.setTextColor(Color.parseColor("#505050"));
                        anchorsTab.setTextColor(Color.parseColor("#e22f5a"));
                    } else {
                        return;
                    }
                    tabIndex = 1;
                    break;
                case R.id.tv_fans:
                    if (!fansIndicator.isShown()) {
                        anchorsIndicator.setVisibility(View.GONE);
                        int[] anchorsLocation = new int[2];
                        // The return trip measures fansTab rather than its indicator. With fansTab
                        // at 100 and the mover at 600, translationX runs from 500 back to 0.
                        fansTab.getLocationInWindow(anchorsLocation);
                        int next = anchorsLocation[0];
                        moveIndicator.getLocationInWindow(anchorsLocation);
                        int start = anchorsLocation[0];
                        ValueAnimator anim = ObjectAnimator.ofFloat(moveIndicator,
                                "translationX", start - next, 0);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(
                                    ValueAnimator valueAnimator) {
                                moveIndicator.setTranslationX((float) valueAnimator.getAnimatedValue());
                            }
                        });
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fansIndicator.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                        });
                        anim.setDuration(200);
                        anim.start();
                        fansTab.setTextColor(Color.parseColor("#e22f5a"));
                        anchorsTab.setTextColor(Color.parseColor("#505050"));
                    } else {
                        return;
                    }
                    tabIndex = 0;
                    break;
                default:
                    return;
            }
            // A fresh fragment is created for the new tab index, replacing the previous one, and
            // only after a real switch.
            contentFragment = AffinityFragment.newInstance(tabIndex, targetUid, picUrl);
            fragmentManager.beginTransaction().replace(R.id.fl_affinity_container, contentFragment).commit();
        }
    }

}
