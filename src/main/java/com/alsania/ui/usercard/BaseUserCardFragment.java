/*
 * Provides the shared base for user card screens. onCreate reads the card's user id and tab flags
 * from the arguments, loads the logged-in user from preferences, and may restore a saved
 * UserPageInfo. A subclass then calls initViews4 after its layout exists; this binds the header
 * and title bar views and wires clicks and scrolling. Every scroll event runs updateTitleBar,
 * which compares window positions of the header and title to cross-fade the white and red
 * navigation icons and the bar background, and then calls the onScrolled hook. Handler messages go
 * to the abstract onMessage until onDestroy clears the handler, and loadClothes fetches the outfit
 * image for the shown id.
 */
package com.alsania.ui.usercard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.army.SettingFragment;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.image.ImageLoader2;
import com.alsania.net.ApiPaths;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.domain.ClothesUrlParser;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.FriendActivity;
import com.alsania.ui.R;
import com.alsania.ui.notificationbox.VisitorNotificationActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.ScrollListenerView;

import java.util.HashMap;

public abstract class BaseUserCardFragment extends BaseFragment {

    /**
     * Both are set in onCreate; appContext is the application context, not the activity.
     */
    public BaseActivity hostActivity;
    public Context appContext;


    /**
     * Used only in initViews4, where 250dp is taken off the screen width to cap the nickname
     * width.
     */
    private float scrollThresholdDp = 250;
    /**
     * Holds the "id" argument. It is compared with the logged-in user's id to choose self-view
     * behaviour, and it is passed as the user id to the follow, fans and visitor screens and to
     * the clothes request.
     */
    public int formatCount;
    public int tabIndex;
    /**
     * Read from the "isTab" argument, default false. When true, the left nav icon shows settings
     * instead of back, and it opens settings for one's own card.
     */
    public boolean isTab;
    public int screenWidth;
    /**
     * Zero picks white or gray title colors in updateTitleBar; any other value keeps the orange
     * title color in every state.
     */
    public int userSex;

    /**
     * Restored from saved state in onCreate when present; the copy-id button does nothing while
     * this is null.
     */
    public UserPageInfo pageInfo;
    public UserInfo currentUser;


    public RelativeLayout titleBar;
    public TextView titleText;
    public View statusBarView;
    public ImageView navLeftIcon;
    public ImageView navLeftRedIcon;
    public ImageView navRightIcon;
    public ImageView navRightRedIcon;

    public ScrollListenerView scrollView;

    public RelativeLayout headView;
    public ImageView avatarIcon;
    public TextView nicknameText;
    public ImageView vipIcon;
    public ImageView sexIcon;
    public TextView userIdText;
    public TextView copyUidView;

    public LinearLayout followLayout;
    public TextView followNumberText;
    public LinearLayout fansLayout;
    public TextView fansNumberText;
    public LinearLayout supportLayout;
    public TextView supportNumberText;

    public TextView shuoshuoText;

    public ImageView clothIcon;
    public LinearLayout stateLayout;
    public ImageView stateIcon;
    public TextView stateText;


    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls the field, so a message already being delivered during teardown
            // stops here instead of reaching the subclass.
            if (messageHandler == null) return;
            switch (msg.what) {
                default:
                    break;
            }

            // The subclass receives the values in the fixed order what, obj, arg1; arg2 is not
            // forwarded.
            onMessage(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Subclasses get handler messages here as varargs: what, obj and arg1, in that order.
     */
    public abstract void onMessage(Object... params);

    /**
     * Up to 9999, numbers print as they are. Below 100000 they are shown in units of ten thousand
     * with one decimal: 12345 gives 12.345, rounded to 12, divided by 10, so "1.2万"; 99999 rounds
     * up to "10.0万". Larger values are truncated by integer division, so 250000 gives "25万". From
     * 99999999 up, the text is always "1亿".
     */
    public String formatNumber(int n) {
        if (n <= 9999)
            return n + "";
        else if (n < 100000)
                return Math.round(n / 10000f * 10) / 10f + "万";
        else if (n >= 99999999)
            return 1 + "亿";
        else
            return (n / 10000) + "万";
    }

    /**
     * mutate gives this view its own drawable state, so the alpha change does not spread to other
     * views that share the same background drawable. The view must have a background.
     */
    public void setViewAlpha(View v, int alpha) {
        v.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * Empty hook that ScrollListener calls after the title bar update, so subclasses can react to
     * the new scroll offset y.
     */
    public void onScrolled(ScrollListenerView scrollView, int y) {
    };

    /**
     * Reads the window y positions of the nickname, header, title bar and title text into one
     * reused array. Two distances are derived from them: one drives the title color and the other
     * drives the icon and bar fades.
     */
    public void updateTitleBar(boolean enableScrollBar) {
        int i[] = new int[2];
        int nicknamefromY, userheadImgfromY, titlebarfromY, navtitlefromY;
        nicknameText.getLocationInWindow(i);
        nicknamefromY = i[1];
        headView.getLocationInWindow(i);
        userheadImgfromY = i[1];
        titleBar.getLocationInWindow(i);
        titlebarfromY = i[1];
        titleText.getLocationInWindow(i);
        navtitlefromY = i[1];
        // While the header's top is still below the window top, the status bar is set as an
        // overlay; once it reaches or passes the top, it is set solid.
        if (userheadImgfromY > 0) {
            StatusBarUtils.setStatusBarOverlay(hostActivity, this.statusBarView, R.color.transparent, false);
        } else {
            StatusBarUtils.setStatusBarSolid(hostActivity, this.statusBarView, R.color.transparent, false);
        }
        // With false, only the status bar mode is updated, and colors and alphas keep their last
        // values.
        if (!enableScrollBar) return;
        // Gap between the nickname and the title text; the title text fades in as the nickname
        // scrolls up toward it.
        int distance = nicknamefromY - navtitlefromY;
        if (distance >= DensityUtils.dip2px(appContext, 55)) { // 隐藏的导航条完全回去了
            if (userSex == 0) {
                titleText.setTextColor(Color.argb(255, 255, 255, 255));
            } else {
                titleText.setTextColor(Color.argb(255, 255, 187, 68));
            }
        } else if (distance < DensityUtils.dip2px(appContext, 55) && distance > DensityUtils.dip2px(appContext, 10)) {
            // Alpha grows as the gap shrinks. At density 1, a gap of 32px gives (1 - (32 - 10) /
            // 55) * 255 = 0.6 * 255 = 153.
            int alpha = (int) ((1 - (float) (distance - DensityUtils.dip2px(appContext, 10)) / (DensityUtils.dip2px(hostActivity, 55))) * 255);
            if (userSex != 0) {
                titleText.setTextColor(Color.argb(alpha, 255, 187, 68));
            } else {
                titleText.setTextColor(Color.argb(alpha, 64, 64, 64));
            }
        } else if (distance <= DensityUtils.dip2px(appContext, 10)) { // 完全没回去
            if (userSex == 0) {
                titleText.setTextColor(Color.argb(255, 64, 64, 64));
            } else {
                titleText.setTextColor(Color.argb(255, 255, 187, 68));
            }
        }
        // Second distance: the header top relative to the title bar top, which cross-fades the
        // icon pairs and the bar background.
        distance = userheadImgfromY - titlebarfromY;
        if (distance > DensityUtils.dip2px(appContext,40)) { // 隐藏的导航条完全回去了
            setViewAlpha(navLeftIcon, 255);
            setViewAlpha(navRightIcon, 255);
            setViewAlpha(navLeftRedIcon, 0);
            setViewAlpha(navRightRedIcon, 0);
            setViewAlpha(titleBar, 0);
        } else if (distance < DensityUtils.dip2px(appContext,40) && distance > 0) {
            // Fraction of the 40dp fade range still left. At density 1, a 20px gap gives 0.5, so
            // the white icons get 127 and the red icons and bar also get 127.
            float alpha = (float) distance / (DensityUtils.dip2px(hostActivity,40));
            setViewAlpha(navLeftIcon, (int) (255 * alpha));
            setViewAlpha(navRightIcon, (int) (255 * alpha));
            setViewAlpha(navLeftRedIcon, (int) (255 * (1 - alpha)));
            setViewAlpha(navRightRedIcon, (int) (255 * (1 - alpha)));
            setViewAlpha(titleBar, (int) (255 * (1 - alpha)));
        } else if (distance <= 0) { // 完全没回去
            setViewAlpha(navLeftIcon, 0);
            setViewAlpha(navRightIcon, 0);
            setViewAlpha(navLeftRedIcon, 255);
            setViewAlpha(navRightRedIcon, 255);
            setViewAlpha(titleBar, 255);
        }
    }

    /**
     * Must run after the fragment's view exists, because every lookup goes through findView; it
     * also registers the shared click and scroll listeners.
     */
    public void initViews4() {
        titleBar = (RelativeLayout) findView(R.id.rl_titlebar);

        navLeftIcon = (ImageView) findView(R.id.iv_nav_left);
        navLeftRedIcon = (ImageView) findView(R.id.iv_nav_left_red);
        titleText = (TextView) findView(R.id.tv_nav_title);
        navRightIcon = (ImageView) findView(R.id.iv_nav_right);
        navRightRedIcon = (ImageView) findView(R.id.iv_nav_right_red);
        statusBarView = findView(R.id.status_bar);
        scrollView = (ScrollListenerView) findView(R.id.nsv_user_card);
        headView = (RelativeLayout) findView(R.id.rl_usercard_head_view);
        avatarIcon = (ImageView) findView(R.id.iv_avator_icon);
        nicknameText = (TextView) findView(R.id.tv_user_nickname);
        vipIcon = (ImageView) findView(R.id.iv_card_header_vip);
        sexIcon = (ImageView) findView(R.id.iv_user_sex);
        userIdText = (TextView) findView(R.id.tv_user_id);
        copyUidView = (TextView) findView(R.id.tv_copy_uid);

        followLayout = (LinearLayout) findView(R.id.ll_card_header_follow);
        followNumberText = (TextView) findView(R.id.tv_card_header_follow_number);
        fansLayout = (LinearLayout) findView(R.id.ll_card_header_fans);
        fansNumberText = (TextView) findView(R.id.tv_card_header_fans_number);
        supportLayout = (LinearLayout) findView(R.id.ll_card_header_support);
        supportNumberText = (TextView) findView(R.id.tv_card_header_support_number);

        shuoshuoText = (TextView) findView(R.id.tv_user_card_shuoshuo);

        clothIcon = (ImageView) findView(R.id.iv_user_cloth);
        stateLayout = (LinearLayout) findView(R.id.rl_user_card_state);
        stateIcon = (ImageView) findView(R.id.iv_user_card_state);
        stateText = (TextView) findView(R.id.tv_user_card_state);

        titleBar.setOnClickListener(clickListener);
        navLeftIcon.setOnClickListener(clickListener);
        navLeftRedIcon.setOnClickListener(clickListener);
        copyUidView.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);
        fansLayout.setOnClickListener(clickListener);
        supportLayout.setOnClickListener(clickListener);

        scrollView.setScrollViewListener(new ScrollListener());

        // The same two views serve as settings buttons on a tab and as back buttons elsewhere; the
        // click handler repeats the isTab check.
        if (isTab) {
            navLeftIcon.setBackgroundResource(R.drawable.user_card_navi_setting_white);
            navLeftRedIcon.setBackgroundResource(R.drawable.user_card_navi_setting_red);
        } else {
            navLeftIcon.setBackgroundResource(R.drawable.naviback_imageitem_image_white);
            navLeftRedIcon.setBackgroundResource(R.drawable.naviback_imageitem_image_red);
        }

        int maxTitleWidth = screenWidth - DensityUtils.dp2px(scrollThresholdDp);
        nicknameText.setMaxWidth(maxTitleWidth);
        // The title bar height is the titlebar_high dimension plus the status bar height. The
        // header gets the same top margin so that it starts directly under the bar.
        int topMargin = (int) (getResources().getDimension(R.dimen.titlebar_high) + StatusBarUtils.getStatusBarHeight());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.height = topMargin;
        titleBar.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) headView.getLayoutParams();
        params2.topMargin = topMargin;
        headView.setLayoutParams(params2);

        // Selecting the title lets a TextView set to marquee ellipsizing keep scrolling.
        titleText.setSelected(true);

    }

    /**
     * For each scroll change, the title bar is recomputed with fades enabled first, and then the
     * subclass hook receives the new y.
     */
    public class ScrollListener implements ScrollListenerView.OnScrollChangedListener {
        @Override
        public void onScrollChanged2(ScrollListenerView scrollView, int x, int y, int oldx, int oldy) {
            updateTitleBar(true);
            BaseUserCardFragment.this.onScrolled(scrollView, y);
        }
    }


    /**
     * One handler for the title bar, both left icons, the copy button and the three counter
     * layouts; the title bar's id has no case, so its clicks fall through to default.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            boolean isMe = false;
            switch (v.getId()) {
                case R.id.iv_nav_left:
                case R.id.iv_nav_left_red:
                    // Settings opens only when the card shows the logged-in user inside a tab;
                    // otherwise the left icon finishes the host activity. Settings is started from
                    // the host activity with code 555, so the result goes to the activity's
                    // onActivityResult.
                    if (formatCount == currentUser.getUserId() && isTab) {
                        Intent intentSet = new Intent();
                        intentSet.setClass(appContext, FragmentContainerActivity.class);
                        intentSet.putExtra("className", SettingFragment.class.getName());
                        hostActivity.startActivityForResult(intentSet, 555);
                    } else {
                        hostActivity.finish();
                    }
                    break;
                case R.id.tv_copy_uid:
                    if (pageInfo == null) return;
                    // Copies getRefereeShowid as plain text, not formatCount.
                    ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", pageInfo.getRefereeShowid() + ""));
                    Utils.toast("星河ID已复制到剪切板中");
                    break;
                case R.id.ll_card_header_follow:
                    Tracker.getInstance().track(EventBuilder
                            .create()
                            .withCategory("Following")
                            .withPage("UserHome")
                            .withAction("Follow")
                            .withType(EventType.Click)
                            .withParam("uid", formatCount)
                            .build()
                    );
                    // Follow and fans both open FriendActivity for formatCount and differ only in
                    // tab 1 or 2. isMe is true when formatCount equals the logged-in id. The
                    // fragment starts it with code 666, so the result comes back to this
                    // fragment's onActivityResult.
                    intent = new Intent(getActivity().getBaseContext(), FriendActivity.class);
                    intent.putExtra("fuid", formatCount);
                    intent.putExtra("tab", 1);
                    if (formatCount == currentUser.getUserId())
                        isMe = true;
                    intent.putExtra("isMe", isMe);
                    startActivityForResult(intent, 666);
                    break;
                case R.id.ll_card_header_fans:
                    Tracker.getInstance().track(EventBuilder
                            .create()
                            .withCategory("Me")
                            .withPage("Fans")
                            .withAction("FansList")
                            .withType(EventType.View)
                            .build()
                    );
                    intent = new Intent(getActivity().getBaseContext(), FriendActivity.class);
                    intent.putExtra("fuid", formatCount);
                    intent.putExtra("tab", 2);
                    if (formatCount == currentUser.getUserId())
                        isMe = true;
                    intent.putExtra("isMe", isMe);
                    startActivityForResult(intent, 666);
                    break;
                case R.id.ll_card_header_support:
                    // The visitor list opens for formatCount with currentType 1, and no result is
                    // expected.
                    intent = new Intent();
                    intent.setClass(getActivity().getBaseContext(), VisitorNotificationActivity.class);
                    intent.putExtra("id", formatCount);
                    intent.putExtra("currentType", 1);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    public void loadClothes() {
        // Skipped once the activity is gone or finishing, because the request is built with the
        // activity as its context.
        if (getActivity() == null || getActivity().isFinishing()) return;
        RequestParams params = new RequestParams();
        // The path template takes formatCount as its format argument before it is signed.
        String url = HttpRequest.sign(String.format(ApiPaths.currentClothesPath, formatCount), 1);
        ClothesUrlParser parser = new ClothesUrlParser();
        HttpRequest request = new HttpRequest(url, params, parser, getActivity());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object responseObj) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) responseObj;
                // Only status 0 changes the image. A non-empty URL loads into clothIcon and an
                // empty one clears it; a null map or any other status leaves the icon as it was.
                if (hashMap != null && ((int) hashMap.get(ApiPaths.statusCodeKey) == 0)) {
                    String clothesUrl = (String) hashMap.get("CLOTHES");
                    if (!TextUtils.isEmpty(clothesUrl)) {
                        ImageLoader2.loadImageWithViewContext(clothesUrl, clothIcon);
                    } else {
                        clothIcon.setImageDrawable(null);
                    }
                }
            }
        });
    }

    public void setStatusBarColor() {
        if(getActivity() == null)return;
        // Unlike the overlay call in updateTitleBar, this one passes true as the last argument.
        StatusBarUtils.setStatusBarOverlay(getActivity(), statusBarView, R.color.transparent, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getArguments must be non-null; int keys that are absent read as 0.
        Bundle arguments = getArguments();
        formatCount = arguments.getInt("id");
        tabIndex = arguments.getInt("tab");
        isTab = arguments.getBoolean("isTab", false);
        if (savedInstanceState != null && savedInstanceState.containsKey("pageInfo")) {
            pageInfo = (UserPageInfo) savedInstanceState.getSerializable("pageInfo");
        }
        hostActivity = (BaseActivity) getActivity();
        appContext = hostActivity.getApplicationContext();
        currentUser = PrefsHelper.getUserInfo(appContext);
        screenWidth = Utils.getScreenWidth();
        // Opening another user's card sends the stop_play broadcast; one's own card does not.
        int currentPali = PrefsHelper.getUserInfo(appContext).getUserId();
        if (currentPali != formatCount) {
            appContext.sendBroadcast(new Intent("com.alsania.stop_play"));
        }
    }


    @Override
    public void onDestroy() {
        // Clearing pending messages and then nulling the field stops queued callbacks from
        // reaching a destroyed fragment.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.onDestroy();
    }
}
