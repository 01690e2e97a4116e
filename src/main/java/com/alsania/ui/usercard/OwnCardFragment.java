/*
 * Shows and manages the logged-in user's own profile card: header, nickname, avatar, follower
 * counts, coin and diamond balances, a live-status badge, and entries for medals, clothes,
 * vehicles, photos and the mall. User info, bind info and the convert list go out as numbered
 * ServiceTask jobs on the host activity, and each result comes back through onMessage, keyed by
 * the same task id. A successful user-info reply (task 1004) chains the bind-info and audio-room
 * requests. Props, achievements, VIP state and the recharge badge use direct HttpRequest callbacks
 * that write into this fragment's fields and the shared AchievementHolder. Pages opened for a
 * result come back through onActivityResult, where the request code picks which data to reload. A
 * broadcast receiver and an EventBus subscription are registered in onCreate and released in
 * onDestroy; they deliver the floating suspend button, live-status changes and refresh requests.
 */
package com.alsania.ui.usercard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.callback.FileCallback;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.UserCardAchievementParser;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.member.MemberGroup;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.AchievementHolder;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.net.request.UrlBuilder;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.MedalListBean;
import com.alsania.show.bean.PropShallBean;
import com.alsania.show.emoji.ConstellationHelper;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.ListEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ConvertActivity;
import com.alsania.ui.HtmlDisplaySingleTopActivity;
import com.alsania.ui.NewConvertActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.activity.card.AlbumActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.BrowserDialog;
import com.alsania.view.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every clickable view, including those inside AchievementHolder and the
 * avatar action dialog, and onClick tells them apart by view id. Most state is fetched again on
 * refresh rather than kept, except what onSaveInstanceState stores.
 */
public class OwnCardFragment extends BaseUserCardFragment implements View.OnClickListener {
    /**
     * Floating image button fed by the suspend broadcast; its tag holds the page reference that
     * showSuspendPopup opens.
     */
    private ImageView suspendButton;
    /**
     * Set once the suspend button's expiry timer fires, so that closing the popup afterwards does
     * not make the button visible again.
     */
    private boolean suspendDismissed = false;
    /**
     * Created in initViews and then used by refreshData, onMessage and the HTTP callbacks, so none
     * of these may run before initViews.
     */
    private AchievementHolder cardPresenter;
    private View coinView;
    private BrowserDialog suspendPopup;

    private RelativeLayout clothesLayout;
    private RelativeLayout mallLayout;
    private RelativeLayout medalsLayout;
    private RelativeLayout vehiclesLayout;
    private RelativeLayout spaceLayout;

    /**
     * The image sent with task 1013; on success onMessage loads this local file into the avatar
     * view without waiting for the server copy.
     */
    private File uploadFile;
    /**
     * Output of the compression step for a gallery or camera image, handed to uploadCroppedImage.
     */
    private File pickedFile;

    private String officialQq;
    private int dynamicNum;
    /**
     * Single in-flight guard shared by requestUserInfo and requestConvertList, so at most one of
     * those two tasks is pending at a time. It is cleared only when a non-null result for task
     * 1004 or 1008 reaches onMessage.
     */
    private boolean requesting;
    /**
     * Medal lists and their counts are filled by the props request and passed unchanged to the
     * medal page when the medal entry is tapped.
     */
    private ArrayList<MedalListBean> anchorMedals;
    private ArrayList<MedalListBean> userMedals;
    private int medalType;
    /**
     * Ward, plate and managed-room props are passed to AchievementHolder.showProps; the vehicle
     * props feed the native vehicle list page.
     */
    private ArrayList<PropShallBean> wardProps;
    private ArrayList<PropShallBean> vehicleProps;
    private ArrayList<PropShallBean> plateBeans;
    private ArrayList<PropShallBean> manageRooms;
    /**
     * The two level-page URLs come from the props response and go to the medal page; vUrl comes
     * from task 1004 and goes to the profile page.
     */
    private String anchorLevelUrl;
    private String userLevelUrl;
    private String vUrl;
    private int anchorMedalNum;
    private int userMedalNum;
    /**
     * Assigned each time showPushChooser inflates its chooser layout.
     */
    private LinearLayout videoPushLayout;
    private LinearLayout audioPushLayout;
    private SuspendReceiver suspendReceiver;
    /**
     * Balance views: updateUserInfo writes the money value into coinText and the diamond value
     * into diamondText; tapping the layouts opens recharge or the convert flow.
     */
    private RelativeLayout diamondLayout, coinLayout;
    private TextView diamondText, coinText;
    private View yiYuanView;
    private RelativeLayout functionsLayout;
    /**
     * Rebuilt by every showActionDialog call; onClick dismisses whichever instance is current
     * after a photo button or cancel is tapped.
     */
    private Dialog actionDialog;
    /**
     * Last status passed to updateLiveStatus, kept so that updateUserInfo can redraw the badge.
     * The value 2 together with anchor flags selects the live-style badge and the push-permission
     * path.
     */
    private int liveStatus;
    /**
     * Makes refreshData skip updateTitleBar on its first call only.
     */
    private boolean firstLoad = true;

    private int currentTab = 0;

    private boolean isTabMode = true;

    /**
     * Packs the uid, starting tab and tab-mode flag into the arguments bundle, which the framework
     * keeps across fragment recreation.
     */
    public static OwnCardFragment newInstance(int uid, int currentTab, boolean isTabMode) {
        OwnCardFragment fragment = new OwnCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", uid);
        bundle.putInt("tab", currentTab);
        bundle.putBoolean("isTab", isTabMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView() {
        // Inflated with no parent; the base fragment decides where the returned view is attached.
        return View.inflate(appContext, R.layout.fragment_card_own, null);
    }

    /**
     * The intent's contents are ignored; any delivered intent just triggers a full refreshData.
     */
    public void handleIntent(Intent intent) {
        refreshData();
    }

    /**
     * Looks the view up lazily because the receiver can call this before initViews has assigned
     * it. msg is JSON with an expiry in epoch seconds, an image URL under "bg" and a page
     * reference under "ref".
     */
    public void showSuspendButton(String msg) {
        if (suspendButton == null) {
            suspendButton = (ImageView) rootView.findViewById(R.id.iv_suspend);
            suspendButton.setOnClickListener(this);
        }
        // The saved suspend-card preference is overwritten before parsing, so a malformed msg
        // still replaces what was stored.
        PrefsHelper.saveSuspendCard("");
        try {
            JSONObject json = new JSONObject(msg);
            long expire = json.optLong("expire");
            long now = System.currentTimeMillis() / 1000;
            // Remaining seconds until expiry. Example: expire 1000 s after now gives expiry 1000,
            // so the button shows and is hidden 1,000,000 ms later. A missing "expire" reads as 0,
            // which makes expiry negative, so nothing is shown.
            long expiry = expire - now;
            if (expiry > 0) {
                String url = json.optString("bg");
                suspendButton.setVisibility(View.VISIBLE);
                ImageLoader2.loadImageNoCache(appContext, url, suspendButton);
                suspendButton.setTag(json.optString("ref"));
                // The delayed hide also sets suspendDismissed, so the popup's dismiss listener
                // stops restoring the button after expiry.
                suspendButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (suspendButton != null) {
                            suspendDismissed = true;
                            suspendButton.setVisibility(View.GONE);
                        }
                    }
                }, expiry * 1000);
            }
        } catch (JSONException e) {
            // On bad JSON the button keeps whatever visibility it had; only the stored preference
            // has changed.
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Object... args) {
        // args[0] is the task id and args[1] the result map given to ServiceTask by the host
        // activity; the progress dialog is closed before anything is parsed.
        Utils.dismissProgress((Context) null);
        int task = (Integer) args[0];
        HashMap<String, Object> result = (HashMap<String, Object>) args[1];
        if (result != null) {
            int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            switch (task) {
                // User-info reply. The guard is cleared before the status check, so a failed reply
                // also allows the next request.
                case 1004:
                    requesting = false;
                    if (statusCode == ApiPaths.lastStatus) {
                        UserPageInfo user = (UserPageInfo) result.get("user");
                        // The value stored in userSex is the server's vip_status; a nonzero value
                        // tints the title gold-orange below.
                        userSex = (Integer) result.get("vip_status");
                        officialQq = (String) result.get("official_qq");
                        dynamicNum = (Integer) result.get("dynamicNum");
                        ShowSelfApp.getInstance().setPendingUrl(officialQq);
                        if (result.containsKey("mobile")) {
                            String mobile = (String) result.get("mobile");
                            // A mobile string of at least 11 characters marks the phone as bound
                            // (1); an empty or shorter string marks it unbound (0). Either way the
                            // login info is saved again so other screens read the new state.
                            if(!TextUtils.isEmpty(mobile) && mobile.length() >= 11){
                                currentUser.setPhoneBound(1);
                            } else {
                                currentUser.setPhoneBound(0);
                            }
                            currentUser.setMobile(mobile);
                            PrefsHelper.saveLoginInfo(getActivity(), currentUser);
                        }
                        if(userSex != 0){
                            titleText.setTextColor(Color.parseColor("#ffbb44"));
                        }else{
                            titleText.setTextColor(Color.parseColor("#ffffff"));
                        }
                        if (user != null) {
                            // The new user object takes over affinity, beauty and wealth info from
                            // the previous pageInfo, so a refresh keeps values it does not itself
                            // carry.
                            if(pageInfo != null){
                                user.setAffinityInfo(pageInfo.getAffinityInfo());
                                user.setBeautyInfo(pageInfo.getBeautyInfo());
                                user.setWealthInfo(pageInfo.getWealthInfo());
                            }
                            pageInfo = user;
                            // showStatus is unboxed straight into setRank, so this key must be
                            // present in a successful reply.
                            pageInfo.setRank((Integer) result.get("showStatus"));
                            vUrl = (String) result.get("v_url");
                            updateUserInfo();
                            titleText.setText(pageInfo.getNickname());
                            // 动态的计数需要在这里获取，因此更新到相册页面
                            for (BaseActivity baseActivity : BaseActivity.activityList) {
                                if (baseActivity instanceof AlbumActivity) {
                                    if (baseActivity.isFinishing()) {
                                        return;
                                    }
                                    ((AlbumActivity) baseActivity).updateCounts(pageInfo.getPhotoNum(), dynamicNum);
                                }
                            }
                        }
                        // 请求绑定信息
                        requestBindInfo();
                        // 查询语聊房状态
                        requestAudioRoomStatus();
                    } else {
                        Utils.showToast(message);
                    }
                    break;
                // Bind-info reply; the raw "data" JSON goes with the current pageInfo to
                // AchievementHolder, which needs initViews to have run.
                case 20016:
                    if (statusCode == ApiPaths.lastStatus) {
                        JSONObject modelObject = (JSONObject) result.get("data");
                        cardPresenter.bindUserData(pageInfo, modelObject, formatCount);
                    }
                    break;
                // Convert-list reply. Which convert page opens depends on the goldingot switch:
                // when it is on, both the convert and goldingot arrays must be non-empty and
                // NewConvertActivity gets the wealth grade and goldingot too; when it is off, only
                // the convert array is needed and ConvertActivity opens. If a needed array is
                // empty, nothing opens and no message is shown.
                case 1008:
                    requesting = false;
                    if (statusCode == ApiPaths.lastStatus) {
                        int goldingot = (Integer) result.get("goldingot");
                        int wealthgrade = (Integer) result.get("wealthgrade");
                        Object convert_json_array = result.get("convert");
                        Object convert_json_array_goldingot = result.get("goldingot_convert");
                        Intent intent = null;
                         //设置的荔币开关是开的
                        if (PrefsHelper.isLehaiSwitchOn(appContext, "goldingot_switch")) {
                            if (convert_json_array != null && !TextUtils.isEmpty(convert_json_array.toString())
                                    && convert_json_array_goldingot != null && !TextUtils.isEmpty(convert_json_array_goldingot.toString())) {
                                intent = new Intent(appContext, NewConvertActivity.class);
                                intent.putExtra("money", pageInfo.getMoney());
                                intent.putExtra("jewel", pageInfo.getDiamond());
                                intent.putExtra("wealthgrade", wealthgrade);
                                intent.putExtra("goldingot", goldingot);
                                intent.putExtra("jsonArray", convert_json_array.toString());
                                intent.putExtra("jsonArray_goldingot", convert_json_array_goldingot.toString());
                            }
                        } else {
                            if (convert_json_array != null && !TextUtils.isEmpty(convert_json_array.toString())) {
                                intent = new Intent(appContext, ConvertActivity.class);
                                intent.putExtra("money", pageInfo.getMoney());
                                intent.putExtra("jewel", pageInfo.getDiamond());
                                intent.putExtra("jsonArray", convert_json_array.toString());
                            }
                        }
                        if (intent != null) {
                            // Request code 666 makes onActivityResult call refreshData when the
                            // convert page returns, so balances update.
                            hostActivity.startActivityForResult(intent, 666);
                        }
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                // Avatar-upload reply. A success with no uploadFile falls into the toast branch,
                // like a failure.
                case 1013:
                    if (statusCode == ApiPaths.lastStatus && uploadFile != null) {
                        ImageLoader2.loadImageCachedDefault(appContext, uploadFile.getAbsolutePath(), avatarIcon);
                        // Reloads user info after the local preview so that pageInfo's avatar and
                        // saved login info match the server.
                        requestUserInfo();
                    } else {
                        Utils.showToast(message);
                    }
                    break;
            }
        }
        // Runs for every task and also for a null result.
        Utils.dismissLoading(getActivity());
    }

    @Override
    protected void initViews() {
        // Base header views are bound first because the code below uses titleText, the nav icons,
        // stateLayout and avatarIcon.
        initViews4();
        diamondText = (TextView) findView(R.id.tv_diamond);
        coinView = findView(R.id.v_coin);
        yiYuanView = findView(R.id.v_yi_yuan);
        diamondLayout = (RelativeLayout) findView(R.id.rl_diamond);
        coinText = (TextView) findView(R.id.tv_coin);
        coinLayout = (RelativeLayout) findView(R.id.rl_coin);
        // Deferred with post so the coin view has been laid out and getLocationOnScreen returns
        // its real position.
        coinView.post(() -> alignYiYuanView());
        functionsLayout = (RelativeLayout) findView(R.id.ll_own_functions);
        medalsLayout = (RelativeLayout) findView(R.id.rl_medal);
        clothesLayout = (RelativeLayout) findView(R.id.rl_cloth);
        vehiclesLayout = (RelativeLayout) findView(R.id.rl_car);
        spaceLayout = (RelativeLayout) findView(R.id.rl_photo);
        mallLayout = (RelativeLayout) findView(R.id.rl_mall);
        suspendButton = (ImageView) findView(R.id.iv_suspend);
        suspendButton.setOnClickListener(this);

        // In tab mode the header shows the nickname and the left setting icons, and the right
        // icons are visible; otherwise the left icons are back arrows, the title is empty and the
        // right icons are hidden.
        if (isTab) {
            titleText.setText(currentUser.getNickname());
            navLeftIcon.setBackgroundResource(R.drawable.user_card_navi_setting_white);
            navLeftRedIcon.setBackgroundResource(R.drawable.user_card_navi_setting_red);
            navRightIcon.setVisibility(View.VISIBLE);
            navRightRedIcon.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("");
            navLeftIcon.setBackgroundResource(R.drawable.naviback_imageitem_image_white);
            navLeftRedIcon.setBackgroundResource(R.drawable.naviback_imageitem_image_red);
            navRightIcon.setVisibility(View.GONE);
            navRightRedIcon.setVisibility(View.GONE);
        }
        setStatusBarColor();
        // The title bar starts fully transparent.
        setViewAlpha(titleBar, 0);
        bindClickListeners();
        Map<String, String> items = ResourceConstants.getPersonalItemsMap();
        // The same items map configures AchievementHolder and, below, the visibility of each entry
        // row, so both follow the same flags.
        cardPresenter = new AchievementHolder(hostActivity, functionsLayout, true, currentUser, formatCount, items);
        cardPresenter.setClickListeners(this);
        updateFunctionVisibility(items);

        // The first three loads; refreshData repeats the same three later.
        requestUserInfo();
        requestCardProps();
        loadClothes();
    }

    @Override
    public void loadData() {
    }

    /**
     * Reloads the login user from preferences and resets formatCount to that user's id before
     * reissuing the three loads. It calls cardPresenter, so it must not run before initViews.
     */
    public void refreshData() {
        currentUser = PrefsHelper.loadLoginUser(appContext);
        formatCount = currentUser.getUserId();
        cardPresenter.bindUser(currentUser, formatCount);
        requestUserInfo();
        requestCardProps();
        loadClothes();
        if (!firstLoad) {
            updateTitleBar(false);
        }

        firstLoad = false;
    }

    /**
     * When a 1004 or 1008 task is already pending, the call is dropped rather than queued.
     * Example: tapping diamonds and then receiving REFRESH_USER_INFO before the convert reply
     * means no user-info refresh.
     */
    private void requestUserInfo() {
        if (!requesting) {
            requesting = true;
            HashMap<Object, Object> hm = new HashMap<>();
            hm.put("fuid", formatCount);
            hostActivity.addTask(new ServiceTask(1004, hm), appContext, messageHandler);
        }
    }

    /**
     * Not guarded by requesting, so it can run alongside other tasks; it is sent after each
     * successful user-info load and after the vehicle page returns.
     */
    private void requestBindInfo() {
        HashMap<Object, Object> hm = new HashMap<>();
        hm.put("fuid", formatCount);
        hostActivity.addTask(new ServiceTask(20016, hm), appContext, messageHandler);
    }

    /**
     * Asks for the first 20 records (start index 0) of the IAP/android convert list; the result
     * goes to task 1008 in onMessage.
     */
    private void requestConvertList() {
        if (!requesting) {
            requesting = true;
            HashMap<Object, Object> hm = new HashMap<>();
            hm.put("type", "IAP");
            hm.put("startindex", 0);
            hm.put("recordnum", 20);
            hm.put("subcategory", "android");
            ServiceTask task = new ServiceTask(1008, hm);
            hostActivity.addTask(task, appContext, messageHandler);
        }
    }

    /**
     * The status is stored even before views or pageInfo exist, so updateUserInfo can apply it
     * later. The live style (card_live icon) is drawn when the host is a CardActivity with a
     * push-stream activity running, when an anchor has liveStatus 2 but is neither online nor
     * live, or when an anchor is in a seat room.
     */
    public void updateLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
        if (pageInfo != null && stateLayout != null) {
            stateText.setTextColor(hostActivity.getResources().getColor(R.color.WhiteColor));
            if ((!(getActivity() instanceof CardActivity) || !BaseActivity.isPushStreamActivityRunning())
                    && (pageInfo.getIsAnchor() != 1 || liveStatus != 2 || pageInfo.getOnline() == 1 || pageInfo.getLiveStatus() == 1)) {
                // Non-anchors with anchorStatus other than 1 get no badge at all when real-name
                // config is off.
                if (!isRealNameEnabled() && pageInfo.getIsAnchor() != 1 && pageInfo.getAnchorStatus() != 1) {
                    stateLayout.setVisibility(View.GONE);
                    return;
                }
                // Example: an anchor with liveStatus 2 and online 1 who is not in a seat room
                // reaches this branch and gets the first label with no icon.
                if (pageInfo.getIsAnchor() != 1 || !pageInfo.isInSeatRoom()) {
                    stateLayout.setBackgroundResource(R.drawable.usercard_anchor_state_bg_living);
                    stateIcon.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.VISIBLE);
                    stateText.setText("我要开播");
                    return;
                }
            }
            stateLayout.setBackgroundResource(R.drawable.usercard_anchor_state_bg_living2);
            stateLayout.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.card_live);
            stateText.setText("直播中");
        }
    }

    /**
     * Does nothing until the first user-info reply sets pageInfo. It also redraws the live badge
     * from the stored liveStatus.
     */
    public void updateUserInfo() {
        if (pageInfo == null) {
            return;
        }
        updateLiveStatus(liveStatus);
        nicknameText.setText(pageInfo.getNickname());
        userIdText.setText("ID:  " + pageInfo.getRefereeShowid());

        ImageLoader2.loadImageCached(appContext, pageInfo.getAvatar(), R.drawable.icon_avator_backet_user_header,
                R.drawable.icon_avator_backet_user_header, avatarIcon);
        // Writes the server avatar into currentUser and persists it on every update, so the saved
        // login info follows the card.
        currentUser.setAvatar(pageInfo.getAvatar());
        PrefsHelper.saveLoginInfo(appContext,currentUser);

        followNumberText.setText(formatNumber(pageInfo.getFollowings()));
        fansNumberText.setText(formatNumber(pageInfo.getFollowers()));
        supportNumberText.setText(formatNumber(pageInfo.getVisitorNum()));

        // Gender 1 selects the man icon; any other value, including 0, selects the other icon.
        if (pageInfo.getGender() == 1) {
            sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.usercard_gender_man));
        } else {
            sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.usercard_gender_women));
        }
        shuoshuoText.setText(ConstellationHelper.getInstance().parseEmoji(pageInfo.getIntro()));

        // Balances are shown as plain decimal numbers with no grouping.
        coinText.setText("" + pageInfo.getMoney());
        diamondText.setText("" + pageInfo.getDiamond());
    }

    /**
     * Reached from the badge click after its dialog and toast cases. pageInfo must be set, which
     * that click path checks first. An anchor with liveStatus 2 goes through the permission checks
     * to the push chooser; everyone else gets the live guide page.
     */
    public void onConvertRequest() {
        if (pageInfo.getIsAnchor() == 1 && liveStatus == 2) {
            requestLivePermissionAndStart();
        } else {
            openLiveGuide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The open suspend popup sees every result first, whatever the request code.
        if (suspendPopup != null && suspendPopup.isShowing()) {
            suspendPopup.onActivityResult(requestCode, resultCode, data);
        }
        // Gallery pick, started by pickImageFromGallery with code 333; data must be non-null on
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 333) {
            Uri selectImg = data.getData();
            if (selectImg == null) {
                Utils.showToast(R.string.network_get_photo_fail);
                return;
            }
            String imagePath = PhotoFileHelper.getImagePath(getTaskHost(), selectImg);
            // Compression finishes in a callback, so the upload starts only once the compressed
            // file is ready.
            Utils.compressImage(getTaskHost(), imagePath, new FileCallback() {
                @Override
                public void onFileReady(File file) {
                    pickedFile = file;
                    uploadCroppedImage();
                }
            });
        } else if (resultCode == Activity.RESULT_OK && requestCode == 444) {
            Utils.compressImage(hostActivity, PhotoFileHelper.cameraPath, new FileCallback() {
                @Override
                public void onFileReady(File file) {
                    pickedFile = file;
                    uploadCroppedImage();
                }
            });
        } else if ((resultCode == Activity.RESULT_OK) && requestCode == 111) {
            try {
                uploadFile = PhotoFileHelper.rotatePhotoToDcim(appContext, Utils.getStoragePath() + "/myPhoto/croptemp", -1);
                HashMap<Object, Object> hm = new HashMap<Object, Object>();
                hm.put("imagePath", uploadFile.getPath());
                ServiceTask task = new ServiceTask(1013, hm);
                hostActivity.addTask(task, appContext, messageHandler);
                Utils.showProgress(hostActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 555) {
            boolean isAuth = SettingsManager.isAuthenticated();
            if(!isAuth){
                requestBindInfo();
            }
        } else if (requestCode == 222) {
            loadClothes();
        } else if (requestCode == 666) {
            refreshData();
        } else if (requestCode == 777) {
            requestCardProps();
        }
    }

    /**
     * Branches that return leave the action dialog alone; only the two photo buttons and cancel
     * break out to dismiss it. Because those three come only from the dialog, actionDialog is set
     * whenever the dismissal runs. Any unknown id returns, so views wired through
     * AchievementHolder do not touch the dialog.
     */
    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.iv_nav_right:
            case R.id.iv_nav_right_red:
                if (pageInfo == null) {
                    return;
                }

                // 统计事件
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Me").withPage("Profile")
                        .withAction("Me").withType(EventType.Click).build());

                // Own card: the profile opens for result 666 so edits trigger refreshData; for any
                // other id it opens without a result.
                if (formatCount == currentUser.getUserId()) {
                    ActivityLauncher.openProfileForResult(hostActivity, formatCount, userSex, vUrl, pageInfo, 666);
                } else {
                    ActivityLauncher.openProfile(hostActivity, formatCount, userSex, vUrl, pageInfo);
                }
                return;
            case R.id.iv_avator_icon:
                showActionDialog();
                return;
            case R.id.rl_medal:
                // Does nothing until both the props reply and the user reply have arrived; a room
                // id above 0 is passed as a boolean, and code 777 reloads props on return.
                if (userMedals != null && pageInfo != null) {
                    ActivityLauncher.openCardMedalMoreForResult(hostActivity, userMedals, anchorMedals, medalType,
                            formatCount, pageInfo.getRoomId() > 0, 1, userLevelUrl, anchorLevelUrl, userMedalNum, anchorMedalNum, 777);
                }

                return;
            case R.id.rl_cloth:
                // No clothes URL in config means the tap does nothing. Otherwise uid, isMyself=0
                // and the app version name are added before opening with code 222.
                url = ResourceConstants.getPersonalClothesH5Url();
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                url = new UrlBuilder(url)
                        .addParam("uid", formatCount)
                        .addParam("isMyself", 0)
                        .addParam("androidV", Utils.getPackageInfo(hostActivity).versionName)
                        .getUrl();
                ActivityLauncher.openHtmlDisplayForResult(hostActivity, "时装", url, 2,
                        false, 222);
                return;
            case R.id.rl_photo:
                ActivityLauncher.openAlbum(hostActivity, formatCount, 0, dynamicNum, true, pageInfo);
                return;
            case R.id.rl_car:
                // A config flag picks the web vehicle page or the native list; both return with
                // 555.
                if (ResourceConstants.isVehicleH5Enabled()) {
                    url = ResourceConstants.getVehicleH5Url(true);
                    if (StringUtils.isEmpty(url)) {
                        return;
                    }
                    url = new UrlBuilder(url)
                            .addParam("uid", formatCount)
                            .addParam("androidV", Utils.getPackageInfo(hostActivity).versionName)
                            .getUrl();
                    ActivityLauncher.openHtmlDisplayForResult(hostActivity, "座驾", url, 2,
                            false, 555);
                } else {
                    ActivityLauncher.openMotoringMoreForResult(hostActivity, formatCount, vehicleProps, 555);
                }
                return;
            case R.id.rl_mall:
                // 统计事件
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Me").withPage("MallHomePage")
                        .withAction("Mall").withType(EventType.Click).build());
                ActivityLauncher.openMallPage(hostActivity);
                return;
            case R.id.rl_coin: {
                ActivityLauncher.openRechargeForResult(hostActivity, 666);
                return;
            }
            case R.id.rl_diamond: {
                // If the patriarchal dialog is shown, the convert flow does not start.
                if (DialogManager.tryShowPatriarchalDialog(getActivity())) {
                    return;
                }
                requestConvertList();
                return;
            }
            case R.id.rl_achievement_authentication:
                openBindInfoPage();
                return;
            case R.id.rl_achievement_anchor_authentication:
                openLiveGuide();
                return;
            case R.id.rl_achievement_show_time:
                ActivityLauncher.openHtmlDisplay(hostActivity, getString(R.string.user_anchor_show_period), ResourceConstants.getPersonalTongjiUrl(), 0, true);
                return;
            case R.id.rl_achievement_cover_photo:
                ActivityLauncher.openAnchorCover(hostActivity);
                return;
            case R.id.rl_user_card_state:
                if (pageInfo == null) {
                    return;
                }
                // Fast repeated taps are ignored; the analytics event is recorded only after the
                // debounce passes.
                if (Utils.isFastClick()) {
                    return;
                }
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Me").withPage("LiveStatus")
                        .withAction("Room").withType(EventType.Click).build());
                // The checks follow the badge logic in updateLiveStatus: an active push in
                // CardActivity shows one prompt; an anchor with liveStatus 2 who is neither online
                // nor live shows another; an anchor in a seat room gets a toast; everyone else
                // goes to onConvertRequest.
                if (getActivity() instanceof CardActivity && (BaseActivity.isPushStreamActivityRunning())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.prompt)
                            .setMessage(getString(R.string.dialog_text_is_pushing))
                            .setPositiveButton(R.string.positive, (dialog, which) -> {
                                        onPushConfirm(dialog, which);
                                    }
                            ).create().show();
                } else if (pageInfo.getIsAnchor() == 1 && liveStatus == 2 && !(pageInfo.getOnline() == 1 || pageInfo.getLiveStatus() == 1)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.prompt)
                            .setMessage(getString(R.string.dialog_text_duplicate_push))
                            .setPositiveButton(R.string.positive, (dialog, which) ->
                                    onDuplicatePushConfirm(dialog, which)
                            ).create().show();
                } else if (pageInfo.getIsAnchor() == 1 && pageInfo.isInSeatRoom()) {
                    Utils.showToast(getString(R.string.dialog_text_is_in_audio_room));
                } else {
                    onConvertRequest();
                }
                return;
            case R.id.iv_suspend:
                if (Utils.isFastClick()) {
                    return;
                }
                // The tag is the "ref" value stored by showSuspendButton and is loaded as the
                // popup URL.
                String ref = (String) v.getTag();
                showSuspendPopup(ref);
                return;
            // btn_one leads to the gallery and btn_two to the camera.
            case R.id.btn_one:
                pendingAction = 0;
                pickImageFromGallery();
                break;
            case R.id.btn_two:
                pendingAction = 0;
                takePhoto();
                break;
            case R.id.btn_cancel:
                break;
            default:
                return;
        }
        actionDialog.dismiss();
    }

    /**
     * Set to 0 before each photo action.
     */
    private int pendingAction;

    /**
     * Made lazily by whichever permission flow runs first and then shared;
     * onRequestPermissionsResult must forward to it or the grant callbacks never fire.
     */
    private PermissionRequester permissionHelper;

    /**
     * Opens the gallery with code 333 only after storage write permission is granted; a denial
     * does nothing.
     */
    private void pickImageFromGallery() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(getActivity());
        }
        permissionHelper.requestPermissionsFromFragment(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                Utils.openGallery(hostActivity, 333);
            }

            @Override
            public void onDenied(String s) {

            }
        });
    }

    /**
     * Opens the camera with code 444 once camera and storage permissions are granted; a denial
     * does nothing.
     */
    private void takePhoto() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(getActivity());
        }
        permissionHelper.requestPermissionsFromFragment(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionCallback() {
            @Override
            public void onGranted() {
                Utils.openCamera(getTaskHost(), 444);
            }

            @Override
            public void onDenied(String s) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every registration here has a matching unregister in onDestroy; registering twice
        // without it would throw from EventBus.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.suspend_button");
        filter.addAction(AppConfig.notificationNumAction);
        filter.addAction("com.alsania.receive_openfiremsg");
        suspendReceiver = new SuspendReceiver();
        // Registered as not exported, so only broadcasts sent from inside the app arrive. Three
        // actions are listed, but SuspendReceiver acts only on the suspend action.
        hostActivity.registerReceiver(suspendReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (suspendReceiver != null) {
            hostActivity.unregisterReceiver(suspendReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because updateLiveStatus changes views; an event without params
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvent actionEvent) {
        ActionEvent.ActionParams param = actionEvent.getParams();
        switch (actionEvent.getType()) {
            case MSTATUS:
                if (param != null) {
                    updateLiveStatus(param.getExtra());
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(ListEvent eventBusProxy) {
        switch (eventBusProxy.getType()) {
            case REFRESH_USER_INFO:
                requestUserInfo();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper is made at the first request, so a recreated card has none yet.
        if (permissionHelper != null && permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
        }
    }

    /**
     * A new dialog is built on each avatar tap and replaces the previous actionDialog reference.
     * It is full width and anchored to the bottom, and its buttons send clicks back to onClick.
     */
    private void showActionDialog() {
        actionDialog = new Dialog(hostActivity, R.style.dialog);
        View view = LayoutInflater.from(appContext).inflate(R.layout.card_dialog, null);
        // Whatever the local names say, onClick routes btn_one to the gallery and btn_two to the
        // camera.
        Button camera = (Button) view.findViewById(R.id.btn_one);
        Button gallery = (Button) view.findViewById(R.id.btn_two);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        actionDialog.setContentView(view);
        actionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionDialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        actionDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        actionDialog.setCanceledOnTouchOutside(true);
        actionDialog.show();

        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void openBindInfoPage() {
        // Opened without a result, so returning from the bind page does not reload anything.
        Intent intent = new Intent(hostActivity, HtmlDisplaySingleTopActivity.class);
        intent.putExtra("title", getString(R.string.bind_user_info));
        intent.putExtra("url", ResourceConstants.getIdcardValidUrl());
        intent.putExtra("type", 0);
        intent.putExtra("bindState", 1);
        hostActivity.startActivity(intent);
    }

    private void openLiveGuide() {
        // Opened for result 666, so coming back from the guide runs refreshData.
        Intent intent = new Intent(hostActivity, HtmlDisplaySingleTopActivity.class);
        intent.putExtra("url", ResourceConstants.getPersonalRealNameUrl());
        intent.putExtra("type", 1);
        intent.putExtra("displayTitle", false);
        intent.putExtra("lightMode", true);
        hostActivity.startActivityForResult(intent, 666);
    }

    /**
     * Bottom sheet of full screen width and 150dp height. The video entry opens the live page with
     * type 0 and the audio entry with type 1, both for result 666; each then closes the sheet.
     */
    private void showPushChooser() {
        DialogHelper dialogHelper = new DialogHelper();
        View view = View.inflate(hostActivity, R.layout.layout_choose_push, null);
        videoPushLayout = (LinearLayout) view.findViewById(R.id.video_push_layout);
        audioPushLayout = (LinearLayout) view.findViewById(R.id.audio_push_layout);
        videoPushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoLive();
                dialogHelper.dismissIfAttached();
            }
        });
        audioPushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openLiveByType(hostActivity, pageInfo.getRoomId(), pageInfo.getPAvatar(), 1, 666);
                dialogHelper.dismissIfAttached();
            }
        });
        dialogHelper.setTouchOutsideCancelable(true);
        dialogHelper.showDialog(hostActivity, view, 1.0f, android.view.Gravity.BOTTOM, Utils.getScreenWidth(),
                DensityUtils.dpToPx(150.0f), 0, R.style.dialog);

    }

    private void startVideoLive() {
        ActivityLauncher.openLiveByType(hostActivity, pageInfo.getRoomId(), pageInfo.getPAvatar(), 0, 666);
    }

    private static void onPushConfirm(android.content.DialogInterface dialog, int which) {

    }

    private static void onDuplicatePushConfirm(android.content.DialogInterface dialog, int which) {

    }

    /**
     * Hides the floating button while the web popup is open and restores it on dismiss unless its
     * expiry timer has already fired. The popup is kept in a field so onActivityResult can forward
     * results to it.
     */
    private void showSuspendPopup(String url) {
        suspendPopup = new BrowserDialog(getTaskHost(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!suspendDismissed) {
                    suspendButton.setVisibility(View.VISIBLE);
                }
            }
        });
        suspendPopup.loadPage(url);
        suspendButton.setVisibility(View.GONE);
    }

    /**
     * Persists the ward switch flag from the props reply.
     */
    private void saveWardSwitch(int wardSwitch) {
        PrefsHelper.saveCardSwitch(wardSwitch);
    }

    /**
     * Wires the header and entry views only; AchievementHolder's own views were wired through
     * setClickListeners in initViews.
     */
    private void bindClickListeners() {
        navRightIcon.setOnClickListener(this);
        navRightRedIcon.setOnClickListener(this);
        avatarIcon.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        medalsLayout.setOnClickListener(this);
        clothesLayout.setOnClickListener(this);
        vehiclesLayout.setOnClickListener(this);
        spaceLayout.setOnClickListener(this);
        mallLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);
        diamondLayout.setOnClickListener(this);
    }

    /**
     * Starts the achievement request, then the props request (type 2, first 20 records). The two
     * finish independently and in any order.
     */
    private void requestCardProps() {
        requestAchievement();
        RequestParams params = new RequestParams();
        params.put("anchor_uid", formatCount);
        params.put("type", 2);
        params.put("startindex", 0);
        params.put("recordnum", 20);
        String url = HttpRequest.sign("serv_getprop_shall.php", 0);
        MedalPropsParser parser = new MedalPropsParser();
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(com.alsania.http.HttpRequest request, Object response) {
                // A null parse result is ignored silently; a non-success status shows the server
                // message.
                HashMap<String, Object> result = (HashMap<String, Object>) response;
                if (result == null) {
                    return;
                }
                int statusCode = (int) result.get(ApiPaths.statusCodeKey);
                String message = (String) result.get(ApiPaths.messageKey);
                if (statusCode == ApiPaths.lastStatus) {
                    // Each value is cast straight from the parser's map, so the numeric keys must
                    // be present on success.
                    saveWardSwitch((Integer) result.get("ward_switch"));
                    anchorMedals = (ArrayList<MedalListBean>) result.get("anchor_medal");
                    userMedals = (ArrayList<MedalListBean>) result.get("user_medal");
                    wardProps = (ArrayList<PropShallBean>) result.get("wardPropsBean");
                    ArrayList<PropShallBean> vip = (ArrayList<PropShallBean>) result.get("vipPropsBean");
                    plateBeans = (ArrayList<PropShallBean>) result.get("plateBeans");
                    vehicleProps = (ArrayList<PropShallBean>) result.get("vehiclePropsBean");
                    manageRooms = (ArrayList<PropShallBean>) result.get("manageRoomsBean");
                    anchorLevelUrl = (String) result.get("anchor_level_url");
                    userLevelUrl = (String)result.get("user_level_url");
                    anchorMedalNum = (int) result.get("anchor_medal_num");
                    userMedalNum = (int) result.get("user_medal_num");
                    // AchievementHolder gets the managed-room, ward, VIP and plate lists; the
                    // medal and vehicle data stay in fields until their entries are tapped.
                    cardPresenter.showProps(manageRooms, wardProps, vip, plateBeans);
                    // The VIP status call is sent only when config enables the web VIP profile,
                    // and only after a successful props reply.
                    if (ResourceConstants.isUserProfileVipH5()) {
                        requestVipStatus();
                    }
                } else {
                    Utils.showToast(message);
                }
            }
        });
    }

    /**
     * 请求会员状态（是否是VIP）
     */
    private void requestVipStatus() {
        // Builds the URL from achievementPath formatted with formatCount and an empty
        // extra-parameter map.
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> map = new HashMap<>();
        String url = ServerApi.getInstance().buildUrlWithParams(String.format(ApiPaths.achievementPath, formatCount), map);
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(com.alsania.http.HttpRequest request, Object response) {
                if (response instanceof JSONObject) {
                    JSONObject obj = (JSONObject) response;
                    if (obj.optInt("statuscode") == 0) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            JSONArray vipStatusInfo = data.optJSONArray("vipStatusInfo");
                            // Only the first entry of vipStatusInfo is used; a missing or empty
                            // array passes an empty string to showVipIcon. Non-JSON responses and
                            // non-zero status codes change nothing.
                            if (vipStatusInfo != null && vipStatusInfo.length() > 0) {
                                String vip = vipStatusInfo.optString(0);
                                cardPresenter.showVipIcon(vip);
                            } else {
                                cardPresenter.showVipIcon("");
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the achievement images for formatCount and hands them to AchievementHolder only when
     * the status is success and the parsed group is present.
     */
    private void requestAchievement() {
        RequestParams params = new RequestParams();
        String url = HttpRequest.sign(String.format("v2/users/%d/achievement", formatCount), 1);
        UserCardAchievementParser parser = new UserCardAchievementParser();
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(com.alsania.http.HttpRequest request, Object response) {
                HashMap<String, Object> result = (HashMap<String, Object>) response;
                if (result == null) {
                    return;
                }
                int statusCode = (int) result.get(ApiPaths.statusCodeKey);
                if (statusCode == ApiPaths.lastStatus && result.containsKey("UserCardAchievementInfo")) {
                    MemberGroup memberGroup = (MemberGroup) result.get("UserCardAchievementInfo");
                    cardPresenter.showAchievementImages(memberGroup);
                }
            }
        });
    }

    /**
     * Called after every successful user-info load. Responses that are not JSON objects, or whose
     * statuscode is non-zero, are ignored.
     */
    private void requestAudioRoomStatus() {
        RequestParams params = new RequestParams();
        String url = HttpRequest.sign(String.format("v2/users/audio/room/%d", formatCount), 1);
        ResponseParser parser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(com.alsania.http.HttpRequest request, Object response) {
                if (response instanceof JSONObject) {
                    JSONObject obj = (JSONObject) response;
                    if (obj.optInt("statuscode") == 0) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            int roomId = data.optInt("roomId");
                            boolean inSeatRoom = data.optBoolean("inSeatRoom");
                            // Only a positive seat-room flag changes state. The room id is kept in
                            // seatRoomId, and the badge is then redrawn with liveStatus 0.
                            if (inSeatRoom) {
                                if (pageInfo != null) {
                                    pageInfo.setInSeatRoom(inSeatRoom);
                                    pageInfo.setSeatRoomId(roomId);
                                }
                                updateLiveStatus(0);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sent on every onResume, so the recharge badge background follows the latest charge state.
     */
    private void requestYiYuanStatus() {
        RequestParams params = new RequestParams();
        String url = HttpRequest.sign(ApiPaths.chargedPath, 1);
        ResponseParser parser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.get((request1, response) -> applyYiYuanBackground(request1, response));
    }

    /**
     * A statuscode of 0 with success false selects the one-yuan drawable; success true selects the
     * recharge drawable. A non-JSONObject response or a missing "data" object throws inside the
     * try and is only logged.
     */
    private void applyYiYuanBackground(HttpRequest request, Object response) {
        if (response == null) {
            return;
        }
        try {
            JSONObject obj = (JSONObject) response;
            if (obj.optInt("statuscode") == 0) {
                JSONObject data = obj.getJSONObject("data");
                if (!data.optBoolean("success")) {
                    yiYuanView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.fragment_card_own_one_yuan, null));
                } else {
                    yiYuanView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.fragment_card_own_chongzhi, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry row shows only when its flag is enabled in the personal-items config; this is
     * applied once, in initViews.
     */
    private void updateFunctionVisibility(Map<String, String> configMap) {
        medalsLayout.setVisibility(ResourceConstants.isFlagEnabled(configMap, "medals") ? View.VISIBLE : View.GONE);
        clothesLayout.setVisibility(ResourceConstants.isFlagEnabled(configMap, "clothes") ? View.VISIBLE : View.GONE);
        vehiclesLayout.setVisibility(ResourceConstants.isFlagEnabled(configMap, "vehicles") ? View.VISIBLE : View.GONE);
        spaceLayout.setVisibility(ResourceConstants.isFlagEnabled(configMap, "space") ? View.VISIBLE : View.GONE);
        coinLayout.setVisibility(ResourceConstants.isFlagEnabled(configMap, "coins") ? View.VISIBLE : View.GONE);
        diamondLayout.setVisibility(ResourceConstants.isFlagEnabled(configMap, "diamonds") ? View.VISIBLE : View.GONE);
    }

    /**
     * Positions the badge 25dp above and 5dp right of the coin view's screen position. Example:
     * coin at (300, 800) px at density 2 gives topMargin 750 and leftMargin 310.
     */
    private void alignYiYuanView() {
        int[] coinLocation = new int[2];
        coinView.getLocationOnScreen(coinLocation);
        int coinX = coinLocation[0];
        int coinY = coinLocation[1];
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) yiYuanView.getLayoutParams();
        params.topMargin = coinY - DensityUtils.dpToPx(25.0f);
        params.leftMargin = coinX + DensityUtils.dpToPx(5.0f);
    }

    /**
     * Real-name is on only when the config value is exactly 1.
     */
    private boolean isRealNameEnabled() {
        return ResourceConstants.getConstantInt("realNameId.enabled") == 1;
    }

    /**
     * Does nothing when compression gave no file. uploadFile is set before sending, so the 1013
     * success path in onMessage can preview the same file.
     */
    private void uploadCroppedImage() {
        try {
            if (pickedFile != null) {
                HashMap<Object, Object> hm = new HashMap<Object, Object>();
                hm.put("imagePath", pickedFile.getPath());
                hm.put("uid", currentUser.getUserId());
                uploadFile = pickedFile;
                ServiceTask task = new ServiceTask(1013, hm);
                hostActivity.addTask(task, appContext, messageHandler);
                Utils.showProgress(hostActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After camera, audio and storage permissions are granted, two device checks run; each failure
     * shows a toast and stops, and the push chooser opens only when both pass. A denial does
     * nothing.
     */
    private void requestLivePermissionAndStart() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(getActivity());
        }
        permissionHelper.requestPermissionsFromFragment(this,new String[]{android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (!permissionHelper.isCameraAvailable()) {
                    Utils.showToast("您的相机不可用，请检查相机是否被禁用");
                    return;
                }
                if (!permissionHelper.isAudioRecordUnavailable()) {
                    Utils.showToast("您未开启录音权限，请先开启后再试！");
                    return;
                }
                showPushChooser();
            }

            @Override
            public void onDenied(String s) {

            }
        });
    }

    @Override
    public void onResume() {
        // Re-queries the charge state each time the card becomes visible.
        super.onResume();
        requestYiYuanStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // pageInfo is saved only once it has loaded; before that nothing is written under
        // "pageInfo".
        super.onSaveInstanceState(outState);
        if (pageInfo != null) {
            outState.putSerializable("pageInfo", pageInfo);
        }
    }

    /**
     * Only the suspend action is acted on; the other actions registered in onCreate arrive here
     * and are ignored.
     */
    private class SuspendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if ("com.alsania.suspend_button".equals(arg1.getAction())) {
                // The "msg" extra is the JSON string parsed by showSuspendButton.
                String msg = arg1.getStringExtra("msg");
                showSuspendButton(msg);
            }
        }

    }

}
