/*
 * Runs the launch flow: on a first run it shows an agreement dialog with two clickable links, then
 * a permission explanation dialog and a storage permission request, and either answer to that
 * request leads to startLoading. startLoading sets up SDKs and device data, queues several server
 * tasks through addTask and picks a login path in autoLogin from the saved login type. Answers for
 * every queued task come back through refresh, keyed by task number. There a successful login
 * routes on through LaunchRouter and a failed one hands over to LoginListActivity through
 * showLoginError. roomId and downRoom are carried from the launch intent and the login answers
 * into that routing.
 */
package com.alsania.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.domain.DeviceInfo;
import com.alsania.domain.MiscInfo;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.DialogManager;
import com.alsania.message.LaunchRouter;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerConfig;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AffinityRulesBean;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.DeviceSdkHelper;
import com.alsania.utils.OaidHelper;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class LoadingActivity extends  BaseActivity {

	/**
	 * Created in startLoading before autoLogin queues any login task, because the login branches
	 * of refresh call it to route on.
	 */
	private LaunchRouter roomEnterHelper;
	/**
	 * Starts as the launch intent's custom_url extra and is replaced by a non-empty downroom value
	 * from a successful login answer.
	 */
	private String downRoom;
	private SettingsManager appSettings;
	private PermissionRequester permissionHelper;
	/**
	 * Read from SettingsManager in autoLogin; it selects which login task is queued, and
	 * loginWithToken rejects -1.
	 */
	private int loginType;
	private String account;
	private String password;
	private String accessToken;
	/**
	 * Kept as text so loginWithToken can check it is numeric before parsing it to a long; login
	 * types 5, 7 and 8 set it to "0".
	 */
	private String expireTime;
	/**
	 * Room id from the launch intent's roomid extra, 0 when absent; it is sent with each login and
	 * passed on to both routing and LoginListActivity.
	 */
	private int roomId;
	private ArrayList<MiscInfo> itemList = new ArrayList<MiscInfo>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a cancelled result (resultCode 0) for request code 10000 asks for storage
		// permission again; any other result is ignored here.
		if(resultCode == 0) {
			if (requestCode == 10000) {
				requestStoragePermission();
			}
		}
	}

	/**
	 * 处理用户协议显示
	 * @param type 0为“用户许可协议”， 1为“隐私政策”
	 */
	private void showAgreement(int type) {
		String title, url;
		// Both branches open the same page screen with the same title and currentType 2; only the
		// url differs.
		if(type==0) {
			title = "条款";
			url = "https://pics.vendor.example/mobile/app/userAgreement.html";
			Intent intent = new Intent(this, HtmlDisplayNativeActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("currentType", 2);
			intent.putExtra("url", url);
			startActivity(intent);
		} else {
			title = "条款";
			url = "https://pics.vendor.example/mobile/app/privacyPolicy.html";
			Intent intent = new Intent(this, HtmlDisplayNativeActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("currentType", 2);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applied on every finish, including the early finish in onCreate and the one in
		// showLoginError, so each exit plays the zoom animation.
		this.overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
	}

	@Override
	public void init() {

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the app's task already exists and this screen is started again from the launcher,
		// it closes at once so the running task comes forward instead of a second launch flow
		// starting.
		if (!isTaskRoot()) {
		    Intent intent = getIntent();
		    if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
		}
		setContentView(R.layout.loading_act);
		StatusBarUtils.setStatusBar(this,null);
		this.overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_in);
		PrefsHelper.clearNetType(this);
		Intent intent = getIntent();
		if (intent != null) {
			// Read before any request is built, so every login task and the error hand-off carry
			// the same room.
			roomId = intent.getIntExtra("roomid", 0);
		}
		// A true flag means the agreement has not yet been accepted; accepting stores false, so
		// later launches take the else branch.
		if (PrefsHelper.isRoomRecommendShowed()) {
			String content = String.format(getString(R.string.rule_content2), getString(R.string.app_name), getString(R.string.app_name), getString(R.string.app_name));
			SpannableStringBuilder spMessage = new SpannableStringBuilder();
			spMessage.append(content);
			//设置用户协议点击事件
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					if (!Utils.isFastClick()) {
						showAgreement(0);
					}
				}
			};
			//设置隐私政策点击事件
			ClickableSpan clickableSpan2 = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					if (!Utils.isFastClick()) {
						showAgreement(1);
					}
				}
			};
			//设置用户协议可点击文字范围
			int index = content.indexOf("请仔细阅读") + 5;
			int index2 = index + 11;
			int index3 = content.indexOf("，了解") ;
			spMessage.setSpan(clickableSpan, index, index2 - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			//设置隐私政策可点击文字范围
			spMessage.setSpan(clickableSpan2, index2, index3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			//设置高亮文字颜色
			ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#e75567"));
			ForegroundColorSpan mForegroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#e75567"));
			spMessage.setSpan(mForegroundColorSpan, index, index2 - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spMessage.setSpan(mForegroundColorSpan2, index2, index3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


			DialogManager.showUserAgreementDialog(this, getString(R.string.agreement_rule), spMessage,new OnUserActionListener() {
				@Override
				public void userAction(boolean isSure) {
					// Declining exits the app through BaseActivity.exit, so nothing further loads;
					// accepting continues with the permission explanation.
					if(isSure){
						PrefsHelper.saveRoomRecommendShowed(false);
						showPermissionDialog();
					}else {
						BaseActivity.exit();
					}
				}
			});
		} else {
			// Without the agreement dialog, the permission explanation still shows until its
			// button stores the shown flag; after that, loading starts straight away.
			if(!PrefsHelper.isPermissionsShown()) {
				showPermissionDialog();
			} else {
				startLoading();
			}
		}
	}

	private void showPermissionDialog() {
		//申请存储卡权限
		final DialogHelper dialog = new DialogHelper();
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_show_permissions, null);
		TextView permissionsDescription = (TextView) contentView.findViewById(R.id.tv_permissions_description);
		TextView know = (TextView) contentView.findViewById(R.id.tv_know);
		String content = String.format(getString(R.string.permissions_description), getString(R.string.app_name));
		permissionsDescription.setText(content);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissIfAttached();
				PrefsHelper.savePermissionsShown(true);
				requestStoragePermission();
			}
		});
		dialog.setTouchOutsideCancelable(false);
		dialog.showDialog(this,contentView,1.0f,Gravity.CENTER, DensityUtils.dpToPx(275.0f),DensityUtils.dpToPx(327.0f),0,R.style.dialog);
	}
	private void requestUserInit() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// The answer arrives in refresh under key 10055.
		addTask(new ServiceTask(10055, params), this);
	}
	private void requestServerInfo() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// Used for login type 4; the answer is handled under key 20015 in refresh.
		addTask(new ServiceTask(20015, params), this);
	}

	private void loginWithPassword() {
		// Missing saved credentials skip the server and go straight to LoginListActivity with
		// error code 0 and an empty message.
		if (account == null || password == null) {
			showLoginError(0, "");
			return;
		}
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("account", this.account);
		params.put("password", this.password);
		params.put("roomid", roomId);
		addTask(new ServiceTask(1000, params), this);
	}

	private void loginWithToken() {
		DebugLog.logDebug("Login", "start login");
		// Any missing field or a non-numeric expireTime sends the user to LoginListActivity; the
		// numeric check runs before Long.parseLong below.
		if (loginType == -1 || account == null || accessToken == null ||
				!Utils.isNumeric(expireTime)) {
			showLoginError(0, "");
			return;
		}

		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomId);
		params.put("type", loginType);
		params.put("account", account);
		params.put("accesstoken", accessToken);
		params.put("expiretime", Long.parseLong(expireTime));
		addTask(new ServiceTask(1003, params), this);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// params[0] is the task number and params[1] the answer map; a null map is dropped without
		// routing or opening the error screen.
		int key = (Integer) params[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map == null)
			return;
		switch (key) {
			case 10055:
				// User init is marked done only on ApiPaths.lastStatus, so on a later launch the
				// OAID callback sees it unset and asks again.
				int lastState = (Integer) map.get(ApiPaths.statusCodeKey);
				if(lastState == ApiPaths.lastStatus) {
					SettingsManager.getInstance().setUserInitDone(true);
				}
				break;
			case 20015:
				int postStatusCode = (Integer) map.get(ApiPaths.statusCodeKey);
				String message = (String) map.get(ApiPaths.messageKey);
				// Success stores login type 4 and clears the server-check flag before routing, so
				// the next launch's autoLogin takes the same branch.
				if (postStatusCode == 0) {
					SettingsManager settingsManager = SettingsManager.getInstance();
					settingsManager.setLoginType(4);
					settingsManager.setNeedServerCheck(false);
					roomEnterHelper.checkResourcesThenRoute(this, roomId,
							downRoom);
				} else {
					// Code ApiPaths.codeNeg1122 gets no toast, but every failure still goes to
					// LoginListActivity with its code and message.
					if(postStatusCode != ApiPaths.codeNeg1122) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					showLoginError(postStatusCode, message);
				}
				break;
			case 1000:
				int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
				String msg = (String) map.get(ApiPaths.messageKey);
				if (statusCode == 0) {
					// A non-empty downroom from the server overrides the launch custom_url; an
					// empty or absent one keeps it.
					if (map.containsKey("downroom")
							&& !StringUtils.isEmpty((String) map.get("downroom")))
						downRoom = (String) map.get("downroom");
					roomEnterHelper.checkResourcesThenRoute(this, roomId,
							downRoom);
					// Returning skips the showLoginError call after the if-else, so only failures
					// reach it.
					return;
				} else {
					if(statusCode != ApiPaths.codeNeg1122){
						Utils.showMessage(this, msg);
					}
				}
				showLoginError(statusCode, msg);
				break;
			case 1003:
				DebugLog.logDebug("Login", "login finish");
				statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
				msg = (String) map.get(ApiPaths.messageKey);
				// Unlike task 1000, token login success is tested against ApiPaths.lastStatus, not
				// 0.
				if (statusCode == ApiPaths.lastStatus) {
					UserInfo userInfo = PrefsHelper.loadLoginUser(this);
					appSettings = SettingsManager.getInstance();
					if (map.containsKey("downroom")
							&& !StringUtils.isEmpty((String) map.get("downroom")))
						downRoom = (String) map.get("downroom");
					DebugLog.logDebug("Login", "start check rs version");
					// The version record for this user id and app version is written only when not
					// yet present, so each pair is saved once.
					if (!appSettings.hasVersionRecord(userInfo.getUserId() + "", DeviceInfo.getInstance().getVersionName())) {
						appSettings.saveVersionRecord(userInfo.getUserId() + "", DeviceInfo.getInstance().getVersionName());
					}
					roomEnterHelper.checkResourcesThenRoute(this, roomId,
							downRoom);
					return;
				}else{
					if(statusCode != ApiPaths.codeNeg1122){
						Utils.showMessage(this, msg);
					}
				}
				showLoginError(statusCode, msg);
				break;
			// The config and affinity answers only change stored settings; they never route or
			// open the error screen.
			case 21003:
				handleOtherSwitch(map);
				break;
			case 20029:
				// 亲密度规则存起来，关注、点赞、评论的提示从中读取加的亲密度
				if (map.get("entities") != null) {
					SettingsManager.getInstance().setAffinityRules((HashMap<String, AffinityRulesBean>) map.get("entities"));
				}
				break;
		}
	}

	/**
	 * Opens LoginListActivity with the room and the error details, then closes this screen; every
	 * failed or impossible login ends here.
	 */
	private void showLoginError(int statusCode, String statusMessage) {
		Intent intent = new Intent(this, LoginListActivity.class);
		intent.putExtra("roomid", roomId);
		intent.putExtra("errorCode", statusCode);
		intent.putExtra("errorMsg", statusMessage);
		startActivity(intent);
		finish();
	}

	private void saveJsonData(Object params) {
		if (params == null) {
			return;
		}
		JSONObject jsonObject = (JSONObject) params;
		// optInt yields 0 when statuscode is missing, so the text is stored only when the code
		// reads 0 and a data object exists.
		int statusCode = jsonObject.optInt("statuscode");

		if (statusCode == 0 && jsonObject.optJSONObject("data") != null) {
			PrefsHelper.saveInputEmojiJson(jsonObject.toString());
		}
	}
private void handleOtherSwitch(HashMap<Object, Object> map) {
	if (map == null) {
		return;
	}
	int statusCode = (Integer)map.get(ApiPaths.statusCodeKey);
	// The switch string is stored only on ApiPaths.lastStatus with a non-null shall_other_switch
	// value; otherwise nothing is written.
	if(statusCode == ApiPaths.lastStatus) {
		if (null==map.get("shall_other_switch")) {
		} else {
			PrefsHelper.saveOtherSwitches(LoadingActivity.this, (String) map.get("shall_other_switch"));
		}
	}
}
	@Override
	protected void onResume() {
		StatusBarUtils.setStatusBar(this,null);
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper exists only after requestStoragePermission has run, so results that arrive
		// before that are not forwarded.
		if (permissionHelper != null) {
			boolean consumed = permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
		}
	}

	private void requestStoragePermission() {
		if(permissionHelper == null) {
			permissionHelper = new PermissionRequester(this);
		}
		// Granted and denied both call startLoading, so loading goes on whether or not the storage
		// permission is given.
		permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
			@Override
			public void onGranted() {
				startLoading();
			}

			@Override
			public void onDenied(String permission) {
				startLoading();
			}
		});
	}

	private void startLoading() {
		initSdks();
		// The OAID arrives in a callback, which posts the user-init request to the UI thread, and
		// only if user init is not yet marked done.
		new OaidHelper(new OaidHelper.OaidCallback() {
			@Override
			public void onOaidReceived(String oaid) {
				DeviceInfo.getInstance().setChannel(oaid);
				if(!SettingsManager.getInstance().isUserInitDone()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestUserInit();
						}
					});
				}
			}
		}).requestOaid(this);
		Utils.initChannel(this);
		Utils.initDeviceInfo(this);
		DeviceSdkHelper.fetchSdkSwitch(getApplicationContext());
		Intent intent = getIntent();
		// downRoom and roomEnterHelper must be set before the requests below, because the login
		// answers read both.
		downRoom = intent.getStringExtra("custom_url");		StatusBarUtils.initStatusBar(this);
		roomEnterHelper = new LaunchRouter();
		requestConfig();
		requestAffinityRules();
		loadEmojiConfig();
		autoLogin();
	}

	private void initSdks() {
		ShowSelfApp.getInstance().onAppIdle();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {
			}

			@Override
			public void onViewInitFinished(boolean arg0) {
			}
		};
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	private void autoLogin() {
		appSettings = SettingsManager.getInstance();
		// Types 1 to 3 reuse the stored expire time, types 5, 7 and 8 pass "0", and type 4 asks
		// for server info. Any other value, such as -1, goes to the error screen.
		loginType = appSettings.getLoginType();
		HashMap<Object, Object> loginData = appSettings.getLoginInfo(loginType);
		switch (loginType) {
			case 0: // password
				account = (String) loginData.get("account");
				password = (String) loginData.get("password");
				loginWithPassword();
				break;
			case 1:
			case 2:
			case 3:
				account = (String) loginData.get("account");
				accessToken = (String) loginData.get("accesstoken");
				expireTime = (String) loginData.get("expiretime");
				loginWithToken();
				break;
			case 4: {
				requestServerInfo();
			}
				break;
			case 5:
			case 7:
			case 8:
				account = (String) loginData.get("account");
				accessToken = (String) loginData.get("accesstoken");
				expireTime = "0";
				loginWithToken();
				break;
			default:
				showLoginError(0, "");
				break;
		}
		// enable stats or not
		ShowSelfApp.setEnableStats(appSettings.isMessageSoundOn());
	}

	public void requestConfig() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		addTask(new ServiceTask(21003, params),
				this);
	}

	public void requestAffinityRules() {
		addTask(new ServiceTask(20029, new HashMap<Object, Object>()), this);
	}

	public void loadEmojiConfig() {
		// The answer goes to saveJsonData, which keeps it in preferences only when it reports
		// success.
		String url = ServerConfig.siteUrl + "/json/enmoji20180911.json";
		RequestParams params = new RequestParams();
		ResponseParser parser = new ResponseParser(1);
		HttpRequest request = new HttpRequest(url, params, parser, this);
		request.get(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object params) {
				saveJsonData(params);
			}
		});
	}
}
