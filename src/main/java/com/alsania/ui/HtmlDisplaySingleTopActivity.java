/*
 * Shows a web page in a Tencent X5 WebView built in code and connects the page to native features
 * through custom-scheme links. `init` runs from `onCreate`. It adds query parameters to the
 * requested URL, sets up the title bar and WebView, and loads the page. `PageWebViewClient` then
 * handles every navigation: it can close or go back, lock history, ask for camera and microphone,
 * store phone or ID-check results, or open in-app screens. File inputs go from the chrome client's
 * chooser to a bottom dialog, then a permission request, then a gallery pick or camera capture,
 * and back through `onActivityResult` into `deliverFileResult`. `bindState`, `idCheckResult` and
 * `historyLocked` are shared by the back key, the nav buttons and the URL handler, and they decide
 * how leaving the page behaves.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alsania.domain.ShareContent;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.RequestHelper;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.SocialManager;
import com.alsania.ui.juvenile.activity.JuvenileHallActivity;
import com.alsania.ui.juvenile.guard.JuvenileEventHolder;
import com.alsania.utils.Utils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.pay.SaleKeyController;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galtenix.checkVersion.activity.HomeVestActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * H5展示页面，非Fragment方式添加
 */
public class HtmlDisplaySingleTopActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id taken from a startPerform link; `checkCameraAvailable` stores it and `reportCameraCheck`
	 * passes it on when opening the push stream.
	 */
	private int pendingResult;
	private String title;
	private String url;
	private boolean showShare;
	private int type;
	private int bindState;
	/**
	 * Stays -1 until the page reports a bindIdCheck result. While it is -1, `exitPage` simply
	 * finishes.
	 */
	private int idCheckResult = -1;
	private WebView webView;
	private TextView navTitleView;
	private ImageView closeButton;
	private Button leftButton;
	private TextView rightNavText;
	private LinearLayout helpContainer;
	final int baseCode = 100;
	/**
	 * When true, back actions leave the page instead of stepping back through WebView history. It
	 * is set when `bindState` is non-zero or when the page sends a clearhistory link.
	 */
	private boolean historyLocked;
	/**
	 * One-shot flag set after the ID-check reload in `onNewIntent`; the next history update clears
	 * the WebView's back stack and resets the flag.
	 */
	private boolean clearHistoryOnUpdate;
	private SaleKeyController rechargeHelper;
	// 分享实例
	private SocialManager shareHelper;
	private UserInfo userInfo;
	private int state = 0;
	private final int fixedCode = 100;
	private String originalUrl;
	private PermissionRequester permissionHelper;

	/**
	 * Only one of these two chooser callbacks is answered per upload, and `deliverFileResult`
	 * nulls it so it is never answered twice.
	 */
	private android.webkit.ValueCallback<Uri> uploadCallback;
	private ValueCallback<Uri[]> multiUploadCallback;
	/**
	 * True while the upload dialog is open with no choice made, so that dismissing it by cancel or
	 * an outside tap answers the page with null.
	 */
	private boolean awaitingFileResult;

	// 分享回调
	private ShareListener shareCallback = new ShareListener(){
		// Each share callback hides the loading indicator that `onClick` showed before starting
		// the share.
		@Override
		public void onSuccess(){
			Utils.dismissLoading(HtmlDisplaySingleTopActivity.this);
			// 分享成功
			Utils.showToast(getApplicationContext(), R.string.share_success);
			// Reports the finished share to the server through the helper that performed it.
			RequestHelper.reportShare(shareHelper,-1);
		}

		@Override
		public void onError(){
			// 分享失败
			Utils.showToast(getApplicationContext(), R.string.share_fail);
			Utils.dismissLoading(HtmlDisplaySingleTopActivity.this);
		}

		@Override
		public void onCancel(){
			// 分享取消
			Utils.dismissLoading(HtmlDisplaySingleTopActivity.this);
			Utils.showToast(getApplicationContext(), R.string.share_cancel);
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
			// The callback is kept until a picture arrives or the user backs out. Returning true
			// tells the WebView that the chooser is handled natively.
			multiUploadCallback = valueCallback;
			showUploadDialog();
			return true;
		}

		private IX5WebChromeClient.CustomViewCallback customViewCallback = null;
		private View customView = null;

		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
			// If a custom view is already showing, this only tells it that it was hidden and
			// returns, so the new view is not added.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}
			// Swaps the WebView out of its parent and puts the full-screen view in its place.
			// `onHideCustomView` reverses the swap.
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			customView = view;
			customViewCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				// Puts the WebView back into whichever parent currently holds the custom view.
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(webView);
				customView = null;
			}
		}
	};

	@Override
	public void init() {
		// The user loaded here is later updated by bind links and read by `backToHome` to pick the
		// home screen.
		userInfo = PrefsHelper.loadLoginUser(this);
		title = getIntent().getStringExtra("title");
		try {
			if (!TextUtils.isEmpty(title)) {
				// The title may arrive URL-encoded. If decoding fails, the raw title is kept and
				// the error is only logged.
				title = URLDecoder.decode(title, "UTF-8");
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		url = getIntent().getStringExtra("url");
		showShare = getIntent().getBooleanExtra("showShare", false);
		type = getIntent().getIntExtra("type", 0);
		bindState = getIntent().getIntExtra("bindState", 0);

		// URLs without an http: or https: prefix are treated as encoded and decoded first; any
		// decoding failure replaces the URL with an empty string.
		if (url != null && (!url.startsWith("http:") && !url.startsWith("https:"))) {
			try {
				url = Utils.decodeUrl(url);
			} catch (Exception e) {
				url = "";
			}
		}
		url = Utils.normalizeUrl(url);

		// Picks the marker that carries the activity parameter; type 1 sends it as idCheckData
		// instead. The '?' becomes '&' when the URL already has a query.
		String suffix = "?activity=";
		if (type == 1) {
			suffix = "?idCheckData=";
		}
		if (url.contains("?")) {
			suffix = suffix.replace("?", "&");
		}
		if (bindState != 0) {
			historyLocked = true;
		}

		// Keeps the URL from before the tracking parameters are added; sharing uses this copy.
		originalUrl = url;

		url = url + suffix + Utils.getActivityParam(this) + "&version=" + Utils.getPackageInfo(this).versionName;
		url = url + "&scheme=com.bradavio.ui";
		// Must run after the URL is built and before `loadUrl`, because in light mode it may
		// append pageNoPadding to the finished URL.
		setupTitleBar();

		navTitleView = (TextView) findViewById(R.id.tv_nav_title);
		navTitleView.setText(title);
		navTitleView.setSelected(true);
//设置window的模式。
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// The WebView is created in code rather than taken from the layout; it is added to the
		// help container once the page has started loading.
		webView = new WebView(this);
		WebViewClient client = new PageWebViewClient(this);
		webView.setWebViewClient(client);
		DownloadHandler listener = new DownloadHandler();
		webView.setDownloadListener(listener);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// mixed images and media only, no mixed scripts
			settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Zero is a fully transparent color, so the layout behind the WebView shows through.
		webView.getView().setBackgroundColor(0);//设置背景透明
		settings.setPluginState(WebSettings.PluginState.ON);//支持插件
		// 设置支持双击放大、缩小；
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setDomStorageEnabled(true);
		webView.setWebChromeClient(chromeClient);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Fixes text scaling at 100 percent, so the system font size does not change the page
		// layout.
		settings.setTextZoom(100);
		webView.loadUrl(url);

		helpContainer = (LinearLayout) findViewById(R.id.setting_help_html);
		helpContainer.addView(webView);
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		leftButton.setOnClickListener(this);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		rightNavText = (TextView) findViewById(R.id.tv_nav_right);
		if (showShare) {
			rightNavText.setVisibility(View.VISIBLE);
			rightNavText.setText(R.string.share_bigphoto_menu);
			rightNavText.setOnClickListener(this);
			rightNavText.setTextSize(14);
		}
	}

	/**
	 * 设置沉浸式状态栏
	 */
	private void setupTitleBar() {
		StatusBarUtils.initStatusBar(this, null);
		// With the title hidden, light mode tries dark status-bar icons. If that fails, the status
		// bar is painted black and the page is told not to pad itself; otherwise the status-bar
		// placeholder is removed.
		boolean showTitle = getIntent().getBooleanExtra("displayTitle", true);
		if (!showTitle) {
			findViewById(R.id.rl_html_header).setVisibility(View.GONE);
			if (getIntent().getBooleanExtra("lightMode", false)) {
				boolean dark = StatusBarUtils.setLightStatusBar(this, true);
				if (!dark) {
					findViewById(R.id.immersive_status_bar).setBackgroundColor(Color.BLACK);
					url += "&pageNoPadding=true";
				}
			} else {
				findViewById(R.id.immersive_status_bar).setVisibility(View.GONE);
				StatusBarUtils.setImmersive(this, false);
			}
		} else {
			findViewById(R.id.rl_html_header).setVisibility(View.VISIBLE);
			if (StatusBarUtils.isSupported()) {
				StatusBarUtils.setStatusBarColor(this, findViewById(R.id.immersive_status_bar), R.color.WhiteColor,
						true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_display_immersive_layout);
		// A translucent window format is set before `init` creates the WebView.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		init();
	}

	@Override
	protected void onResume() {
		try {
			// Looks up the WebView's public `onResume` by reflection and calls it before the
			// activity resumes; any failure is only logged.
			Class<?> clazz = webView.getClass();
			Method method = clazz.getMethod("onResume");
			method.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			// Pauses the WebView the same reflective way before the activity pauses.
			Class<?> clazz = webView.getClass();
			Method method = clazz.getMethod("onPause");
			method.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached and destroyed, then nulled; `onNewIntent` checks for that null.
		webView.removeAllViews();
		helpContainer.removeAllViews();
		webView.destroy();
        webView = null;

		super.onDestroy();
		// After destruction, all WebView cookies are removed, so the next page opens without this
		// session's cookies.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (webView == null)
			return;
		Uri uri = intent.getData();
		if (uri != null) {
			String url = uri.getQueryParameter("url");
			ResponseParser parser = new ResponseParser(1);
			RequestParams params = new RequestParams();
			HttpRequest httpRequest = new HttpRequest(url, params, parser, this);
			OnRequestFinishListener listener = new OnRequestFinishListener() {
				@Override
				public void onRequestFinish(HttpRequest t, Object response) {
					// Once the request completes, the built URL is reloaded with idCheck=1.
					// Setting `clearHistoryOnUpdate` makes that reload the start of a fresh
					// history.
					webView.loadUrl(HtmlDisplaySingleTopActivity.this.url + "&idCheck=1");
					clearHistoryOnUpdate = true;
				}
			};
			httpRequest.get(listener);
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11111 is the gallery pick and 22222 the camera capture. They are handled only while the
		// page still waits on a chooser callback.
		if ((requestCode == 11111 || requestCode == 22222)
				&& (multiUploadCallback != null || uploadCallback != null)) {
			Uri resultUri = null;
			// Any result other than RESULT_OK leaves `resultUri` null, which tells the page the
			// choice was cancelled.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 11111) {
					resultUri = data.getData();
					if (resultUri == null) {
						Utils.showToastById(R.string.network_get_photo_fail);
					}
				} else if (requestCode == 22222) {
					// Same path that `captureImage` handed to the camera as its output file. It is
					// passed to `PhotoFileHelper.rotatePhotoToDcim` with -1.
					String path = Utils.getStoragePath() + "/myPhoto/temp";
					File newFile = PhotoFileHelper.rotatePhotoToDcim(this, path, -1);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						resultUri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance()
								.getPackageName() + ".fileprovider", newFile);
					} else {
						resultUri = Uri.fromFile(newFile);
					}
				}
			}
			deliverFileResult(resultUri);
		}
		// These request codes belong to the share SDKs and go to the helper created by the last
		// share tap.
		if (shareHelper != null
				&& (requestCode == 10103
				|| requestCode == 10001 || requestCode == 10104)) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_nav_left:
				// The left button leaves the page when history is locked; otherwise it steps back
				// in WebView history and finishes only when no history remains.
				if (historyLocked) {
					if (bindState != 0) {
						exitPage();
					} else {
						finish();
					}
				} else if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				break;
			case R.id.iv_close:
				// The close icon always leaves, ignoring history, but still goes through
				// `exitPage` when a bind flow is active.
				if (bindState != 0) {
					exitPage();
				} else {
					finish();
				}
				break;
			case R.id.tv_nav_right:
				showShareDialog();
				break;
			case R.id.iv_share_wx_space:
				// Every share icon builds a fresh `SocialManager` for its platform. If the app is
				// missing, a tip is shown; otherwise loading is shown, the helper is stored for
				// `onActivityResult`, and the share runs with that icon's scene code.
				shareHelper = new SocialManager(2, HtmlDisplaySingleTopActivity.this);
				if (!shareHelper.isAvailable()) {
					Utils.dismissLoading(HtmlDisplaySingleTopActivity.this);
					String tip = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_wx_tip);
					Utils.showToastText(tip);
				} else {
					Utils.showLoading(HtmlDisplaySingleTopActivity.this);
					setShareHelper(shareHelper);
					ShareUtils.share(buildShareContent(),
							shareHelper, 22, 100003, shareCallback);
				}
				break;
			case R.id.iv_share_wx_friend:
				// 打开微信分享;
				shareHelper = new SocialManager(2, HtmlDisplaySingleTopActivity.this);
				if (!shareHelper.isAvailable()) {
					Utils.dismissLoading(HtmlDisplaySingleTopActivity.this);
					String tip = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_wx_tip);
					Utils.showToastText(tip);
				} else {
					Utils.showLoading(HtmlDisplaySingleTopActivity.this);
					setShareHelper(shareHelper);
					ShareUtils.share(buildShareContent(),
							shareHelper, 2, 100003, shareCallback);
				}
				break;
			case R.id.iv_share_qzone:
				shareHelper = new SocialManager(1,HtmlDisplaySingleTopActivity.this);
				if (!shareHelper.isAvailable()) {
					Utils.dismissLoading(HtmlDisplaySingleTopActivity.this);
					String tip = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_qq);
					Utils.showToastText(tip);
				} else {
					Utils.showLoading(HtmlDisplaySingleTopActivity.this);
					setShareHelper(shareHelper);
					ShareUtils
							.share(buildShareContent(),shareHelper, 11, 100003, shareCallback);
				}
				break;
			case R.id.iv_share_qq:
				shareHelper = new SocialManager(1,HtmlDisplaySingleTopActivity.this);
				if (!shareHelper.isAvailable()) {
					Utils.dismissLoading(HtmlDisplaySingleTopActivity.this);
					String tip = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_qq);
					Utils.showToastText(tip);
				} else {
					Utils.showLoading(HtmlDisplaySingleTopActivity.this);
					setShareHelper(shareHelper);
					ShareUtils.share(buildShareContent(),
							shareHelper, 1, 100003, shareCallback);
				}
				break;
		}
	}

	private void exitPage() {
		// bindState 1 with a reported result of 0 opens the juvenile hall screen with spvSwitch 2
		// before finishing. bindState 2 with result 1 returns home, which finishes by itself.
		if (bindState == 1 && idCheckResult == 0){
			Utils.showToastById(R.string.juvenile_mode_state_open);
			Intent intent = new Intent(HtmlDisplaySingleTopActivity.this, JuvenileHallActivity.class);
			intent.putExtra("spvSwitch", 2);
			startActivity(intent);
		} else if (bindState == 2 && idCheckResult == 1) {
			backToHome();
			return;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed. It mirrors the left button: it leaves the page when
			// history is locked or empty, otherwise it goes back one page.
			if (historyLocked || !webView.canGoBack()) {
				if (bindState == 0) {
					finish();
				} else {
					exitPage();
				}
			} else {
				webView.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class DownloadHandler implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
									String mimetype, long contentLength) {
			// Downloads are not saved by the WebView; the URL is handed to whatever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) {
			// Permission results go to the shared requester created lazily by the request methods,
			// which then calls the matching `PermissionCallback`.
			permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
		}
	}

	private void backToHome() {
		// Posts an event so listening juvenile-mode screens can close. The user's home type then
		// picks between the two home activities.
		EventBus.getDefault().post(new JuvenileEventHolder(JuvenileEventHolder.JuvenileEvent.FINISH_ACTIVITY));
		Intent intent = new Intent();
		intent.setClass(this, userInfo.getHomeType() == 2 ? HomeVestActivity.class : HomeActivity.class);
		startActivity(intent);
		finish();
	}

	public class PageWebViewClient extends WebViewClient {
		private Context context;

		public PageWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
									   SslError sslError) {
			// Cancelling means a page with a certificate error does not load.
			sslErrorHandler.cancel();
		}

		@Override
		public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
			// A loading indicator is shown at each page start and dismissed in `onPageFinished`.
			Utils.showLoading(context);
			super.onPageStarted(webView, s, bitmap);
		}

		@Override
		public void doUpdateVisitedHistory(WebView webView, String url, boolean clearHitory) {
			super.doUpdateVisitedHistory(webView, url, clearHitory);
			// Clears history only after the reload has been recorded, so the back stack starts
			// from the reloaded page.
			if (clearHistoryOnUpdate) {
				clearHistoryOnUpdate = false;
				HtmlDisplaySingleTopActivity.this.webView.clearHistory();
			}
		}

		@Override
		public void onPageFinished(WebView webView, String s) {
			super.onPageFinished(webView, s);
			Utils.dismissLoading(context);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			try {
				// Tests are ordered: the exact exit link first, then the specific showself
				// actions, then any other showself URL, then plain web links.
				if (url.equalsIgnoreCase("showself://webview/exit")) {
					finish();
				} else if (url.contains("showself://goBackPage")) {
					if (HtmlDisplaySingleTopActivity.this.webView != null
							&& HtmlDisplaySingleTopActivity.this.webView.canGoBack()) {
						HtmlDisplaySingleTopActivity.this.webView.goBack();
					} else {
						finish();
					}
				} else if (url.contains("showself://clearhistory")) {
					historyLocked = true;
				} else if (url.contains("showself://startPerform")) {
					url = url.substring("showself://".length());
					String[] infos = url.split("/");
					if (infos != null && infos.length > 1) {
						String category = infos[1];
						int id = Integer.parseInt(category);
						requestCameraAndAudio(id);
					}
				} else if (url.contains("showself://bindPhone")) {
					url = url.substring("showself://".length());
					String[] infos = url.split("/");
					if (infos != null && infos.length > 1) {
						String phone = infos[1];
						// Marks the phone as bound and stores the number from the link in the
						// saved login info.
						userInfo.setPhoneBindState(1);
						userInfo.setPhone(phone);
						PrefsHelper.saveLoginInfo(context, userInfo);
					}
				} else if (url.contains("showself://bindIdCheck")) {
					url = url.substring("showself://".length());
					String[] infos = url.split("/");
					if (infos != null && infos.length > 1) {
						String category = infos[1];
						// A reported 0 sets ID-check state 2 and a 1 sets state 0; other values
						// change nothing but are still saved. With bindState 2, a result of 1 goes
						// straight home.
						idCheckResult = Integer.parseInt(category);
						if (idCheckResult == 0){
							userInfo.setIdCheckState(2);
						}else if (idCheckResult == 1){
							userInfo.setIdCheckState(0);
						}
						PrefsHelper.saveLoginInfo(context, userInfo);
						if (bindState == 2 && idCheckResult == 1) {
							backToHome();
						}
					}
				} else if (url.startsWith("showself")) {
					Intent intent = null;
					try {
						// Other showself links are turned into intents by `SchemeIntentFactory`;
						// if building fails, the intent stays null and nothing happens.
						intent = SchemeIntentFactory.buildIntent(url, HtmlDisplaySingleTopActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (intent != null) {
						boolean isEnterRoom = intent.getBooleanExtra("isToAudioShowActivity", false);
						if (url.startsWith("showself://recharge/")) {
							// Recharge links do not launch the intent. They pass its action extra
							// to a `SaleKeyController`, which is created on first use and then
							// reused.
							if (rechargeHelper == null) {
								rechargeHelper = new SaleKeyController(HtmlDisplaySingleTopActivity.this, 0);
							}
							rechargeHelper.triggerSaleKey(intent.getStringExtra("action"));
						} else {
							SchemeIntentFactory.launchFromIntent(HtmlDisplaySingleTopActivity.this, intent);
						}
					}
				} else if (url.contains("http://") || url.contains("https://")) {
					webView.loadUrl(url);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	private void reportCameraCheck() {
		// Opens the push stream with the id stored by `checkCameraAvailable` and closes this page.
		ActivityLauncher.openPushStream(this, pendingResult, "", 0);
		finish();
	}

	private void requestCameraAndAudio(int requestCode) {
		// All three permission requests share this one requester, so `onRequestPermissionsResult`
		// can route results to it.
		if (permissionHelper == null) {
			permissionHelper = new PermissionRequester(this);
		}
		permissionHelper.requestPermissions(new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO
		}, new PermissionCallback() {
			@Override
			public void onGranted() {
				checkCameraAvailable(requestCode);
			}

			@Override
			public void onDenied(String deniedPermission) {
				// A denial opens a dialog that directs the user to permission settings.
				new PermissionSettingsNavigator(HtmlDisplaySingleTopActivity.this).showPermissionDeniedDialog(deniedPermission);
			}
		});
	}

	private void requestGalleryPermission() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionRequester(this);
		}
		permissionHelper.requestPermissions(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, new PermissionCallback() {
			@Override
			public void onGranted() {
				pickImageFromGallery();
			}

			@Override
			public void onDenied(String deniedPermission) {
				new PermissionSettingsNavigator(HtmlDisplaySingleTopActivity.this).showPermissionDeniedDialog(deniedPermission);
				// A denial also answers the page's file chooser with null, so the upload does not
				// stay pending.
				deliverFileResult((Uri) null);
			}
		});
	}

	private void requestCameraPermission() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionRequester(this);
		}
		// Storage write is requested together with camera because the photo is written to the
		// app's external storage path.
		permissionHelper.requestPermissions(new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, new PermissionCallback() {
			@Override
			public void onGranted() {
				captureImage();
			}

			@Override
			public void onDenied(String deniedPermission) {
				new PermissionSettingsNavigator(HtmlDisplaySingleTopActivity.this).showPermissionDeniedDialog(deniedPermission);
				deliverFileResult((Uri) null);
			}
		});
	}

	protected void checkCameraAvailable(int requestCode) {
		// The id is stored before the camera probe, so `reportCameraCheck` can use it after the
		// probe succeeds.
		pendingResult = requestCode;
		Camera mCamera = null;
		try {
			// Opening and releasing the camera at once checks that it is free. If it fails, a
			// toast is shown and the stream is not opened.
			mCamera = Camera.open();
			mCamera.release();
			mCamera = null;
		} catch (Exception e) {
			Utils.showToastText("您的相机不可用，请检查相机是否被禁用");
			return;
		}
		reportCameraCheck();
	}

	public void setShareHelper(SocialManager shareHelper){
		this.shareHelper = shareHelper;
	}

	private void showUploadDialog() {
		// Set before the dialog shows, so a dismiss without a choice answers the page with null.
		awaitingFileResult = true;
		final Dialog dialog = new Dialog(HtmlDisplaySingleTopActivity.this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.card_dialog, null);

		TextView rechargeClick = (TextView) view.findViewById(R.id.btn_one);
		TextView redbagClick = (TextView) view.findViewById(R.id.btn_two);
		TextView close = (TextView) view.findViewById(R.id.btn_cancel);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
					case R.id.btn_cancel:
						dialog.dismiss();
						break;
					case R.id.btn_two:
						// Cleared before dismissing, so the dismiss listener does not answer the
						// callback; the permission denial or the activity result answers it later.
						awaitingFileResult = false;
						dialog.dismiss();
						requestCameraPermission();
						break;
					case R.id.btn_one:
						awaitingFileResult = false;
						dialog.dismiss();
						requestGalleryPermission();
						break;
				}
			}
		};
		rechargeClick.setOnClickListener(clickListener);
		redbagClick.setOnClickListener(clickListener);
		close.setOnClickListener(clickListener);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (awaitingFileResult) {
					deliverFileResult((Uri) null);
				}
			}
		});

		dialog.setContentView(view);

		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void pickImageFromGallery() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 11111);
	}

	private void captureImage() {
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		// Targets the stock camera package when it is launchable; otherwise any app that handles
		// IMAGE_CAPTURE may take the request.
		if (this.getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
			i.setPackage("com.android.camera");
		}
		File tempFile = new File(Utils.getStoragePath() + "/myPhoto");
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		// The old temp photo is deleted, so the result read in `onActivityResult` is always the
		// new capture.
		File imageFile = new File(Utils.getStoragePath() + "/myPhoto/temp");
		if (imageFile.exists()) {
			imageFile.delete();
		}

		Uri imageUri;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", imageFile);
		} else {
			imageUri = Uri.fromFile(imageFile);
		}
		// The camera writes the full image to this Uri. The returned intent is not read; the
		// result is taken from the file path.
		i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(i, 22222);
	}

	private void deliverFileResult(Uri result) {
		if (multiUploadCallback != null) {
			// A single picked Uri is wrapped in a one-element array, and null is passed through to
			// mean cancelled.
			multiUploadCallback.onReceiveValue(result == null ? null : new Uri[]{result});
			multiUploadCallback = null;
		} else {
			uploadCallback.onReceiveValue(result);
			uploadCallback = null;
		}
	}

	private ShareContent buildShareContent() {
		ShareContent content = new ShareContent();
		// The page title is used both as the share title and as the body. The shared link is
		// `originalUrl`, which has none of the added parameters.
		content.title = title;
		content.content = title;
		content.url = originalUrl;
		content.shareType = 5;
		content.imageUrl = "http://images.example/upload_pics/100.png";
		return content;
	}

	private void showShareDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.share_dialog, null);
		ImageView share_wx_space = (ImageView) view.findViewById(R.id.iv_share_wx_space);
		ImageView share_wx_friend = (ImageView) view.findViewById(R.id.iv_share_wx_friend);
		ImageView share_qzone = (ImageView) view.findViewById(R.id.iv_share_qzone);
		ImageView share_qq = (ImageView) view.findViewById(R.id.iv_share_qq);
		ImageView shareSina=(ImageView)view.findViewById(R.id.iv_share_sina);

		// Each icon uses the activity as its listener, so taps are handled by the share cases in
		// `onClick`.
		share_wx_space.setOnClickListener(this);
		share_wx_friend.setOnClickListener(this);
		share_qzone.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		shareSina.setOnClickListener(this);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
