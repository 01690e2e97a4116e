/*
 * Runs the login chooser screen, where every login or registration entry first requires the
 * agreement checkbox to be ticked; otherwise a rule dialog with links to the agreement and privacy
 * pages appears. Social and one-key logins go through SocialManager, whose callback posts messages
 * to LoginHandler; a success message hands the result to handleAuthResult. That method either
 * saves token data and moves on to LoadingActivity, or, for status 5, exchanges a code with the
 * server and lets handleLoginResponse decide. The static roomId is read from the "roomid" extra
 * and forwarded to every next screen. A ban notice arriving in intent extras is shown once, from
 * init or onNewIntent, and those extras are then cleared.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsania.domain.DeviceInfo;
import com.alsania.domain.LoginRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.DialogManager;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.net.ApiPaths;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayNativeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.R;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.photo.MediaItemInfo;
import com.alsania.ui.social.LoginCallback;
import com.alsania.ui.social.SocialManager;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class LoginListActivity extends BaseActivity{
	
	
	private RelativeLayout oneKeyLoginLayout;
	
	private SettingsManager userSettings;
	/**
	 * One listener instance serves every clickable view and branches on the view id, so a new
	 * button needs both a setOnClickListener call in init and a case here.
	 */
	private LoginClickListener clickListener = new LoginClickListener();
	private VideoView videoView;
	/**
	 * Created in onCreate before init runs, so auth callbacks always have a handler to post to;
	 * their results are handled on the thread that created it.
	 */
	private LoginHandler handler;
	private TextView agreementText;
	private TextView privacyText;
	private CheckBox agreementCheckBox;
	/**
	 * Read from the "errorCode" and "errorMsg" extras; only codeNeg1122 together with a non-empty
	 * message triggers the ban dialog.
	 */
	private int errorCode;
	private String errorMsg;
	/**
	 * Non-null only while the rule dialog is showing; the dismiss listener resets it, and
	 * showRuleDialog uses it to avoid stacking a second dialog.
	 */
	private DialogHelper ruleDialog;

	/**
	 * Static, so the value written by the most recently created instance is the one forwarded to
	 * Loading, Register and ShowLoginList screens; it defaults to 0 when the extra is absent.
	 */
	public static int roomId;
	/**
	 * Kept so onActivityResult can forward provider results to it and onDestroy can release it.
	 */
	private SocialManager authManager;


	/**
	 * Uses auth type 6 only when a phone number can be read; otherwise a toast is shown and no
	 * auth starts.
	 */
	private void startOneKeyLogin() {
        if(Utils.canGetPhoneNumber()){
			startAuth(6);
		}else {
			Utils.showToast(this, getString(R.string.get_phone_num_fail));
		}
	}
	/**
	 * Each call builds a fresh SocialManager for the given type. Its callback does no UI work
	 * itself; it maps cancel to message 2, error to 3 and success to 4 with the result in obj,
	 * leaving LoginHandler to act.
	 */
	private void startAuth(int authType) {
		authManager = new SocialManager(authType, this);

		authListener = new LoginCallback() {
			@Override
			public void onCancel() {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(MediaItemInfo mediaItemInfo) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = mediaItemInfo;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String error) {
				handler.sendEmptyMessage(3);
			}
		};
		authManager.setLoginCallback(authListener);
		authManager.login();
	}

	/**
	 * Only ticks the box and closes the dialog; the user must tap the login entry again to
	 * proceed.
	 */
	private void onAgreeClick(View view) {
		ruleDialog.dismissIfAttached();
		agreementCheckBox.setChecked(true);
	}

	private LoginCallback authListener;

	/**
	 * Status 5 is a code exchange, done with a server call in loginByCode. Statuses 1, 2 and 8
	 * carry a token in accessToken and an account in subtitle or openId. Any other status, or an empty
	 * token, leaves the screen open with nothing saved.
	 */
	private void handleAuthResult(MediaItemInfo result) {
		// -1 marks an unrecognised status and keeps the save step below from running.
		int loginKind = -1;
        String account = null;
        if (result.getStatus() == 5 ){
			loginByCode(result.getContent());
			return;
        }else if(result.getStatus() == 1){
            account = result.getSubtitle();
            loginKind = 1;
        }else if(result.getStatus() == 2){
            account = result.getOpenId();
            loginKind = 2;
        }else if(result.getStatus() == 8){
            account = result.getOpenId();
            loginKind = 8;
        }
		String access_token = result.getAccessToken();
		long expires_in = result.getDuration();

		// Example: status 2 with a non-empty token saves type 2, the openId as account and the
		// duration as a decimal string, turns auto-login off and opens Loading. Status 8 is the
		// only kind that turns auto-login on.
		if(loginKind != -1 && !TextUtils.isEmpty(access_token)){
			this.userSettings.setLoginType(loginKind);
			userSettings.saveAuthInfo(loginKind, account, access_token, String.valueOf(expires_in));
            if(loginKind == 8){
                userSettings.setAutoLogin(true);
            }else {
                userSettings.setAutoLogin(false);
            }
			goToLoading();
            LoginListActivity.this.finish();
		}
	}

	/**
	 * Sends the code with type 5 and a fixed account value to the signed weixin path; LoginRequest
	 * parses the reply into the map that reaches handleLoginResponse.
	 */
	private void loginByCode(String code){
		RequestParams params = new RequestParams();
		params.put("code",code);
		params.put("type",5);
		params.put("account","1111");
		String url = HttpRequest.sign(ApiPaths.loginWeixinPath,0);
		LoginRequest loginRequest = new LoginRequest(this);
		HttpRequest httpRequest = new HttpRequest(url,params,loginRequest,this);
		httpRequest.sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest httpRequest, Object handle) {
				// The handle is cast to a HashMap, which matches what LoginRequest returns here;
				// any other type would throw ClassCastException.
				HashMap<Object,Object> map = (HashMap<Object, Object>) handle;
				handleLoginResponse(map);
			}
		});
	}

	private void handleLoginResponse(HashMap<Object,Object> map){
		int code = (int) map.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);

		// Success stores the third-party tokens and a per-user version record before Loading; the
		// ban code with a message shows the ban dialog, and any other code shows the server
		// message as a tip.
		if(code == ApiPaths.lastStatus){//登陆成功
			saveThirdPartyLogin(map);
			//保存用户是否注册过
			UserInfo userInfo = PrefsHelper.loadLoginUser(this);
			SettingsManager settingsManager = SettingsManager.getInstance();
			// A version record is written only the first time this user id is seen with the
			// current app version name.
			if(!settingsManager.hasVersionRecord(userInfo.getUserId()+"", DeviceInfo.getInstance().getVersionName())){
				settingsManager.saveVersionRecord(userInfo.getUserId() + "", DeviceInfo.getInstance().getVersionName());
			}
			goToLoading();

		}else if(code == ApiPaths.codeNeg1122 && !TextUtils.isEmpty(message)){//用户封号
			DialogManager.showOffNumberDialog(this, message);
		}else{
			Utils.showTip(message);
		}
	}
	/**
	 * finish() here goes through the overridden finish, so ShowSelfApp dialogs are disabled as
	 * this screen closes.
	 */
	private void goToLoading(){
		Intent toLoadingIntent = new Intent(getApplicationContext(), LoadingActivity.class);
		toLoadingIntent.putExtra("roomid", roomId);
		startActivity(toLoadingIntent);
		finish();
	}

	/**
	 * Static with a WeakReference so queued messages don't hold the activity strongly; onDestroy
	 * also clears the queue.
	 */
	private static class LoginHandler extends Handler {

		private WeakReference<LoginListActivity> activityRef;

		LoginHandler(WeakReference<LoginListActivity> activityRef) {
			this.activityRef = activityRef;
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes 2, 3 and 4 match those posted by the callback in startAuth; other codes are
			// ignored.
			switch (msg.what) {
				case 3:
					Utils.showToastRes(R.string.author_fail);
					break;
				case 2:
					Utils.showToastRes(R.string.author_cancel);
					break;
				case 4:
					Utils.showToastRes(R.string.author_success);
					MediaItemInfo result = (MediaItemInfo) msg.obj;
					activityRef.get().handleAuthResult(result);

					break;
			}
		}
	}


	private class LoginClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are dropped before any branch runs.
			if(Utils.isFastDoubleClick()){
				return;
			}
			Intent intent;
			// Cases that return keep this screen open; only the nav-left and visitor cases break
			// and reach finish() at the end. Views with no case, such as the checkbox and the sina
			// button, fall to default and do nothing here.
			switch (v.getId()) {
				case R.id.btn_nav_left:
					break;
				case R.id.rl_login_list_qq_login:
					Tracker.getInstance()
							.track(EventBuilder.create()
									.withCategory("Login")
									.withPage("LoginPage")
									.withAction("LoginButton")
									.withType(EventType.Click)
									.withParam("type", "QQ")
									.build());
					// The analytics event is sent before the agreement check, so blocked taps are
					// still counted.
					if(!isAgreementChecked()){
						return;
					}
					startAuth(1);
					return;
				case R.id.rl_login_list_wx_login:
					Tracker.getInstance()
							.track(EventBuilder.create()
									.withCategory("Login")
									.withPage("LoginPage")
									.withAction("LoginButton")
									.withType(EventType.Click)
									.withParam("type", "Wechat")
									.build());
					if(!isAgreementChecked()){
						return;
					}
					startAuth(2);
					return;
				case R.id.rl_one_key_login:
					Tracker.getInstance()
							.track(EventBuilder.create()
									.withCategory("Login")
									.withPage("FastLoginPage")
									.withAction("LoginButton")
									.withType(EventType.Click)
									.build());
					if(!isAgreementChecked()){
						return;
					}
					startOneKeyLogin();
					return;
				case R.id.rl_login_list_phone_login:
					if(!isAgreementChecked()){
						return;
					}
					intent = new Intent(getApplicationContext(), PhoneRegActivity.class);
					startActivity(intent);
					return;
				case R.id.tv_login_reg:
					if(!isAgreementChecked()){
						return;
					}
					intent = new Intent(getApplicationContext(), RegisterActivity.class);
					intent.putExtra("roomid", roomId);
					startActivity(intent);
					return;
				case R.id.tv_login_login:
					if(!isAgreementChecked()){
						return;
					}
					intent = new Intent(getApplicationContext(), ShowLoginListActivity.class);
					intent.putExtra("roomid", roomId);
					startActivity(intent);
					return;
				case R.id.tv_login_visitor:
					if(!isAgreementChecked()){
						return;
					}
					// Visitor login records type 4 and goes straight to Loading without any auth
					// step, then breaks so this screen finishes.
					userSettings.setLoginType(4);
					Intent toLoading = new Intent(LoginListActivity.this,LoadingActivity.class);
					toLoading.putExtra("roomid", roomId);
					startActivity(toLoading);


					break;
				// The agreement and privacy links skip the agreement check so the user can read
				// them before ticking the box.
				case R.id.tv_rule_agreement:
					openWebPage("https://pics.appsite.example/mobile/app/userAgreement.html");
					return;
				case R.id.tv_rule_privacy:
					openWebPage("https://pics.appsite.example/mobile/app/privacyPolicy.html");
					return;

				default:
					return;
			}
			LoginListActivity.this.finish();
		}
		
	}

	/**
	 * Opens the in-app HTML screen with a fixed title, currentType 2 and the given address.
	 */
	private void openWebPage(String url) {
		Intent intent = new Intent(this, HtmlDisplayNativeActivity.class);
		intent.putExtra("title", "条款");
		intent.putExtra("currentType", 2);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Records login type 5 with auto-login off. saveAuthInfo gets union_id as account,
	 * refresh_token as token and an empty expiry, while saveWxTokens keeps all four values; keys
	 * absent from the map give null.
	 */
	private void saveThirdPartyLogin(HashMap<Object,Object> map){
		SettingsManager settingsManager = SettingsManager.getInstance();
		settingsManager.setLoginType(5);
		settingsManager.setAutoLogin(false);
		settingsManager.saveAuthInfo(5, (String) map.get("union_id"),(String)map.get("refresh_token"),"");
		settingsManager.saveWxTokens((String)map.get("open_id"),(String)map.get("access_token"),(String)map.get("refresh_token"),
				(String)map.get("union_id"));
	}

	/**
	 * Returns true only when the checkbox exists and is ticked; otherwise it shows the rule
	 * dialog, at most one at a time, and returns false.
	 */
	private boolean isAgreementChecked() {
        if(agreementCheckBox != null && agreementCheckBox.isChecked()){
        	return true;
		}
		showRuleDialog();
		return false;
	}

	private void showRuleDialog() {
		if(ruleDialog != null){
			return ;
		}
		ruleDialog = new DialogHelper();
		// The dialog is 275 by 152 dp, converted to pixels for the current density.
		int width = DensityUtils.dpToPx(275);
        int height = DensityUtils.dpToPx(152);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_login_show_rule, null);
		TextView contentText = rootView.findViewById(R.id.tv_rule_content);
		View exitView = rootView.findViewById(R.id.tv_rule_exit);
		View agreeView = rootView.findViewById(R.id.tv_rule_agree);
		String tips = getString(R.string.login_rule_content);
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(tips);
		ClickableSpan agreementUrlSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openWebPage("https://pics.appsite.example/mobile/app/userAgreement.html");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
        // Each span runs from an opening 《 through its closing 》; the +1 is needed because span
        // ends are exclusive. Example: in "xy《A》z《B》" the first span is 2 to 5 and the second
        // search starts at 6, giving 6 to 9. The text must contain two such pairs.
        int start = tips.indexOf("《");
        int end = tips.indexOf("》") + 1;
		style.setSpan(agreementUrlSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentText.setText(style);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#e75567")),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan secretUrlSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openWebPage("https://pics.appsite.example/mobile/app/privacyPolicy.html");
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		start = tips.indexOf("《",end + 1);
		end = tips.indexOf("》",end) + 1;
		style.setSpan(secretUrlSpan,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#e75567")),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		//这一步必须要做,否则点击事件不响应
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		//设置textview的文本
		contentText.setText(style);
		//设置textiview的高亮和选区的背景颜色（设置为透明或好看颜色就好）
		contentText.setHighlightColor(0x00000000);
		exitView.setOnClickListener(this::onExitClick);
		agreeView.setOnClickListener(this::onAgreeClick);
		// Outside touches don't close it; only the exit or agree views dismiss it.
		ruleDialog.setTouchOutsideCancelable(false);
		ruleDialog.showDialog(this,rootView,1.0F,Gravity.CENTER,width,height,0,R.style.dialog);
        // Clearing the field lets the next blocked tap show a new dialog.
        ruleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ruleDialog = null;
			}
		});
	}

	/**
	 * Leaves the checkbox unticked, so entries stay blocked.
	 */
	private void onExitClick(View view) {
		ruleDialog.dismissIfAttached();
	}


	/**
	 * Every path that closes this screen disables ShowSelfApp dialogs first.
	 */
	@Override
	public void finish() {
		ShowSelfApp.setEnableDialogs(false);
		super.finish();
	}

	@Override
	public void init() {

		agreementText = findViewById(R.id.tv_rule_agreement);
		privacyText = findViewById(R.id.tv_rule_privacy);
		agreementText.setOnClickListener(clickListener);
		privacyText.setOnClickListener(clickListener);
		agreementCheckBox = findViewById(R.id.agreement_check_box);
		agreementCheckBox.setOnClickListener(clickListener);

		RelativeLayout loginByQqBtn = (RelativeLayout) findViewById(R.id.rl_login_list_qq_login);
		loginByQqBtn.setOnClickListener(clickListener);
		findViewById(R.id.rl_login_list_phone_login).setOnClickListener(clickListener);

		findViewById(R.id.tv_login_login).setOnClickListener(clickListener);
		findViewById(R.id.tv_login_reg).setOnClickListener(clickListener);

		// Wired to the shared listener, which has no case for this id, so taps do nothing.
		RelativeLayout loginByWbBtn = (RelativeLayout) findViewById(R.id.rl_login_list_sina_login);
		loginByWbBtn.setOnClickListener(clickListener);
		View loginByGuestBtn = findViewById(R.id.tv_login_visitor);
		loginByGuestBtn.setOnClickListener(clickListener);
		// The visitor entry is hidden when SettingsManager reports visitor mode as disabled.
		if(SettingsManager.getInstance().isVisitorEnabled()){
			loginByGuestBtn.setVisibility(View.VISIBLE);
		}else {
			loginByGuestBtn.setVisibility(View.GONE);
		}


		RelativeLayout loginByWechatBtn = (RelativeLayout) findViewById(R.id.rl_login_list_wx_login);
		loginByWechatBtn.setOnClickListener(clickListener);
		oneKeyLoginLayout = findViewById(R.id.rl_one_key_login);
		oneKeyLoginLayout.setOnClickListener(clickListener);
		videoView = (VideoView) findViewById(R.id.video_view);
		// The extras are reset on the intent so a later read of the same intent does not show the
		// ban dialog again.
		if(errorCode == ApiPaths.codeNeg1122 && !StringUtils.isEmpty(errorMsg)){
			getIntent().putExtra("errorCode", 0);
			getIntent().putExtra("errorMsg", "");
			DialogManager.showOffNumberDialog(this, errorMsg);
		}
	}
	
	@Override
	public void refresh(Object... params) {

	}

	/**
	 * 处理登录过程中的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result is forwarded to authManager whatever the result code, since provider SDKs
		// report back here; the image-path toast below runs only for RESULT_OK.
		super.onActivityResult(requestCode, resultCode, intent);
		if(authManager != null){
			authManager.onActivityResult(requestCode, resultCode, intent);
		}

		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		//选择本地图片回调的逻辑
		Uri uri = intent.getData();
		if(null != uri){
			String path = PhotoFileHelper.getPathFromUri(uri, this);
			Utils.showToast(this,path);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginlist_layout);
		StatusBarUtils.applyStatusBarStyle(this,null);
		handler = new LoginHandler(new WeakReference<LoginListActivity>(this));
		// Read before init so clicks forward the right room id.
		roomId = getIntent().getIntExtra("roomid", 0);
		this.errorCode = getIntent().getIntExtra("errorCode", 0);
		this.errorMsg = getIntent().getStringExtra("errorMsg");

		userSettings =SettingsManager.getInstance();
		init();
	}

	@Override
	protected void onDestroy() {
		// Removing queued messages stops handleAuthResult running after destruction; the manager
		// is then released and dropped.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		if(authManager != null){
			authManager.release();
			authManager = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls exit() and then still passes the event to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					exit();
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes getIntent return the new extras, so the ban check below sees
		// them.
		this.setIntent(intent);
		this.errorCode = getIntent().getIntExtra("errorCode", 0);
		this.errorMsg = getIntent().getStringExtra("errorMsg");
		if(errorCode == ApiPaths.codeNeg1122 && !TextUtils.isEmpty(errorMsg)){
			getIntent().putExtra("errorCode", 0);
			getIntent().putExtra("errorMsg", "");
			DialogManager.showOffNumberDialog(this,errorMsg);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The video view is looked up in init, which onCreate always runs before any pause.
		videoView.pause();
	}

	@Override
	protected void onResume() {
		StatusBarUtils.applyStatusBarStyle(this,null);
		super.onResume();
		// Visibility is rechecked on every resume, so the one-key entry follows the current result
		// of canGetPhoneNumber.
		if(Utils.canGetPhoneNumber()){
			oneKeyLoginLayout.setVisibility(View.VISIBLE);
		}else {
			oneKeyLoginLayout.setVisibility(View.GONE);
		}
	}

}
