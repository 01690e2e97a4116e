/*
 * Shows a user's card page, either the signed-in user's own card or another user's, with avatar,
 * nickname, balance, a wealth-level progress bar and, on the own card only, account actions such
 * as cache clearing, password change and logout. Two server tasks are queued through the hosting
 * activity with messageHandler, and their results come back through onTaskResult keyed by task id,
 * which fills the views and keeps values that later click handlers pass on. onCreate must run
 * first to resolve the activity, context, stored account, requested id and isSelf. Another user's
 * card is requested once from initViews, while the own card re-reads the stored account and
 * re-requests on every onResume. The two loading flags keep at most one request of each kind
 * pending, and scrolling fades the title bar and switches the status bar style.
 */
package com.galtenix.checkVersion.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.army.BaseFragment;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.ServiceTask;
import com.alsania.ui.AboutActivity;
import com.alsania.ui.AdviceActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.ChangePasswordActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.activity.PrivacySetActivity;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.ui.notificationbox.ChatMenuActivity;
import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.RapidAccountDialog;
import com.galtenix.checkVersion.activity.HomeVestActivity;
import com.galtenix.checkVersion.view.ObservableScrollView;
import com.bradavio.ui.R;

import java.util.HashMap;

import org.json.JSONObject;

public class UserCardFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.ScrollListener {
    private Context context;
    private View statusBarView;
    private View titleBar;
    private TextView titleText;
    private View navLeftView;
    private View dividerLine;
    private ObservableScrollView scrollView;
    private View topBgView;
    private View lowerContent;
    private View basicInfoRow;
    private ImageView avatarImage;
    private TextView nicknameText;
    private View chargeRow;
    private TextView chargeText;
    private View messageRow;
    private View wealthRow;
    private ImageView currentWealthIcon;
    private TextView wealthTotalText;
    private TextView wealthCurrentText;
    private TextView upgradeWealthText;
    private ImageView nextWealthIcon;
    private View bindPhoneRow;
    private TextView phoneStateText;
    private View clearCacheRow;
    private View changePasswordRow;
    private View feedbackRow;
    private View privateArticlesRow;
    private View aboutRow;
    private View logoutButton;
    private BaseActivity activity;
    private ImageLoader imageLoader;
    /**
     * Fade position of the title bar, clamped to 0..1 in onScrollChanged, where 1 means the info
     * row sits a full 54dp below the title and 0 means it has reached or passed it;
     * updateStatusBarColor reads it too.
     */
    private float titleFadeRatio;
    private UserInfo userAccount;
    private int userId;
    /**
     * True only when the requested id equals the stored account's id, and it decides which rows
     * are shown and when data is requested.
     */
    private boolean isSelf;
    private UserPageInfo userInfo;
    private String vipUrl;
    /**
     * Boxed so it can stay null until the 1004 response sets it.
     */
    private Integer vipStatus;
    /**
     * Set when a request is queued and cleared in the matching onTaskResult branch, so repeated
     * onResume calls don't stack duplicate requests.
     */
    private boolean basicInfoLoading;
    private boolean wealthInfoLoading;
    /**
     * Both wealth values default to 0 until the wealth response arrives and are only read when
     * building the wealth page link in onClick.
     */
    private int wealthCount;
    private int wealthGrade;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * fragment; msg.what carries the task id and msg.obj the result map, which onTaskResult reads
     * as tasks[0] and tasks[1].
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (messageHandler == null) {
                return;
            }
            onTaskResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Inserts thousands separators by reversing the digits, cutting them into groups of three from
     * the left, and reversing back; for 1234567 the reversed text 7654321 has 3 groups and becomes
     * 765,432,1, which reverses to 1,234,567, while 123 comes out unchanged.
     */
    private String formatNumber(int value) {
        String num = String.valueOf(value);
        if (TextUtils.isEmpty(num)) {
            return null;
        }
        String result = "";
        StringBuffer buffer = new StringBuffer(num);
        buffer = buffer.reverse();
        String target = buffer.toString();
        int index = 0;
        int loopCount = 0;
        // The number of groups is the length divided by 3, rounded up, so the final group may hold
        // only 1 or 2 digits.
        if (target.length() % 3 == 0) {
            loopCount = target.length() / 3;
        } else {
            loopCount = target.length() / 3 + 1;
        }
        if (target.length() >= 3) {
            for (int i = 0; i < loopCount - 1; i++) {
                index = i * 3;
                result = result + target.substring(index, index + 3) + ",";
            }
            // Runs once and appends whatever follows the last full group, without a trailing
            // comma.
            for (int i = loopCount - 1; i < loopCount; i++) {
                result = result + target.substring(i * 3);
            }
            target = result;
        }
        buffer = new StringBuffer(target);
        target = buffer.reverse().toString();
        return target;
    }

    /**
     * The id stored here is read back in onCreate to decide whose card is shown.
     */
    public static UserCardFragment newInstance(int id) {
        UserCardFragment fragment = new UserCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestBasicInfo() {
        if (!basicInfoLoading) {
            basicInfoLoading = true;
            HashMap<Object, Object> params = new HashMap();
            params.put("fuid", Integer.valueOf(userId));
            // The result comes back on messageHandler and is handled by the 1004 branch of
            // onTaskResult.
            activity.addTask(new ServiceTask(1004, params), context, messageHandler);
        }
    }

    private void requestWealthInfo() {
        if (!wealthInfoLoading) {
            wealthInfoLoading = true;
            HashMap<Object, Object> params = new HashMap();
            params.put("fuid", Integer.valueOf(userId));
            // Handled by the 20016 branch of onTaskResult.
            activity.addTask(new ServiceTask(20016, params), context, messageHandler);
        }
    }

    @Override
    public View createView() {
        // Uses the application context set in onCreate, so that method must already have run.
        return LayoutInflater.from(context).inflate(R.layout.home_vest_card_layout, null);
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldx, int oldy) {
        // The array is reused for both lookups, so each Y value is copied out before the next call
        // overwrites it.
        int[] location = new int[2];
        titleText.getLocationOnScreen(location);
        int titleLocationY = location[1];
        basicInfoRow.getLocationOnScreen(location);
        int basicInfoLocationY = location[1];
        int barHeight = DensityUtils.dip2px(54.0F);
        // The ratio comes from on-screen positions, not from the scroll offsets passed in; for
        // example, with 54dp equal to 162px and the info row 108px below the title, the ratio is
        // 0.667 and the alpha below is 85.
        titleFadeRatio = (basicInfoLocationY - titleLocationY) * 1.f / barHeight;
        if (titleFadeRatio < 0) {
            titleFadeRatio = 0f;
        } else if (titleFadeRatio > 1) {
            titleFadeRatio = 1f;
        }
        // As the row nears the title the bar becomes opaque white, while the text blend factor
        // goes from 0 to 1 between white (-1) and black (-16777216).
        int backgroundAlpha = (int) (255 * (1 - titleFadeRatio));
        titleBar.setBackgroundColor(Color.argb(backgroundAlpha, 255, 255, 255));
        titleText.setTextColor(ColorUtils.blendColor(-1, -16777216, 1 - titleFadeRatio));
        updateStatusBarColor();
        // The divider only appears once the bar is at least half opaque, the same point where the
        // status bar switches to its dark style.
        dividerLine.setVisibility(titleFadeRatio <= 0.5 ? View.VISIBLE : View.GONE);
    }

    public void onTaskResult(Object... tasks) {
        Utils.dismissProgressDialog((Context) null);
        // Clearing the loading flag in each branch, whatever the status code, lets a later
        // onResume request the data again.
        int taskId = (Integer) tasks[0];
        HashMap<String, Object> map = (HashMap) tasks[1];
        if (map != null) {
            int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
            String message = (String) map.get(ApiPaths.messageKey);
            switch (taskId) {
                case 20016:
                    // This flag is reset before the status check, so a failed response still
                    // allows a retry.
                    wealthInfoLoading = false;
                    if (statusCode == ApiPaths.lastStatus) {
                        JSONObject result = (JSONObject) map.get("data");
                        if (result == null) {
                            break;
                        }
                        JSONObject wealthInfo = result.optJSONObject("wealth_info");
                        if (wealthInfo != null) {
                            int currentWealth = wealthInfo.optInt("score");
                            int nextUpgradeWealth = wealthInfo.optInt("score_up");
                            int upgradeWealth = wealthInfo.optInt("short_score");
                            String upgradeWealthValue = formatNumber(upgradeWealth);
                            // The grade is stored one lower than the server value and, together
                            // with short_score, is used in the wealth page link.
                            wealthGrade = wealthInfo.optInt("grade") - 1;
                            wealthCount = upgradeWealth;
                            imageLoader.displayImage(wealthInfo.optString("image"), currentWealthIcon, R.drawable.usercard_portrait_bg);
                            imageLoader.displayImage(wealthInfo.optString("next_image"), nextWealthIcon);
                            nextWealthIcon.setAlpha(0.5f);
                            if (!TextUtils.isEmpty(upgradeWealthValue)) {
                                upgradeWealthText.setText("还差" + upgradeWealthValue + "秀钻");
                            }
                            // The filled bar width is (score_up - score - short_score) / (score_up
                            // - score) of the total bar; for score 300, score_up 1000 and
                            // short_score 200 that is 500/700, about 71% of the total width, while
                            // a result of 0 or less hides the filled part.
                            int diff = nextUpgradeWealth - currentWealth;
                            int diff2 = diff - upgradeWealth;
                            if (diff2 <= 0) {
                                wealthCurrentText.setVisibility(View.GONE);
                            } else {
                                wealthCurrentText.setVisibility(View.VISIBLE);
                                wealthCurrentText.getLayoutParams().width = (int) ((float) diff2 / diff * wealthTotalText.getWidth());
                            }
                        }
                    }
                    break;
                case 1004:
                    basicInfoLoading = false;
                    if (statusCode == ApiPaths.lastStatus) {
                        // These three values are kept for the profile screen opened from the basic
                        // info row.
                        vipStatus = (Integer) map.get("vip_status");
                        vipUrl = (String) map.get("v_url");
                        userInfo = (UserPageInfo) map.get("user");
                        // On the own card, the bind state is only updated when the response
                        // carries a mobile field.
                        // A number of 11 or more characters counts as bound. The updated account
                        // is saved so later reads of the stored user see it.
                        if (isSelf && map.containsKey("mobile")) {
                            String mobile = (String) map.get("mobile");
                            if (!TextUtils.isEmpty(mobile) && mobile.length() >= 11) {
                                userAccount.setBindPhoneStatus(1);
                            } else {
                                userAccount.setBindPhoneStatus(0);
                            }
                            userAccount.setPhone(mobile);
                            PrefsHelper.saveLoginInfo(getActivity(), userAccount);
                        }
                        if (userInfo != null) {
                            // The balance label text is followed by the money value taken from the
                            // page info.
                            imageLoader.displayImage(userInfo.getAvatar(), avatarImage, R.drawable.rank_item_head_icon_default, new ScaledImageListener(avatarImage));
                            nicknameText.setText(userInfo.getNickname());
                            chargeText.setText("秀币余额:  " + userInfo.getMoney());
                        } else {
                            Utils.showToast(context, R.string.get_pageinfo_err);
                        }
                    } else {
                        Utils.showToast(context, message);
                    }
                    break;
            }
        }
        Utils.dismissProgressDialog(getActivity());
    }

    @Override
    protected void initViews() {
        statusBarView = findView(R.id.v_status_bar);
        // Sizes the placeholder view to the real status bar height, since the layout draws under
        // the status bar.
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(-1, StatusBarUtils.getStatusBarHeight()));
        StatusBarUtils.applyLightStatusBar(getActivity(), statusBarView, R.color.transparent, true);
        titleBar = findView(R.id.ll_title_bar);
        titleText = (TextView) findView(R.id.tv_nav_title);
        navLeftView = findView(R.id.tv_nav_left);
        dividerLine = findView(R.id.card_divider_line);
        dividerLine.setVisibility(View.GONE);
        scrollView = (ObservableScrollView) findView(R.id.scroll_view);
        scrollView.setScrollListener(this);
        topBgView = findView(R.id.view_top_bg);
        // Keeps the header image at a 679:750 ratio to the screen width plus room for the status
        // bar; for a 1080px-wide screen this gives 977px plus the status bar height.
        topBgView.getLayoutParams().height = Utils.getScreenWidth() * 679 / 750 + Utils.getStatusBarHeight();
        // The top margin set next pushes the content below the title bar and status bar that
        // overlay it.
        lowerContent = findView(R.id.ll_lower_content);
        ((RelativeLayout.LayoutParams) lowerContent.getLayoutParams()).topMargin = (int) (getResources().getDimension(R.dimen.titlebar_high) + Utils.getStatusBarHeight());
        basicInfoRow = findView(R.id.rl_basic_info);
        basicInfoRow.setOnClickListener(this);
        avatarImage = (ImageView) findView(R.id.iv_avatar);
        nicknameText = (TextView) findView(R.id.tv_nickname);
        chargeRow = findView(R.id.rl_charge);
        chargeText = (TextView) findView(R.id.tv_charge);
        chargeRow.setOnClickListener(this);
        messageRow = findView(R.id.rl_message);
        messageRow.setOnClickListener(this);
        wealthRow = findView(R.id.ll_wealth);
        currentWealthIcon = (ImageView) findView(R.id.iv_current_wealth_level);
        wealthTotalText = (TextView) findView(R.id.tv_wealth_total);
        wealthCurrentText = (TextView) findView(R.id.tv_wealth_current);
        upgradeWealthText = (TextView) findView(R.id.tv_upgrade_wealth_value);
        nextWealthIcon = (ImageView) findView(R.id.iv_next_wealth_level);
        wealthRow.setOnClickListener(this);
        bindPhoneRow = findView(R.id.rl_bind_phone);
        bindPhoneRow.setOnClickListener(this);
        phoneStateText = (TextView) findView(R.id.tv_phone_state);
        clearCacheRow = findView(R.id.rl_clear_cache);
        clearCacheRow.setOnClickListener(this);
        changePasswordRow = findView(R.id.rl_change_password);
        changePasswordRow.setOnClickListener(this);
        feedbackRow = findView(R.id.rl_feedback);
        feedbackRow.setOnClickListener(this);
        privateArticlesRow = findView(R.id.rl_private_articles);
        privateArticlesRow.setOnClickListener(this);
        aboutRow = findView(R.id.rl_about);
        aboutRow.setOnClickListener(this);
        logoutButton = findView(R.id.tv_logout);
        logoutButton.setOnClickListener(this);
        // Another user's card hides the balance, message and management rows and the logout
        // button, and it drops the profile click; it requests data here because onResume only
        // requests for the own card.
        if (!isSelf) {
            titleText.setText("TA");
            navLeftView.setVisibility(View.VISIBLE);
            navLeftView.setOnClickListener(this);
            basicInfoRow.setOnClickListener(null);
            findView(R.id.view_basic_info_arrow).setVisibility(View.GONE);
            chargeRow.setVisibility(View.GONE);
            findView(R.id.view_charge_divider).setVisibility(View.GONE);
            messageRow.setVisibility(View.GONE);
            findView(R.id.view_message_divider).setVisibility(View.GONE);
            findView(R.id.ll_own_card_management_actions).setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            requestBasicInfo();
            requestWealthInfo();
        }
    }

    @Override
    public void loadData() {
    }

    public void updateStatusBarColor() {
        if (statusBarView != null) {
            // Both choices resolve to the same color resource, so only the dark or light style
            // call changes with the ratio.
            int color = titleFadeRatio > 0.5 ? R.color.transparent : R.color.transparent;
            if (titleFadeRatio <= 0.5) {
                StatusBarUtils.applyDarkStatusBar(getActivity(), statusBarView, color, true);
            } else {
                StatusBarUtils.applyLightStatusBar(getActivity(), statusBarView, color, true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Cases that open a screen break to the startActivity call at the end, while cases that
        // show a dialog, start work or finish the activity return early.
        switch (view.getId()) {
            case R.id.ll_wealth:
                intent = new Intent(activity, HtmlDisplayActivity.class);
                intent.putExtra("title", getResources().getString(R.string.wealth_detail_explain));
                int isSelfNum = 0;
                if (isSelf) {
                    isSelfNum = 1;
                }
                // If the wealth response hasn't arrived yet, grade and count are still 0; the last
                // parameter is 1 for the own card and 0 otherwise.
                intent.putExtra("url", String.format("https://www.vest-app.example/static/help/richLevelapp.html?grade=%d&count=%d&ismycard=%d", wealthGrade, wealthCount, isSelfNum));
                break;
            case R.id.rl_about:
                intent = new Intent(context, AboutActivity.class);
                break;
            case R.id.rl_basic_info:
                intent = new Intent();
                intent.setClass(context, ProfileActivity.class);
                Bundle target = new Bundle();
                target.putInt("id", userId);
                // vipStatus is an Integer that stays null until the basic info response sets it,
                // so it is only passed once set.
                if (vipStatus != null) {
                    target.putInt("vip_status", vipStatus);
                }
                target.putString("v_url", vipUrl);
                // pageInfo is still null if the basic info response hasn't arrived or had no user.
                target.putSerializable("pageInfo", userInfo);
                intent.putExtras(target);
                break;
            case R.id.rl_bind_phone:
                intent = new Intent(context, BindPhoneActivity.class);
                // Reads the stored login user, which the 1004 response may have just updated with
                // a new bind state.
                boolean b = PrefsHelper.getLoginUser().getBindPhoneStatus() == 1;
                if (b) {
                    intent.putExtra("bindPhoneStatus", 1);
                } else {
                    intent.putExtra("bindPhoneStatus", 0);
                }
                break;
            case R.id.rl_change_password:
                // Account type 1 gets a dialog instead of a password screen; other accounts go to
                // the identity check flow when no password is set, or to the change-password
                // screen otherwise.
                if (PrefsHelper.getUserInfo(context.getApplicationContext()).getAccountType() == 1) {
                    RapidAccountDialog dialog = new RapidAccountDialog(getActivity(), R.style.dialog, 0);
                    dialog.setHideNote(true);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                    return;
                } else {
                    intent = new Intent();
                    boolean b1 = SettingsManager.getInstance().isPasswordUnset();
                    if (b1) {
                        intent.setClass(context, FindPassGetIdentifyActivity.class);
                        intent.putExtra("fastLogin", true);
                    } else {
                        intent.setClass(context, ChangePasswordActivity.class);
                    }
                    break;
                }
            case R.id.rl_charge:
                intent = new Intent();
                intent.setClass(getActivity().getBaseContext(), HomeVestActivity.class);
                intent.putExtra("to", 2);
                break;
            case R.id.rl_clear_cache:
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("正在清除缓存...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The cache directories are cleared on a background thread, and the toast is
                // posted back to the UI thread through runOnUiThread.
                new Thread() {
                    public void run() {
                        ImageLoader.getInstance(activity).clearDiscCache(activity);
                        PhotoFileHelper.clearCacheDir();
                        PhotoFileHelper.clearTempDir();
                        progressDialog.dismiss();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showToast(context, "清除图片缓存成功");
                            }
                        });
                    }
                }.start();
                return;
            case R.id.rl_feedback:
                intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(context, AdviceActivity.class);
                break;
            case R.id.rl_message:
                intent = new Intent();
                intent.setClass(getActivity().getBaseContext(), ChatMenuActivity.class);
                break;
            case R.id.rl_private_articles:
                intent = new Intent(activity, PrivacySetActivity.class);
                break;
            case R.id.tv_logout:
                new AlertDialog.Builder(activity).setTitle("退出登录")
                        .setMessage("退出后你将无法收到别人的信息，别人也无法找到你，正在上传的视频也将取消，是否继续？")
                        .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Queued with a null handler, so no result for this task comes back to
                        // onTaskResult.
                        activity.addTask(new ServiceTask(10128, new HashMap()), context, null);
                        ImageUrlProvider.getInstance().clear();
                        Intent intent = new Intent();
                        intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                        intent.putExtra("skip_to_page", 1);
                        // Setting the package limits the session-expired broadcast to receivers in
                        // this app.
                        intent.setPackage(Utils.getPackageInfo(getContext()).packageName);
                        activity.sendBroadcast(intent);
                    }
                }).show();
                return;
            case R.id.tv_nav_left:
                // Only reachable on another user's card, where this back view is made visible and
                // clickable.
                activity.finish();
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are filled before super.onCreate and before any view work, since
        // createView, initViews and the request methods all depend on them.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        imageLoader = ImageLoader.getInstance(context);
        userAccount = PrefsHelper.getUserInfo(context);
        userId = getArguments().getInt("id");
        // isSelf keeps its default of false when the ids differ.
        if (userId == userAccount.getUserId()) {
            isSelf = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (isSelf) {
            // Re-reads the stored user on each resume, so a phone binding or other change made on
            // another screen shows up when returning.
            userAccount = PrefsHelper.getLoginUser();
            userId = userAccount.getUserId();
            boolean b = userAccount.getBindPhoneStatus() == 1;
            if (b) {
                phoneStateText.setText(userAccount.getPhone());
                phoneStateText.setTextColor(getResources().getColor(R.color.home_vest_card_common_color));
            } else {
                phoneStateText.setText(R.string.not_bind);
                // An opaque red marks the unbound state, while a bound account shows its number in
                // the regular card color.
                phoneStateText.setTextColor(0xffff0000);
            }
            // Both requests are skipped if a previous one of the same kind is still pending.
            requestBasicInfo();
            requestWealthInfo();
        }
        super.onResume();
    }
}
