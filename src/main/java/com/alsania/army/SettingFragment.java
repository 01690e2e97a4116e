/*
 * Runs the settings screen. initViews gives each row layout a label and either a switch or an
 * arrow with state text, hides some rows, and sends most row taps to one SettingClickListener that
 * picks a target by view id. A version request sent during init comes back through the handler to
 * onDataResponse, which fills the fields the update row reads. Dark mode takes two steps: a tap
 * starts the change, and an EventBus message to getMessage then flips the switch. onCreate sets
 * activity and appContext and registers on EventBus before the view is built; onDestroy
 * unregisters and nulls the handler.
 */
package com.alsania.army;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.pair.LabeledValue;
import com.alsania.image.ResourceConstants;
import com.alsania.message.ResourceModeManager;
import com.alsania.net.ApiPaths;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.ServiceTask;
import com.alsania.show.utils.download.PreloadManager;
import com.alsania.ui.AboutActivity;
import com.alsania.ui.AdviceActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.BlacklistActivity;
import com.alsania.ui.ChangePasswordActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.NetWorkDiagnosisActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.activity.PrivacySetActivity;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.ui.juvenile.activity.JuvenileStateActivity;
import com.alsania.ui.juvenile.guard.JuvenileConfig;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.ui.setting.PatriarchalActivity;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.view.SlipButton;
import com.alsania.view.RapidAccountDialog;
import com.bradavio.ui.R;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingFragment extends BaseFragment {
    /**
     * Assigned in initViews; the image-cache branch of SettingClickListener fetches its own
     * instance through ImageLoader.getInstance rather than using this field.
     */
    ImageLoader imageLoader;
    private TextView patriarchalStateText;//家长模式的文字
    private UserInfo userInfo;
    /**
     * latestVersion, currentVersion, downloadUrl and needUpdate hold the last successful version
     * reply; they stay null or false until onDataResponse handles command 10032, and the update
     * row reads them when tapped.
     */
    private String latestVersion;//最新版本号
    private String currentVersion;//当前版本号
    private String downloadUrl;//更新的链接
    /**
     * Cast from getActivity in onCreate, so the host must be a BaseActivity; its addTask carries
     * this screen's network requests.
     */
    private BaseActivity activity;
    /**
     * Application context taken in onCreate; createView inflates with it, so onCreate has to run
     * before the view is built.
     */
    private Context appContext;
    private SettingsManager userSettings;
    /**
     * Created in onCreate, driven by the dark-mode switch, and its pending work is cancelled in
     * onDestroy.
     */
    private ResourceModeManager pushController;
    private SettingsManager accountSettings;
    /**
     * One shared instance serves every navigation row; it tells the rows apart by view id.
     */
    private SettingClickListener clickListener;
    private SlipButton messageReminderSwitch;
    private SlipButton earpieceSwitch;
    private SlipButton darkModeSwitch;
    /**
     * The live-message switch; it is configured by initLiveMessageSwitch, which runs last in
     * initViews.
     */
    private SlipButton livePushSwitch;
    private Button logoutButton;
    private TextView notificationNumText;//信息的条数
    private TextView loginNameText;//登录名
    private TextView juvenileStateText;
    private TextView authStateText;
    private TextView phoneBindText;//绑定手机文字
    private LinearLayout contentLayout;
    private View modificationPasswordItem;
    /**
     * Created on first use by requestDiagnosisPermission and reused after that;
     * onRequestPermissionsResult only forwards to it when it exists.
     */
    private PermissionRequester permissionRequester;
    /**
     * Status text of the update row; it is made visible only after a version reply arrives.
     */
    private TextView versionText;//版本信息
    private View softUpdateItem;//软件更新
    //网络请求
    private Handler handler = new Handler() {

        // Built with the no-argument Handler constructor, so it posts to the looper of the thread
        // that constructs the fragment.
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls the field, so replies that arrive after that are dropped here rather
            // than touching views of a finished screen.
            if (handler == null) {
                return;
            }
            int cmd = msg.what;
            // what, obj and arg1 go in as varargs; onDataResponse reads index 0 as the command id
            // and index 1 as the result map.
            onDataResponse(msg.what, msg.obj, msg.arg1);

        }

    };
    /**
     * Written only by onDataResponse; it stays false until a reply arrives, so until then the
     * update row just shows the already-newest toast.
     */
    private boolean needUpdate;

    /**
     * Handles replies delivered by the handler. Only command 10032 with status 0 and a non-null
     * "data" object does any work: it stores the version fields and rebuilds the version label.
     */
    private void onDataResponse(Object... valueObjects) {
        Context context = null;
        Utils.dismissLoading(context);
        int cmd = (Integer) valueObjects[0];
        HashMap<String, Object> info = (HashMap<String, Object>) valueObjects[1];
        // A reply without a result map is ignored, and every field keeps its earlier value.
        if (info == null) {
            return;
        }
        // The status and message keys come from ApiPaths; only the status is checked below.
        int statusCode = (Integer) info.get(ApiPaths.statusCodeKey);
        String message = (String) info.get(ApiPaths.messageKey);
        // 10032 is the same command id that requestVersionInfo sends, which is how this reply is
        // matched to that request.
        if (cmd == 10032 && statusCode == 0) {
            JSONObject jsonObject = (JSONObject) info.get("data");
            // optString and optBoolean fall back to empty strings and false when a key is missing,
            // so a partial object yields needUpdate false.
            if (jsonObject != null) {
                currentVersion = jsonObject.optString("currentVersion");//当前版本
                latestVersion = jsonObject.optString("latestVersion");//最新版本
                downloadUrl = jsonObject.optString("downloadUrl");
                needUpdate = jsonObject.optBoolean("needUpdate");
                CharSequence text;
                // With an update available the label is built in two colours. For example,
                // currentVersion "3.2.0" gives "当前版本:3.2.0(可升级)", with the first 5 characters grey
                // and the rest red.
                if (needUpdate) {
                    SpannableStringBuilder builder = new SpannableStringBuilder("当前版本:");
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    ForegroundColorSpan challengerPassColor = new ForegroundColorSpan(Color.parseColor
                            ("#666666"));
                    // Colours the label prefix, positions 0 to 5, grey; SPAN_EXCLUSIVE_EXCLUSIVE
                    // keeps the span from growing when text is appended after it.
                    builder.setSpan(challengerPassColor, 0, "当前版本:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String challengerPassStr = "" + currentVersion + "(可升级)";
                    builder.append(challengerPassStr);
                    ForegroundColorSpan challengeFailColor = new ForegroundColorSpan(Color.parseColor("#fd4c46"));
                    // The second span starts where the prefix ends and runs to builder.length(),
                    // after the append, so it covers the version and the suffix.
                    builder.setSpan(challengeFailColor, "当前版本:".length(), builder.length(), Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);

                    text = builder;

                } else {
                    // With no update the whole view is made grey and a plain string is used, so no
                    // spans are needed.
                    versionText.setTextColor(Color.parseColor("#666666"));
                    text = "当前版本:" + currentVersion;
                }
                versionText.setText(text);
                versionText.setVisibility(View.VISIBLE);
                // The update row is marked clickable again once version data has been filled in.
                softUpdateItem.setClickable(true);

            }


        }

    }

    /**
     * Sets up the live-message row and its switch; it reads userInfo, so initViews calls it after
     * userInfo has been loaded.
     */
    private void initLiveMessageSwitch() {
        View openLiveMessageSwitch = findView(R.id.open_push_msg);
        openLiveMessageSwitch.findViewById(R.id.slipbutton_telephone).setVisibility(View.VISIBLE);
        openLiveMessageSwitch.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        TextView tvText = (TextView) openLiveMessageSwitch.findViewById(R.id.tv_text);
        tvText.setText("直播消息提醒");
        livePushSwitch = (SlipButton) openLiveMessageSwitch.findViewById(R.id.slipbutton_telephone);
        // The click handler below sets the new state itself before it saves, so the switch and the
        // stored flag change together.
        livePushSwitch.setInterceptAutoSwitch(true);
        livePushSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    return;
                }
                // The current state is read before it is flipped; the tip below is chosen from
                // this old value, so an old true gives the closed message.
                boolean isPush = livePushSwitch.getState();
                livePushSwitch.setState(!isPush);

                // Writes to whichever userInfo object the field holds at tap time; onResume swaps
                // in a fresh copy, so the save includes its latest values.
                userInfo.setLivePushEnabled(!isPush);
                PrefsHelper.saveLoginInfo(activity, userInfo);
                Utils.showTip(isPush ? "直播消息推送已关闭" : "直播消息推送已开启");

            }
        });
        // The starting state comes from the stored user info, not from SettingsManager as the
        // other switches do.
        livePushSwitch.setState(userInfo.isLivePushEnabled());
    }

    /**
     * Asks for READ_PHONE_STATE and opens the network diagnosis screen only when it is granted.
     */
    private void requestDiagnosisPermission() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(getActivity());
        }
        // The request is made from the fragment, so the result comes back to this fragment's
        // onRequestPermissionsResult, which passes it on to the requester.
        permissionRequester.requestPermissionsFromFragment(this, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.setClass(appContext, NetWorkDiagnosisActivity.class);
                intent.putExtra("title", "网络诊断");
                startActivity(intent);
            }

            // Denial does nothing: no screen opens and no message is shown.
            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    protected View createView() {
        // Inflates without a parent; BaseFragment places the returned view.
        return LayoutInflater.from(appContext).inflate(R.layout.setting_content, null);
    }

    @Override
    protected void initViews() {
        // Must come first: initLiveMessageSwitch and requestVersionInfo, both called later in this
        // method, read userInfo.
        userInfo = PrefsHelper.getUserInfo(appContext);
        // Read once here to decide whether the password row is shown; onResume reads it again for
        // the login-name text.
        int loginType = SettingsManager.getInstance().getLoginType();
        imageLoader = ImageLoader.getInstance(activity);
        userSettings = SettingsManager.getInstance();
        //内容部分
        contentLayout = (LinearLayout) findView(R.id.ll_setting_content);
        View earpiece = findView(R.id.telephone);
        View darkModeItem = findView(R.id.open_dark_mode);
        View messageReminderItem = findView(R.id.setting_message_reminder);
        View cleanImageItem = findView(R.id.setting_delete_image);
        View cleanVideoItem = findView(R.id.setting_delete_media);
        View privacySetItem = findView(R.id.setting_privacy_set);
        View juvenileMode = findView(R.id.setting_juvenile_mode);
        View realName = findView(R.id.setting_authentication_mode);
        View mySetLoginName = findView(R.id.setting_login_name);
        View blackListItem = findView(R.id.setting_black_name);
        View juvenileItem = findView(R.id.patriarchal_mode);
        View bindPhoneItem = findView(R.id.setting_bind_phone);
        View bindQQItem = findView(R.id.setting_bind_qq);
        // The QQ, Weibo and WeiXin rows are hidden right away; they still get text and a listener
        // below, but their click cases do nothing.
        bindQQItem.setVisibility(View.GONE);
        View bindWeiBoItem = findView(R.id.setting_bind_weibo);
        bindWeiBoItem.setVisibility(View.GONE);
        View bindWeiXinItem = findView(R.id.setting_bind_weixin);
        bindWeiXinItem.setVisibility(View.GONE);
        View bindEmailItem = findView(R.id.setting_bind_email);
        modificationPasswordItem = findView(R.id.setting_modification_password);
        accountSettings = SettingsManager.getInstance();
        TextView modificationPasswordTextView= (TextView) modificationPasswordItem.findViewById(R.id.tv_text);
        // The label depends on whether a password exists, matching the branch taken when the row
        // is tapped.
        modificationPasswordTextView.setText(accountSettings.isPasswordUnset() ? "设置密码" : "修改密码");
        View adviceBackItem = findView(R.id.setting_idea_back);
        softUpdateItem = findView(R.id.setting_soft_update);
        View clauseItem = findView(R.id.setting_clause);
        View aboutItem = findView(R.id.setting_about);
        View diagnosisItem = findView(R.id.setting_network_diagnosis);
        //设置听筒
        earpiece.setVisibility(View.VISIBLE);
        earpiece.findViewById(R.id.slipbutton_telephone).setVisibility(View.VISIBLE);
        earpiece.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        TextView tvText1 = (TextView) earpiece.findViewById(R.id.tv_text);
        tvText1.setText("开启听筒模式");
        //深色模式
        darkModeItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.VISIBLE);
        darkModeItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        TextView tv2 = (TextView) darkModeItem.findViewById(R.id.tv_text);
        tv2.setText("开启深色模式");
        //打开消息提示音
        messageReminderItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.VISIBLE);
        messageReminderItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        TextView tvTextMessageReminder = (TextView) messageReminderItem.findViewById(R.id.tv_text);
        tvTextMessageReminder.setText("消息提示音");
        //清除图片缓存
        cleanImageItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        cleanImageItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView tvText2 = (TextView) cleanImageItem.findViewById(R.id.tv_text);
        tvText2.setText("清除图片缓存");
        //清除多媒体缓存
        cleanVideoItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        cleanVideoItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView tvText3 = (TextView) cleanVideoItem.findViewById(R.id.tv_text);
        tvText3.setText("清除多媒体缓存");
        //隐私设置
        privacySetItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        privacySetItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView privacySetText = (TextView) privacySetItem.findViewById(R.id.tv_text);
        privacySetText.setText("隐私设置");
        //青少年模式
        juvenileMode.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        juvenileMode.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView juvenileModeText = (TextView) juvenileMode.findViewById(R.id.tv_text);
        juvenileModeText.setText(R.string.juvenile_mode);
        // The same state-text view is reused in several rows (juvenile, real name, parental mode,
        // phone, login name, version); onResume fills most of them.
        juvenileStateText = (TextView) juvenileMode.findViewById(R.id.tv_setting_item_username);
        juvenileStateText.setVisibility(View.VISIBLE);
        // When supervision is disabled, both the juvenile row and its divider are hidden so no
        // stray line is left.
        if (!JuvenileConfig.isSupervisionEnabled()) {
            findView(R.id.setting_juvenile_divider_line).setVisibility(View.GONE);
            juvenileMode.setVisibility(View.GONE);
        }
        // 实名认证
        realName.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        realName.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView realNameText = (TextView) realName.findViewById(R.id.tv_text);
        realNameText.setText(R.string.real_name_authentication);
        authStateText = (TextView) realName.findViewById(R.id.tv_setting_item_username);
        authStateText.setVisibility(View.VISIBLE);
        //修改自己的登录名
        mySetLoginName.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        // The login-name row hides both the switch and the arrow; it only shows text and has no
        // click listener.
        mySetLoginName.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        TextView tvMySetLoginName = (TextView) mySetLoginName.findViewById(R.id.tv_text);
        tvMySetLoginName.setText("登录名");
        //黑名单
        blackListItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        blackListItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView blackTvText = (TextView) blackListItem.findViewById(R.id.tv_text);
        blackTvText.setText("黑名单");


        //家长模式
        juvenileItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        juvenileItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        patriarchalStateText = (TextView) juvenileItem.findViewById(R.id.tv_setting_item_username);
        patriarchalStateText.setVisibility(View.VISIBLE);
        patriarchalStateText.setTextColor(getResources().getColor(R.color.setting_function_state));
        // Set here for the first frame; onResume sets the same text again each time the screen
        // returns.
        if (PrefsHelper.isPatriarchalModeOn()) {
            patriarchalStateText.setText("已开启");
        } else {
            patriarchalStateText.setText("未开启");
        }
        TextView juvenileText = (TextView) juvenileItem.findViewById(R.id.tv_text);
        juvenileText.setText("家长模式");
        //绑定手机
        bindPhoneItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        bindPhoneItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView bindPhoneText = (TextView) bindPhoneItem.findViewById(R.id.tv_text);
        bindPhoneText.setText("绑定手机");
        phoneBindText = (TextView) bindPhoneItem.findViewById(R.id.tv_setting_item_username);
        phoneBindText.setVisibility(View.VISIBLE);
        //绑定QQ
        bindQQItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        bindQQItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView bindQQText = (TextView) bindQQItem.findViewById(R.id.tv_text);
        bindQQText.setText("绑定QQ");
        //绑定新浪微博
        bindWeiBoItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        bindWeiBoItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView bindWeiBoText = (TextView) bindWeiBoItem.findViewById(R.id.tv_text);
        bindWeiBoText.setText("绑定微博");
        //绑定微信
        bindWeiXinItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        bindWeiXinItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView bindWeiXinText = (TextView) bindWeiXinItem.findViewById(R.id.tv_text);
        bindWeiXinText.setText("绑定微信");
        //修改密码
        modificationPasswordItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        modificationPasswordItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        //意见反馈
        adviceBackItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        adviceBackItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView adviceBackText = (TextView) adviceBackItem.findViewById(R.id.tv_text);
        adviceBackText.setText("意见反馈");
        //软件更新
        softUpdateItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        softUpdateItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView softUpdateText = (TextView) softUpdateItem.findViewById(R.id.tv_text);
        versionText = (TextView) softUpdateItem.findViewById(R.id.tv_setting_item_username);
        // Set before requestVersionInfo goes out; onDataResponse sets it clickable again once data
        // arrives.
        softUpdateItem.setClickable(false);//默认不能点击
        softUpdateText.setText("软件更新");
        // Called only after versionText and softUpdateItem are assigned, because the reply handler
        // writes to both.
        requestVersionInfo();
        //条款
        clauseItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        clauseItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView clauseText = (TextView) clauseItem.findViewById(R.id.tv_text);
        clauseText.setText("条款");
        //关于
        aboutItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        aboutItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView aboutText = (TextView) aboutItem.findViewById(R.id.tv_text);
        aboutText.setText("关于");
        //网络诊断
        diagnosisItem.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        diagnosisItem.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView diagnosisText = (TextView) diagnosisItem.findViewById(R.id.tv_text);
        diagnosisText.setText("网络诊断");
        //标题
        Button backBt = (Button) findView(R.id.btn_nav_left);
        //设置标题
        TextView titleText = (TextView) findView(R.id.tv_nav_title);
        titleText.setText("设置");
        notificationNumText = (TextView) findView(R.id.tv_notification_num);
        // Must exist before the listener wiring below, which hands this instance to each row.
        clickListener = new SettingClickListener();
        //深色模式开关控件
        darkModeSwitch = (SlipButton) darkModeItem.findViewById(R.id.slipbutton_telephone);
        darkModeSwitch.setInterceptAutoSwitch(true);
        // The switch is on when the app is not in light mode; it is never flipped here directly.
        darkModeSwitch.setState(!PrefsHelper.isLightMode(getContext()));
        darkModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    return;
                }
                // Network is checked before the loading indicator is shown, so an offline tap
                // neither spins nor changes anything.
                if (!Utils.isNetworkAvailable(getContext())) {
                    Utils.showToast(R.string.network_cannot_use);
                    return;
                }
                Utils.showLoading(getContext());
                // Passes the state from before the change; the switch flips only when getMessage
                // receives the refresh-state event, and a failure event leaves it unchanged.
                pushController.switchMode(darkModeSwitch.getState());
            }
        });
        //消息强提醒
        messageReminderSwitch = (SlipButton) messageReminderItem.findViewById(R.id.slipbutton_telephone);
        earpieceSwitch = (SlipButton) earpiece.findViewById(R.id.slipbutton_telephone);
        // Each change goes both to ShowSelfApp and to SettingsManager, so the live setting and the
        // stored setting stay in step.
        messageReminderSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean newState) {
                ShowSelfApp.setEnableStats(newState);
                userSettings.setMessageSoundOn(newState);
            }

        });
        // The stored value is applied after the listener is attached.
        messageReminderSwitch.setState(userSettings.isMessageSoundOn());
        //听筒模式
        earpieceSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean newState) {
                ShowSelfApp.setEarpieceMode(newState);
                userSettings.setEarpieceOn(newState);
            }

        });
        earpieceSwitch.setState(userSettings.isEarpieceOn());
        //添加默认监听
        backBt.setOnClickListener(clickListener);
        aboutItem.setOnClickListener(clickListener);
        clauseItem.setOnClickListener(clickListener);
        adviceBackItem.setOnClickListener(clickListener);
        modificationPasswordItem.setOnClickListener(clickListener);
        cleanImageItem.setOnClickListener(clickListener);
        cleanVideoItem.setOnClickListener(clickListener);
        juvenileMode.setOnClickListener(clickListener);
        realName.setOnClickListener(clickListener);
        blackListItem.setOnClickListener(clickListener);
        bindPhoneItem.setOnClickListener(clickListener);
        bindQQItem.setOnClickListener(clickListener);
        bindWeiBoItem.setOnClickListener(clickListener);
        bindWeiXinItem.setOnClickListener(clickListener);
        bindEmailItem.setOnClickListener(clickListener);
        softUpdateItem.setOnClickListener(clickListener);
        juvenileItem.setOnClickListener(clickListener);
        diagnosisItem.setOnClickListener(clickListener);
        privacySetItem.setOnClickListener(clickListener);
        //显示自己的登录名称
        loginNameText = (TextView) mySetLoginName.findViewById(R.id.tv_setting_item_username);
        loginNameText.setVisibility(View.VISIBLE);
        //判断用户类型
        if (loginType != 0 && loginType != 7 && loginType != 8) {
            modificationPasswordItem.setVisibility(View.GONE);
            findView(R.id.modification_password_line).setVisibility(View.GONE);
        }
        //退出登录
        logoutButton = (Button) findView(R.id.btn_setting_logout);
        // Logout has its own listener instead of going through SettingClickListener.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        initLiveMessageSwitch();
    }


    @Override
    public void loadData() {
        //获取新消息的条数
        String text = UnreadBadge.getInstance().getBadgeText();
        // A null badge hides the counter; any non-null string, including an empty one, is shown as
        // it is.
        if (text == null) {
            notificationNumText.setVisibility(View.GONE);
        } else {
            notificationNumText.setVisibility(View.VISIBLE);
            notificationNumText.setText(text);
        }
    }


    /**
     * Sends command 10032 with nt 2, the user id and the installed versionName; the reply returns
     * through handler to onDataResponse.
     */
    public void requestVersionInfo() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("nt", 2);
        params.put("uid", userInfo.getUid());
        params.put("version_str", Utils.getPackageInfo(activity).versionName);
        ServiceTask task = new ServiceTask(10032, params);
        // Passing handler connects the reply to this fragment; if the handler is nulled by
        // onDestroy first, the reply is dropped.
        activity.addTask(task, activity, handler);

    }


    //登出
    public void logout() {
        // Account type 1 gets a RapidAccountDialog with mode 1 instead of the confirm dialog, and
        // no logout request is sent on that path.
        if (PrefsHelper.getUserInfo(appContext.getApplicationContext()).getAccountType() == 1) {
            RapidAccountDialog rapidAccountDialog = new RapidAccountDialog(getActivity(), R.style.dialog, 1);
            rapidAccountDialog.setHideNote(true);
            rapidAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rapidAccountDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The negative button has no listener, so it only closes the dialog and nothing is
            // sent.
            builder.setTitle("退出登录")
                    .setMessage("退出后你将无法收到别人的信息，别人也无法找到你，正在上传的视频也将取消，是否继续？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Command 10128 goes out with empty params and a null handler, so its
                            // reply is not handled here.
                            ServiceTask task = new ServiceTask(10128, new HashMap<String, Object>());
                            activity.addTask(task, appContext, null);
                            // Releases the image URL provider before the broadcast.
                            ImageUrlProvider.getInstance().release();
                            //发送会话过期的广播
                            Intent intent = new Intent();
                            // setPackage limits the session-expired broadcast to this app's own
                            // package; skip_to_page 1 is sent along with it.
                            intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                            intent.putExtra("skip_to_page", 1);
                            intent.setPackage(Utils.getPackageInfo(getContext()).packageName);
                            activity.sendBroadcast(intent);
                        }

                    })
                    .show();
        }
    }

    /**
     * Single click handler for the navigation rows: most cases only build an Intent in i, and the
     * shared startActivity at the end launches it.
     */
    private class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = null;
            Context context;
            Class<?> cls;
            // Cases that start their own screen or run work leave i null, so the final check
            // launches nothing more for them.
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    //返回
                    activity.finish();
                    break;
                case R.id.setting_modification_password:
                    //修改密码
                    if (PrefsHelper.getUserInfo(appContext.getApplicationContext()).getAccountType() == 1) {
                        RapidAccountDialog rapidAccountDialog = new RapidAccountDialog(getActivity(), R.style.dialog, 0);
                        rapidAccountDialog.setHideNote(true);
                        rapidAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        rapidAccountDialog.show();
                    } else {
                        i = new Intent();
                        //判断是否设置密码
                        if (accountSettings.isPasswordUnset()) {
                            i.setClass(appContext, FindPassGetIdentifyActivity.class);
                            i.putExtra("fastLogin", true);
                        } else {
                            i.setClass(appContext, ChangePasswordActivity.class);
                        }
                    }
                    break;
                case R.id.setting_delete_image:
                    //清除图片缓存
                    final ProgressDialog clearImageDialog = new ProgressDialog(activity);
                    clearImageDialog.setMessage("正在清除缓存...");
                    clearImageDialog.setCancelable(false);
                    clearImageDialog.setCanceledOnTouchOutside(false);
                    clearImageDialog.show();
                    new Thread() {

                        @Override
                        public void run() {
                            ImageLoader.getInstance(activity).clearDiscCache(activity);
                            PhotoFileHelper.noopB();
                            PhotoFileHelper.noopC();
                            clearImageDialog.dismiss();
                            // The success toast is posted back to the UI thread because this code
                            // runs on the worker thread.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Utils.showToast(appContext, "清除图片缓存成功");
                                }
                            });
                        }

                    }.start();
                    break;
                case R.id.setting_delete_media:
                    //清除多媒体缓存
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("正在清除缓存...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    new Thread() {

                        @Override
                        public void run() {
                            // Media and preload caches are cleared on a worker thread; the
                            // progress dialog is not cancelable.
                            Utils.clearMediaCache();
                            PreloadManager.clearAllCache();
                            progressDialog.dismiss();
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Utils.showToast(appContext, "清除多媒体缓存成功");
                                }
                            });
                        }

                    }.start();
                    break;
                case R.id.setting_privacy_set:
                    // Built with the activity rather than appContext; it is launched by the shared
                    // startActivity below.
                    i = new Intent(activity, PrivacySetActivity.class);
                    break;
                case R.id.setting_juvenile_mode:
                    // Started directly, so i stays null and the final launch is skipped.
                    startActivity(new Intent(activity, JuvenileStateActivity.class));
                    break;
                case R.id.setting_black_name:
                    //黑名单
                    i = new Intent();
                    context = appContext;
                    cls = BlacklistActivity.class;
                    i.setClass(context, cls);
                    break;
                case R.id.patriarchal_mode://家长模式
                    i = new Intent(appContext, PatriarchalActivity.class);
                    break;
                case R.id.setting_clause:
                    //条款
                    i = new Intent();
                    i.setClass(appContext, HtmlDisplayActivity.class);
                    i.putExtra("title", "条款");
                    // The clause page is opened through HtmlDisplayActivity with a fixed title and
                    // URL.
                    i.putExtra("url", "https://assets.example/mobile/app/clause.html");
                    break;
                case R.id.setting_idea_back:
                    //意见反馈
                    i = new Intent();
                    i.putExtra("type", 1);
                    context = appContext;
                    cls = AdviceActivity.class;
                    i.setClass(context, cls);
                    break;
                case R.id.setting_about:
                    //关于
                    i = new Intent(appContext, AboutActivity.class);
                    break;
                case R.id.setting_authentication_mode:
                    // Started through the activity and then returned from, which skips the shared
                    // launch at the end of onClick.
                    i = new Intent(activity, HtmlDisplayActivity.class);
                    i.putExtra("title", getString(R.string.bind_user_info));
                    i.putExtra("url", ResourceConstants.getIdcardValidUrl());
                    i.putExtra("type", 0);
                    i.putExtra("bindState", 1);
                    activity.startActivity(i);
                    return;
                case R.id.setting_bind_phone:
                    //绑定手机
                    i = new Intent(appContext, BindPhoneActivity.class);
                    // Only bind state 1 sends status 1; every other value, not just 0, sends 0.
                    if (userInfo.getPhoneBindState() == 1) {
                        i.putExtra("bindPhoneStatus", 1);
                    } else {
                        i.putExtra("bindPhoneStatus", 0);
                    }
                    break;
                // The QQ, Weibo, WeiXin and email cases do nothing and leave i null; only the
                // email row is still visible.
                case R.id.setting_bind_qq:
                    //绑定QQ
                    break;
                case R.id.setting_bind_weibo:
                    //绑定微博
                    break;
                case R.id.setting_bind_weixin:
                    //绑定微信
                    break;
                case R.id.setting_bind_email:
                    //绑定邮箱
                    break;
                case R.id.setting_network_diagnosis:
                    //网络诊断
                    requestDiagnosisPermission();
                    break;
                // The dialog text uses the versions stored from the last reply; before any reply,
                // needUpdate is false and the toast path runs.
                case R.id.setting_soft_update:
                    //软件更新
                    if (needUpdate) {
                        //软件更新提示框
                        Utils.showCustomDialog(activity, null, "您的版本号为" + currentVersion + ", 当前最新版本" + latestVersion, Utils.getResString(R.string.negative), Color.parseColor("#a3a3a3"), "更新", Color.parseColor("#007aff"), new OnUserActionListener() {
                            @Override
                            public void userAction(boolean isOk) {
                                // Tracking and UpdateAppActivity.start2 run only when the dialog
                                // callback reports isOk as false.
                                if (!isOk) {
                                    Tracker.getInstance().track(EventBuilder.create().withCategory("Me").withPage("Setting").withAction("Upgrade").withType(EventType.Click).build());
                                    UpdateAppActivity.start2(activity, downloadUrl, true);
                                }

                            }
                        });


                    } else {
                        Utils.showToast(R.string.already_newest_versions);
                    }

                    break;
                default:
                    break;
            }
            // Covers every case that only set i.
            if (i != null) {
                startActivity(i);
            }
        }

    }

    /**
     * 主线程获取消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(LabeledValue message) {
        // Handles EventBus events on the main thread; the label picks the action and unknown
        // labels are ignored.
        String label = message.getLabel();
        switch (label) {
            case "SETTING_FRAGMENT_REFRESH_DARK_MODE_STATE":
                // Flips the switch relative to its current state, which finishes the dark-mode tap
                // that did not change the switch.
                darkModeSwitch.setState(!darkModeSwitch.getState());
                Utils.dismissLoading(getContext());
                String s = (String) message.getValue();
                // A null or empty value shows no tip.
                if (!StringUtils.isEmpty(s)) {
                    Utils.showTip(s);
                }
                break;
            // A failure only removes the loading indicator and shows the value; the switch keeps
            // its pre-tap state.
            case "SETTING_FRAGMENT_REFRESH_MODE_FAIL":
                Utils.dismissLoading(getContext());
                String value = (String) message.getValue();
                Utils.showTip(value);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before the view exists, because createView and initViews
        // use activity and appContext.
        activity = (BaseActivity) getActivity();
        appContext = activity.getApplicationContext();
        pushController = new ResourceModeManager();
        // Registered here and unregistered in onDestroy, so getMessage receives events for the
        // whole life of the fragment.
        EventBus.getDefault().register(this);
        //设置状态栏白色
        StatusBarUtils.setStatusBarColor(getActivity(), Color.WHITE);
        // The status bar is made white when the fragment is created, not on each resume.
        StatusBarUtils.setStatusBarLightMode(getActivity(), false);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Unregistering first stops dark-mode events from reaching a fragment that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        // Cancels any mode change still in progress from the dark-mode switch.
        pushController.cancelPending();
        // Clearing the field makes the null check in handleMessage drop version replies that
        // arrive late.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The boolean result is not acted on here; forwarding lets the requester settle the
        // request started in requestDiagnosisPermission.
        if (permissionRequester != null && permissionRequester.handlePermissionResult(requestCode, permissions,
                grantResults)) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the content layout visible each time the screen resumes.
        contentLayout.setVisibility(View.VISIBLE);
        // Reloaded on each resume so values saved while another screen was open, such as a phone
        // binding, show on return; the live-message switch then saves into this new object.
        userInfo = PrefsHelper.getUserInfo(appContext);
        //显示自己的登录名称
        int loginType = userSettings.getLoginType();
        //绑定了手机
        if (userInfo.getPhoneBindState() == 1) {
            // Bind state 1 shows the phone number in grey; any other state shows the not-bound
            // text in the function-state colour.
            phoneBindText.setText(userInfo.getPhone());
            phoneBindText.setTextColor(getResources().getColor(R.color.color_grey));
        } else {
            phoneBindText.setText(R.string.not_bind);
            phoneBindText.setTextColor(getResources().getColor(R.color.setting_function_state));
        }
        //家长模式的显示
        if (!PrefsHelper.isPatriarchalModeOn()) {
            // Same texts as in initViews, read again because the parental mode screen is opened
            // from this page.
            patriarchalStateText.setText("未开启");
        } else {
            patriarchalStateText.setText("已开启");
        }
        //青少年模式
        if (userInfo.getJuvenileState() == 1 || userInfo.getJuvenileState() == 2) {
            // Juvenile states 1 and 2 both count as open and show black text; any other value
            // shows the closed text in red.
            juvenileStateText.setText(R.string.juvenile_mode_open);
            juvenileStateText.setTextColor(Color.BLACK);
        } else {
            juvenileStateText.setText(R.string.juvenile_mode_closed);
            juvenileStateText.setTextColor(Color.RED);
        }
        String text = null;
        // Type 0 shows the stored login name and types 1, 2 and 5 show fixed labels.
        switch (loginType) {
            case 0:
                loginNameText.setText(userInfo.getLoginName());
                break;
            case 1:
                text = "@新浪微博";
                loginNameText.setText(text);
                break;
            case 2:
                text = "QQ空间";
                loginNameText.setText(text);
                break;
            case 5:
                text = "微信登录";
                loginNameText.setText(text);
                break;
            // Other login types leave loginNameText as it was, which is empty on the first resume.
            default:
                break;
        }
        // The real-name status text comes straight from the stored user info on every resume.
        authStateText.setText(userInfo.getAuthStateText());

    }


}
