package com.alsania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.AppHolder;
import com.privetro.log.PriveTroManager;
import com.media.asset.AssetInstaller;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.army.FindFragment;
import com.alsania.army.RoomListFragment;
import com.alsania.army.SquareFragment;
import com.alsania.domain.MiscInfo;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.UserInfo;
import com.alsania.domain.pair.FormatArgs;
import com.alsania.domain.pair.Marker;
import com.alsania.domain.pair.NamedValue;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ResourceConstants;
import com.alsania.message.ButtonStateLoader;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.show.event.ArgsEvent;
import com.alsania.show.event.BottomIconEvent;
import com.alsania.show.event.SlotEvent;
import com.alsania.ui.fragment.NotificationListFragment;
import com.alsania.ui.usercard.OwnCardFragment;
import com.alsania.ui.juvenile.guard.JuvenileDialogHelper;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.EntityLoader;
import com.alsania.utils.FileDownloader2;
import com.alsania.utils.HashUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.UpgradeDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity {

    UserInfo currentUser;
    public BaseFragment currentFragment;
    public ImageView squareBadge;
    private FragmentManager fragmentManager;
    private ArrayList<MiscInfo> liveShowTags;
    private int gameHallStatus = 1;//游戏厅状态
    private LinearLayout bottomNav; // 底部导航
    private View showTab;
    private View squareTab;
    private View findTab;
    private View messageTab; // 消息
    private View meTab;
    private TextView chatMsgCountText;
    private ImageView findBadge;
    private ImageView adImage;
    private TextView skipText;
    private RelativeLayout adLayout;
    private int skipCountdown = 3;
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                skipText.setText("跳过 "+tickSkipCountdown());
                if(skipCountdown <= 0) return;
                countdownHandler.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    };


    private void openRoomFromIntent(Intent intent){
        int intExtra = intent.getIntExtra("roomId", 0);
        if(intExtra != 0){
            ActivityLauncher.openRoomStream(this, intExtra);
        }
    }

    private void selectTab(View selectedTab) {
        showTab.setSelected(false);
        squareTab.setSelected(false);
        findTab.setSelected(false);
        messageTab.setSelected(false);
        meTab.setSelected(false);
        selectedTab.setSelected(true);
        ((TextView) showTab.findViewById(R.id.tv_text)).setText(
                selectedTab == showTab && isRefreshMode ? "刷新" : "大厅"
        );
    }

    private void switchFragment(String tag) {
        BaseFragment fragment = null;
        if ("liveshow".equals(tag)) {
            selectTab(showTab);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = RoomListFragment.newInstance(liveShowTags);
            }
            EventBus.getDefault().post(new FormatArgs("LIVE_SHOW_FRAGMENT_CHANGE_STATUS_BAR_MODE"));
        } else if ("square".equals(tag)) {
            selectTab(squareTab);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new SquareFragment();
            }
            SquareFragment squareFragment = (SquareFragment) fragment;
            squareFragment.onReshow();
            squareFragment.refreshBadges();
            EventBus.getDefault().post(new NamedValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        } else if ("find".equals(tag)) {
            if (LoginListDialogActivity.showLoginIfNeeded(this, true)) {
                return;
            }
            selectTab(findTab);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new FindFragment();
            }
            FindFragment findFragment = (FindFragment) fragment;
            findFragment.onReshow();
            EventBus.getDefault().post(new NamedValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        } else if ("message".equals(tag)) {
            if (LoginListDialogActivity.showLoginIfNeeded(this, true)) {
                return;
            }
            selectTab(messageTab);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new NotificationListFragment();
                ((NotificationListFragment) fragment).setShowNavTitle(true);
            }
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Home").withPage("Army").withAction("ArmyList")
                    .withType(EventType.Click).build());
            ((NotificationListFragment) fragment).refreshStatusBarColor();
            EventBus.getDefault().post(new NamedValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        } else if ("me".equals(tag)) {
            if (LoginListDialogActivity.showLoginIfNeeded(this, true)) {
                return;
            }
            selectTab(meTab);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = OwnCardFragment.newInstance(PrefsHelper.loadLoginUser(getApplicationContext()).getUserId(), 0, true);
            } else {
                OwnCardFragment ownCardFragment = (OwnCardFragment) fragment;
                ownCardFragment.refreshData();
            }
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Home").withPage("Me").withAction("Me")
                    .withType(EventType.Click).build());
            EventBus.getDefault().post(new NamedValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        }
        // 如果实在没找到, 就不管了
        if (fragmentManager == null || fragment == null) {
            return;
        }
        currentFragment = fragment;
        // 如果已经添加， 就不再添加
        if (fragment.isAdded()) {
            return;
        }
        // 添加新的Fragment
        fragmentManager.beginTransaction().replace(R.id.home_container, fragment, tag).addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    private void initAdView(){
        adImage = (ImageView)findViewById(R.id.iv_ad_pic);
        skipText = (TextView)findViewById(R.id.tv_ad_pic);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)skipText.getLayoutParams();
        lp.topMargin = DensityUtils.dp2px(10f)+StatusBarUtils.getStatusBarHeight();
        skipText.setLayoutParams(lp);
        adLayout = (RelativeLayout)findViewById(R.id.rl_ad_pic);
        skipText.setOnClickListener(adClickListener);

        getIntent().getStringExtra("ad_display_url");
        String adSchemeUrl = getIntent().getStringExtra("ad_hyper_link");
        skipCountdown  = ResourceConstants.getCoopenDisplaySeconds();
        adImage.setTag(adSchemeUrl);
        // 广告图地址未启用, 始终为空
        String adUrl = "";
        if(!TextUtils.isEmpty(adUrl)){
            String picLocalDir = FileDownloader2.picsDir+ File.separator+ HashUtils.hash(adUrl)+".png";
            File file = new File(picLocalDir);
            if(file.exists() && file.length()>0
                    && picLocalDir.equals(PrefsHelper.getAdPath(ShowSelfApp.getAppContext()))) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap != null) {
                        adLayout.setVisibility(View.VISIBLE);
                        adImage.setImageBitmap(bitmap);
                        if (skipCountdown > 0) {
                            skipText.setText("跳过 " + skipCountdown);
                            adImage.setOnClickListener(adClickListener);
                            Tracker.getInstance().track(EventBuilder.create()
                                    .withCategory("Splash").withPage("Splash").withAction("Page")
                                    .withType(EventType.View).build());
                            countdownHandler.sendEmptyMessageDelayed(0, 1500L);
                        } else if (skipCountdown == 0) {
                            skipText.setVisibility(View.GONE);
                            adImage.setOnClickListener(adClickListener);
                        } else {
                            skipText.setVisibility(View.GONE);
                            adImage.setOnClickListener(null);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
        }
        adLayout.setVisibility(View.GONE);
        JuvenileDialogHelper.showEnterDialog(HomeActivity.this);
    }

    private int tickSkipCountdown(){
        skipCountdown--;
        if(skipCountdown <= 0 ){
            adLayout.setVisibility(View.GONE);
            JuvenileDialogHelper.showEnterDialog(HomeActivity.this);
            countdownHandler.removeCallbacksAndMessages(null);
        }
        return skipCountdown;
    }

    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            switch (v.getId()){
                case R.id.iv_ad_pic:
                    String tagUrl = (String)v.getTag();
                    if(tagUrl == null || TextUtils.isEmpty(tagUrl)){break;}
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Splash").withPage("Splash").withAction("Page")
                            .withType(EventType.Click).build());

                    Intent intent = null;
                    try {
                        intent = SchemeIntentFactory.buildIntent(tagUrl,getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (intent != null) {
                        SchemeIntentFactory.launchFromIntent(HomeActivity.this,intent);
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adLayout.setVisibility(View.GONE);
                                JuvenileDialogHelper.showEnterDialog(HomeActivity.this);
                            }
                        },1000L);
                    }
                    break;
                case R.id.tv_ad_pic:
                    adLayout.setVisibility(View.GONE);
                    JuvenileDialogHelper.showEnterDialog(HomeActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            switch (v.getId()){
                case R.id.home_bottom_tab1:
                    if (!showTab.isSelected()) {
                        switchFragment("liveshow");
                    } else {
                        if (isRefreshMode) {
                            RoomListFragment roomListFragment =
                                    (RoomListFragment) fragmentManager.findFragmentByTag("liveshow");
                            if (roomListFragment != null) roomListFragment.refreshTopTab();
                        }
                    }
                    break;
                case R.id.home_bottom_tab2:
                    if (!squareTab.isSelected()) {
                        switchFragment("square");
                    }
                    break;
                case R.id.home_bottom_tab3:
                    if (!findTab.isSelected()) {
                        switchFragment("find");
                    }
                    break;
                case R.id.home_bottom_tab4:
                    if (!messageTab.isSelected()) {
                        switchFragment("message");
                    }
                    break;
                case R.id.home_bottom_tab5:
                    if (!meTab.isSelected()) {
                        switchFragment("me");
                    }
                default:
                    break;
            }
        }
    };

    private void requestShareSettings() {
        HashMap<Object, Object> params = new HashMap<>();
        String accessId = PrefsHelper.loadLoginUser(this).getAccessToken();
        params.put("accessToken", accessId);
        String cmd = ServerApi.getInstance().buildSignedUrl("v2/share/multisetting", params);
        String url = cmd;
        ResponseParser parser = new ResponseParser(1);
        new HttpRequest(url, null, parser, this).get(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                JSONObject jsonRoot = null;
                if (result != null) {
                    jsonRoot = (JSONObject) result;
                }
                if (jsonRoot != null) {
                    int status = jsonRoot.optInt("statuscode");
                    if (status == 0) {
                        JSONObject data = jsonRoot.optJSONObject("data");
                        if (data != null) {
                            PrefsHelper.saveMyLive(data.optJSONArray("1"));
                            PrefsHelper.saveMyWatch(data.optJSONArray("2"));
                            PrefsHelper.savePicShare(data.optJSONArray("3"));
                            PrefsHelper.saveLiveEnd(data.optJSONArray("4"));
                        }
                    }
                }
            }
        });
    }

    // 处理服务端设置
    private void applyUserSettings() {
        if (currentUser != null) {
            if (currentUser.getCacheSwitch() == 0) {
                ShowSelfApp.setEnableCache(false);
            } else if (currentUser.getCacheSwitch() == 1) {
                ShowSelfApp.setEnableCache(true);
            }
        }
        updateBadges();
        ShowSelfApp.setEnableDialogs(false);
    }

    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.notificationNumAction);
        filter.addAction("com.alsania.receive_openfiremsg");
        registerReceiver(messageReceiver, filter);
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.notificationNumAction.equals(intent.getAction())
                    || "com.alsania.receive_openfiremsg".equals(intent.getAction())) {
                updateBadges();
            }
        }
    };

    public void updateBadges() {
        int chatUnread = UnreadBadge.getInstance().getChatUnreadCount();
        if (chatUnread > 0) {
            String showText = chatUnread > 99 ? "99+" : ("" + chatUnread);
            chatMsgCountText.setText(showText);
            chatMsgCountText.setVisibility(View.VISIBLE);
        } else {
            chatMsgCountText.setVisibility(View.INVISIBLE);
        }
        int totalUnread = UnreadBadge.getInstance().getTotalCount();
        int dynamicSpaceUnread = UnreadBadge.getInstance().getDynamicSpaceCount();
        if (totalUnread > 0 || dynamicSpaceUnread > 0) {
            squareBadge.setVisibility(View.VISIBLE);
        } else {
            squareBadge.setVisibility(View.GONE);
        }
    }

    private ButtonStateLoader skinManager ;
    @Override
    public void init() {
        // 初始化
        initAdView();
        bottomNav = (LinearLayout) findViewById(R.id.ll_home_bottom_nav);
        showTab = findViewById(R.id.home_bottom_tab1);
        squareTab = findViewById(R.id.home_bottom_tab2);
        findTab = findViewById(R.id.home_bottom_tab3);
        messageTab = findViewById(R.id.home_bottom_tab4);
        meTab = findViewById(R.id.home_bottom_tab5);
        showTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_show_iv_selector);
        squareTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_square_iv_selector);
        findTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_find_iv_selector);
        messageTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_message_iv_selector);
        meTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_me_iv_selector);

        ((TextView) showTab.findViewById(R.id.tv_text)).setText("大厅");
        ((TextView) squareTab.findViewById(R.id.tv_text)).setText("广场");
        ((TextView) findTab.findViewById(R.id.tv_text)).setText("发现");
        ((TextView) messageTab.findViewById(R.id.tv_text)).setText("消息");
        ((TextView) meTab.findViewById(R.id.tv_text)).setText("我的");

        squareBadge = (ImageView) squareTab.findViewById(R.id.tv_msg);
        chatMsgCountText = (TextView)messageTab.findViewById(R.id.tv_chat_msg_no);
        findBadge = (ImageView) findTab.findViewById(R.id.tv_msg);

        showTab.setOnClickListener(tabClickListener);
        squareTab.setOnClickListener(tabClickListener);
        findTab.setOnClickListener(tabClickListener);
        messageTab.setOnClickListener(tabClickListener);
        meTab.setOnClickListener(tabClickListener);
        showTab.setSelected(true);
        switchFragment("liveshow");
        registerMessageReceiver();
        addTask(Utils.getGameHallTask(), this);
        showTab.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBadges();
            }
        }, 1000L);
        requestShareSettings();

        //status selector
        skinManager = new ButtonStateLoader();
        skinManager.setListener(new ButtonStateLoader.StatesCallback() {
            @Override
            public void onStatesReady(boolean hasSkin, ColorStateList textColorList,
                                      Drawable homeTabDraw, Drawable squareTabDraw,
                                      Drawable findTabDraw, Drawable messageTabDraw,Drawable meTabDraw) {
                if(hasSkin) {
                    showTab.findViewById(R.id.iv_icon).setBackground(homeTabDraw);
                    squareTab.findViewById(R.id.iv_icon).setBackground(squareTabDraw);
                    findTab.findViewById(R.id.iv_icon).setBackground(findTabDraw);
                    messageTab.findViewById(R.id.iv_icon).setBackground(messageTabDraw);
                    meTab.findViewById(R.id.iv_icon).setBackground(meTabDraw);

                    ((TextView) showTab.findViewById(R.id.tv_text)).setTextColor(textColorList);
                    ((TextView) squareTab.findViewById(R.id.tv_text)).setTextColor(textColorList);
                    ((TextView) findTab.findViewById(R.id.tv_text)).setTextColor(textColorList);
                    ((TextView) messageTab.findViewById(R.id.tv_text)).setTextColor(textColorList);
                    ((TextView) meTab.findViewById(R.id.tv_text)).setTextColor(textColorList);
                }
            }
        });
        skinManager.loadAllImages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.home);
        fragmentManager = getSupportFragmentManager();
        liveShowTags = (ArrayList<MiscInfo>) getIntent().getSerializableExtra("tag");
        currentUser = PrefsHelper.loadLoginUser(this);
        CrashReport.setUserId(currentUser.getAccountId() + "");
        PriveTroManager.getInstance().init(getApplicationContext());
        EventBus.getDefault().register(this);

        ShowSelfApp.getInstance().initLicense();
        AssetInstaller installer = new AssetInstaller();
        if (!installer.isUpToDate()) {
            installer.startCopy();
        }

        String cerfFilePath = ResourceConstants.getConstantByKeyAlt("dy.sdk.cert");
        FileDownloader2 fileDownloader2 = new FileDownloader2(
                cerfFilePath, "licbag", new FileDownloader2.DownloadCallback(){
            @Override
            public void onProgress(int downloadSize, int total) {
            }
            @Override
            public void onComplete(String filePath) {
                if(new File(filePath).exists() == false){
                    File file = getExternalFilesDir("assets");
                    String licPath = file.getAbsolutePath()+File.separator+"resource";
                    File filed = new File(new File(licPath,"LicenseBag.bundle"), AppHolder.licensePath);
                    filePath = filed.getAbsolutePath();
                }
                AppHolder.licensePath = filePath;
            }
        });
        fileDownloader2.startDownload();

        init();
        applyUserSettings();
        StatusBarUtils.setStatusBarColor(this,0, null);
        if(getIntent().getStringExtra("custom_url") != null){
            Intent intent = null;
            try {
                intent = SchemeIntentFactory.buildIntent(getIntent().getStringExtra("custom_url"),HomeActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SchemeIntentFactory.launchFromIntent(this,intent);
        }else {
            openRoomFromIntent(getIntent());
        }
        EntityLoader.getInstance().load(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if(messageReceiver!= null) {
            unregisterReceiver(messageReceiver);
        }
        if(countdownHandler != null){
            countdownHandler.removeCallbacksAndMessages(null);
        }
        DebugLog.logError("HomeActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            String ct = ImageUrlProvider.getInstance().getConfig(122, 0, currentUser.getUserType(), "0");// 退出配置
            if (ct == null || "".equals(ct)) {
                ct = getString(currentUser.getUserType() == 1 ? R.string.shutdown_alert1 : R.string.shutdown_alert2);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this);
            dialog.setMessage(ct)
                    .setPositiveButton(R.string.shutdown_alert3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
                            showTab.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseActivity.exit();
                                }
                            }, 500L);
                        }
                    })
                    .setNegativeButton(R.string.shutdown_alert4, null)
                    .create()
                    .show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        switchFragment(intent.getStringExtra("to"));
        String roomId = intent.getStringExtra("tag_id");
        if(!TextUtils.isEmpty(roomId)) {
            ((RoomListFragment) currentFragment).scrollToRoom(roomId);
        }
        currentUser = PrefsHelper.loadLoginUser(this);
        applyUserSettings();
        if (Utils.isJuvenileMode() && meTab.isSelected()) {
            switchFragment("liveshow");
        }

        if(currentFragment != null && currentFragment instanceof OwnCardFragment){
            ((OwnCardFragment) currentFragment).handleIntent(intent);
        }

        JuvenileDialogHelper.showEnterDialog(this);
        if (!Utils.isJuvenileMode()) {
            EventBus.getDefault().post(new Marker());
        }
        openRoomFromIntent(intent);
        SquareFragment squareFragment = ((SquareFragment) fragmentManager.findFragmentByTag("square"));
        if(squareFragment != null){
            squareFragment.refreshTrends();
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.logError("HomeActivity", "onPause");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(ArgsEvent event) {
        // 版本更新
        Activity activity = BaseActivity.getTopActivity();
        if (activity != null) {
            UpgradeDialog.getInstance().show(activity, (JSONObject) event.args[0]);
        }
    }

    /**
     * 下载游戏失败提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(SlotEvent event) {
        Object[] params = event.args;
        String name = (String) params[1];
        boolean download = (Boolean) params[2];
        if (!download) {
            Utils.showToast(name + "游戏下载失败，请重试");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logError("HomeActivity", "onResume");
        updateBadges();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.logError("HomeActivity", "onStop");
    }

    @Override
    public void refresh(Object... params) {
        int enumKey = (Integer) params[0];
        HashMap responseMap = (HashMap) params[1];
        if (responseMap != null) {
            int statusCode = (Integer) responseMap.get(ApiPaths.statusCodeKey);
            // 获取游戏大厅地址
            if (enumKey == 10032 && statusCode == 0) {
                String url = currentUser.getGameHallUrl();
                gameHallStatus = (Integer) responseMap.get("global_gamehall_status");
                Utils.openGameHall(this, url, false);
            }
        }
    }

    private boolean isRefreshMode = false;

    public void setBottomNavVisibility(int visibility) {
        bottomNav.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
    }

    public void setRefreshMode(boolean isRefreshMode) {
        if (isRefreshMode) {
            if (!this.isRefreshMode) {
                showTab.findViewById(R.id.iv_icon).setBackgroundResource(
                        R.drawable.home_bottom_show_refresh_iv_selector);
                ((TextView) showTab.findViewById(R.id.tv_text)).setText(
                        showTab.isSelected() ? "刷新" : "大厅"
                );
            }
        } else {
            if (this.isRefreshMode) {
                showTab.findViewById(R.id.iv_icon).setBackgroundResource(
                        R.drawable.home_bottom_show_iv_selector);
                ((TextView) showTab.findViewById(R.id.tv_text)).setText("大厅");
            }
        }
        this.isRefreshMode = isRefreshMode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeBottomIcon(BottomIconEvent event) {
        switch (event.type) {
            case UPDATE_BOTTOM_ICON:
                boolean isRefresh = ((Boolean) event.args[0]).booleanValue();
                setRefreshMode(isRefresh);
                break;
        }
    }
}
