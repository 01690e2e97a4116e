package com.alsania.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.ViewGroup.LayoutParams;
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
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.ui.social.SocialManager;
import com.alsania.ui.social.ShareListener;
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
import java.net.URLDecoder;

/**
 * Also serves as the click listener for the header buttons and for the share dialog icons, so
 * every one of them is handled in onClick.
 */
public class HtmlDisplayActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private WebView webView;
	private Button navLeftButton;
	private TextView navRightView;

	private String title;
	private String url;
	private String baseUrl;
	private int type;
	/**
	 * Stays -1 until the page sends a bindIdCheck link; exitPage and backToHome act only on the
	 * values 0 and 1.
	 */
	private int bindIdCheckResult = -1;
	/**
	 * Read from the "bindState" extra. Any nonzero value makes init set clearedHistory, and back
	 * and close then go through exitPage instead of a plain finish.
	 */
	private int bindState;
	private UserInfo userInfo;


	
	private SocialManager shareHelper;
	private SaleKeyController rechargeHelper;
	private boolean showShare;
	private LinearLayout webContainer;
	private ImageView closeButton;
	// 为true时返回键不再回退网页历史
	private boolean clearedHistory;
	/**
	 * Written by checkCameraAndPerform just before openPerform reads it, so the value passed to
	 * the launcher is the one the page asked for.
	 */
	private int performType;
	/**
	 * Set by onNewIntent after it reloads the page; the next history update consumes it and clears
	 * history once.
	 */
	private boolean historyClearPending;
	
	private PermissionRequester permissionHelper;
 
	final int requestCode = 100;
	/**
	 * Pending page callbacks for a file chooser. onFileChosen answers the array form first and
	 * nulls whichever one it used, so each request is answered only once.
	 */
	ValueCallback<Uri> filePathCallback;
	ValueCallback<Uri[]> filePathCallbacks;
	private int state = 0;
	/**
	 * True while the photo picker is open and no choice has been made; dismissing the dialog in
	 * that state answers the page with null.
	 */
	private boolean chooserPending;
	
	private final int limit = 100;

	/**
	 * Called from onCreate after setContentView, because it looks up views from the layout. It
	 * builds the final url before initTitleBar, which may append to it, and before loadUrl.
	 */
	@Override
	public void init() {
		userInfo=PrefsHelper.loadLoginUser(this);
		title = getIntent().getStringExtra("title");
		// The title may arrive URL-encoded; a malformed escape throws IllegalArgumentException,
		// which is caught so the raw title is kept.
		try {
			if(!TextUtils.isEmpty(title)) {
				title = URLDecoder.decode(title, "UTF-8");
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e2) {
			e2.printStackTrace();
		}
		url = getIntent().getStringExtra("url");
		showShare = getIntent().getBooleanExtra("showShare", false);
		type=getIntent().getIntExtra("type", 0);
		bindState=getIntent().getIntExtra("bindState",0);
		// Any url without an http: or https: prefix is treated as encoded and decoded; if decoding
		// fails the url becomes empty.
		if (url != null && !url.startsWith("http:")
				&& !url.startsWith("https:")) {
			try {
				url = Utils.decodeUrl(url);
			} catch (Exception e1) {
				url = "";
			}
		}

		url = Utils.normalizeUrl(
				url );
		String parseSymbol = "?activity=";
		if(type==1){
			parseSymbol="?idCheckData=";
			if(url.contains("?"))
				parseSymbol="&idCheckData=";
		}else{
			if (url.contains("?"))
				parseSymbol = "&activity=";
		}
		String device = Utils.getActivityParam(this);
		if(bindState!=0)
			clearedHistory=true;
		// Keeps the address without the added device and version parameters; buildShareContent
		// shares this one.
		baseUrl=url;
		url=url + parseSymbol + device + "&version="
				+ Utils.getPackageInfo(this).versionName;


		// Must run before loadUrl, because in light mode it may add "&pageNoPadding=true" to url.
		initTitleBar();

		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(title);
		titleView.setSelected(true);//设置textview为选中状态，实现跑马灯显示
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		webView = new WebView(this);
		WebViewClient client = new HtmlWebViewClient(this);
		webView.setWebViewClient(client);
		DownloadListener listener = new HtmlDownloadListener();
		webView.setDownloadListener(listener);
		webView.getSettings().setJavaScriptEnabled(true);
		// 允许混合加载http与https内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// A color of 0 is fully transparent, so the container shows through until the page paints.
		webView.getView().setBackgroundColor(0);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);

		// chromeClient is a field initializer, so it already exists by the time init runs.
		webView.setWebChromeClient(chromeClient);


		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// A text zoom of 100 keeps page fonts at their own size whatever the system font scale is.
		webView.getSettings().setTextZoom(100);
		webView.loadUrl(url);

		webContainer = (LinearLayout) findViewById(R.id.setting_help_html);
		webContainer.addView(webView);

		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navLeftButton.setOnClickListener(this);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		navRightView = (TextView) findViewById(R.id.tv_nav_right);
		// The share entry appears only when the showShare extra is true; its click opens the share
		// dialog through onClick.
		if (showShare) {
			navRightView.setVisibility(View.VISIBLE);
			navRightView.setText(R.string.share_bigphoto_menu);
			navRightView.setOnClickListener(this);
			navRightView.setTextSize(14.0f);
		}
	}
	
	/**
	 * Shows the loading indicator for each page load and maps in-app links to native actions; its
	 * callbacks read and write the activity's fields directly.
	 */
	public class HtmlWebViewClient extends WebViewClient {
		private Context context;

		public HtmlWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Utils.showLoading(this.context);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Utils.dismissLoading(this.context);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// Clears history only once, after the reload started by onNewIntent has been recorded,
			// so back cannot return to the page that came before it.
			if (historyClearPending) {
				historyClearPending = false;
				webView.clearHistory();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			// A load that hits a certificate error is cancelled rather than continued.
			handler.cancel();
		}

		/**
		 * Every path returns true, so the web view never follows a link by itself. http(s) links
		 * are loaded explicitly, and unknown schemes are sent to an outside app through
		 * ACTION_VIEW. Exceptions, such as a non-numeric segment, are logged and the link is
		 * ignored.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Only an exact match closes the page; the other showself checks use contains or
				// startsWith.
				if (url.equalsIgnoreCase("showself://webview/exit")) {
					finish();
				} else if (url.contains("showself://goBackPage")){
					// Steps back in page history, or closes the page when there is nothing to go
					// back to.
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}else if (url.contains("showself://clearhistory")) {
					// From now on, both the back key and the left button leave the page instead of
					// going back through history.
					clearedHistory = true;
				} else if (url.contains("showself://startPerform")) {
					int end=url.length();
					String startPerform = url.substring(11,end);
					String st[] = startPerform.split("/");
					if (st != null && st.length > 1) {
						String handler = st[1];
						int performType=Integer.parseInt(handler);
						requestPerformPermission(performType);
					}
				} else if (url.contains("showself://bindPhone")) {
					int end=url.length();
					String bindPhone=url.substring(11,end);
					String bp[] = bindPhone.split("/");
					if (bp != null && bp.length > 1) {
						String handler = bp[1];
						// The second segment is stored as the phone number, the user is marked as
						// bound, and the login info is saved.
						userInfo.setBindState(1);
						userInfo.setPhone(handler);
						PrefsHelper
								.saveLoginInfo(context, userInfo);
					}
					return true;
				} else if (url.contains("showself://bindIdCheck")) {
					int end=url.length();
					String bindIdCheck=url.substring(11,end);
					String bp[] = bindIdCheck.split("/");
					if (bp != null && bp.length > 1) {
						String handler = bp[1];
						// A result of 0 stores bindIdCheck 2 and a result of 1 stores 0; any other
						// number leaves the field unchanged but still saves. With bindState 2, a
						// result of 1 goes straight home.
						bindIdCheckResult = Integer.parseInt(handler);
						if(bindIdCheckResult==0)
							userInfo.setBindIdCheck(2);//未成年弹出是否开启未成年模式
						else if(bindIdCheckResult==1)
							userInfo.setBindIdCheck(0);//操作成功
						PrefsHelper
								.saveLoginInfo(context, userInfo);
						if(bindState==2&&bindIdCheckResult==1){
							backToHome();
						}
					}
					return true;
				} else if (url.startsWith("showself")) {
					// Other showself links become intents. If building one throws, intent stays
					// null and the link is ignored.
					Intent intent = null;
					try {
						intent = SchemeIntentFactory.buildIntent(url, HtmlDisplayActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(intent != null){
						boolean needCloseActivity = intent.getBooleanExtra(
								"isToAudioShowActivity", false);
						if (url.startsWith("showself://recharge/")) {
							// Created on first use and reused for later recharge links; it
							// receives the intent's "action" extra.
							if (rechargeHelper == null) {
								rechargeHelper = new SaleKeyController(HtmlDisplayActivity.this, 0);
							}
							String title = intent.getStringExtra("action");
							rechargeHelper.triggerSaleKey(title);
						} else {
							SchemeIntentFactory.launchFromIntent(HtmlDisplayActivity.this, intent);
						}
					}
				} else if (url.contains("http://") || url.contains("https://")) {
					view.loadUrl(url);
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

	/**
	 * Each download is handed to an outside app through ACTION_VIEW instead of being saved here.
	 */
	private class HtmlDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}
	}

	/**
	 * When displayTitle is false, the header is hidden. In light mode it then tries dark
	 * status-bar icons; if that fails, the status-bar strip is painted black and the page gets
	 * pageNoPadding. Without light mode the strip is hidden. When the header is shown, the strip
	 * is colored white on supported devices.
	 */
	private void initTitleBar() {
		StatusBarUtils.setupStatusBar(this, null);
		if (!getIntent().getBooleanExtra("displayTitle", true)) {
			findViewById(R.id.rl_html_header).setVisibility(View.GONE);
			if (getIntent().getBooleanExtra("lightMode", false)) {
				if (!StatusBarUtils.setDarkMode(this, true)) {
					findViewById(R.id.immersive_status_bar)
							.setBackgroundColor(0xff000000);
					// url already carries the query string added in init, so "&" is the right
					// separator here.
					url = url + "&pageNoPadding=true";
				}
			} else {
				findViewById(R.id.immersive_status_bar).setVisibility(
						View.GONE);
				StatusBarUtils.setupStatusBar(this, false);

			}
		}else{
			findViewById(R.id.rl_html_header).setVisibility(View.VISIBLE);
			if(StatusBarUtils.isSupported())
				StatusBarUtils.setStatusBarColor(this,findViewById(R.id.immersive_status_bar), R.color.WhiteColor, true);
		}
	}

	/**
	 * With bindState 1 and result 0, it shows a toast and opens the juvenile hall with spvSwitch
	 * 2, then finishes. With bindState 2 and result 1, it goes home. Every other combination
	 * simply finishes.
	 */
	private void exitPage() {
		if (bindState == 1 && bindIdCheckResult == 0) {
			Utils.showToastById(R.string.juvenile_mode_state_open);
			Intent intent = new Intent(this, JuvenileHallActivity.class);
			intent.putExtra("spvSwitch", 2);
			startActivity(intent);
		} else if (bindState == 2 && bindIdCheckResult == 1) {
			backToHome();
			return;
		}
		finish();
	}



	/**
	 * Both camera and microphone must be granted. On a grant the camera is still probed before the
	 * launch; on a denial a dialog leading to settings is shown.
	 */
	private void requestPerformPermission(int performType) {
		if (permissionHelper == null) {
			permissionHelper = new PermissionRequester(this);
		}
		permissionHelper.requestPermissions(
				new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
				new PermissionCallback() {
					@Override
					public void onGranted() {
						checkCameraAndPerform(performType);
					}

					@Override
					public void onDenied(String message) {
						new PermissionSettingsNavigator(HtmlDisplayActivity.this)
								.showPermissionDeniedDialog(message);
					}
				}
		);
	}

	/**
	 * Posts FINISH_ACTIVITY so listening juvenile screens close, then opens HomeVestActivity for
	 * account type 2 and HomeActivity for any other type, and finishes.
	 */
	private void backToHome() {
		EventBus.getDefault().post(new JuvenileEventHolder(JuvenileEventHolder.JuvenileEvent.FINISH_ACTIVITY));
		Intent intent = new Intent();
		intent.setClass(this, userInfo.getAccountType()==2 ? HomeVestActivity.class : HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The title fills both title and body, and baseUrl is used so the shared link carries no
	 * device or version parameters; shareType is 5.
	 */
	private ShareContent buildShareContent() {
		ShareContent shareContent = new ShareContent();
		shareContent.title = title;
		shareContent.content = title;
		shareContent.url = baseUrl;
		shareContent.shareType = 5;
		shareContent.imageUrl = "http://pics.alsania.com/upload_pics/100.png";
		return shareContent;
	}
	
	/**
	 * A bottom-anchored dialog; its icons call this activity's onClick, so the share cases there
	 * handle the taps.
	 */
	private void showShareDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.share_dialog, null);

		ImageView wxSpaceIcon = (ImageView) view.findViewById(R.id.iv_share_wx_space);
		ImageView wxFriendIcon = (ImageView) view.findViewById(R.id.iv_share_wx_friend);
		ImageView qzoneIcon = (ImageView) view.findViewById(R.id.iv_share_qzone);
		ImageView qqIcon = (ImageView) view.findViewById(R.id.iv_share_qq);
        ImageView sinaIcon = (ImageView) view.findViewById(R.id.iv_share_sina);

		wxSpaceIcon.setOnClickListener(this);
		wxFriendIcon.setOnClickListener(this);
		qzoneIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);

		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Every outcome dismisses the loading indicator shown in onClick; only a success reports the
	 * share through RequestHelper.
	 */
	private ShareListener shareCallback = new ShareListener() {
		@Override
		public void onSuccess() {
			Utils.dismissLoading(HtmlDisplayActivity.this);
			Utils.showToast(getApplicationContext(), R.string.share_success);
			RequestHelper.reportShare(shareHelper, -1);

		}
		@Override
		public void onError() {
			Utils.showToast(getApplicationContext(), R.string.share_fail);
			Utils.dismissLoading(HtmlDisplayActivity.this);

		}
		@Override
		public void onCancel() {
			Utils.dismissLoading(HtmlDisplayActivity.this);
			Utils.showToast(getApplicationContext(), R.string.share_cancel);
		}
	};

	/**
	 * Uses the performType stored by checkCameraAndPerform, then closes this page.
	 */
	private void openPerform() {
		ActivityLauncher.openPushStream(this,
				performType, "", 0);
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		ShareContent shareContent = null;
		switch (v.getId()) {
			case R.id.btn_nav_left:
			    // After a clearhistory link, or when bindState is nonzero, the left button leaves
			    // the page instead of going back through history.
			    if(clearedHistory){
                    if(bindState==0)
                        finish();
                    else
                        exitPage();
                    return;
                }
				// When there is no history to go back to, control falls through into the close
				// case below.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
					return;
				}
			case R.id.iv_close:
			    if(bindState==0)
			        finish();
			    else
				    exitPage();
			    break;
			case R.id.tv_nav_right:
				showShareDialog();
				break;
			case R.id.iv_share_wx_space:
				// Each share case builds a SocialManager (2 for the two wx icons, 1 for the qzone
				// and qq icons). If it is not available, a tip is shown and nothing else happens;
				// otherwise loading is shown and ShareUtils.share is called with a target code of
				// 22, 2, 11 or 1.
				shareHelper = new SocialManager(2, this);
				if (!shareHelper.isAvailable()) {
					Utils.dismissLoading(this);
					String tipString = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_wx_tip);
					Utils.showToastText(tipString);
					return;
				}
				Utils.showLoading(HtmlDisplayActivity.this);
				setShareHelper(shareHelper);
				shareContent = buildShareContent();
				ShareUtils.share(shareContent, shareHelper, 22, 100003, shareCallback);
				break;
			case R.id.iv_share_wx_friend:
				shareHelper = new SocialManager(2, this);
				if (!shareHelper.isAvailable()) {
					Utils.dismissLoading(this);
					String tipString = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_wx_tip);
					Utils.showToastText(tipString);
					return;
				}
				Utils.showLoading(HtmlDisplayActivity.this);
				setShareHelper(shareHelper);
				shareContent = buildShareContent();
				ShareUtils.share(shareContent, shareHelper, 2, 100003, shareCallback); 
				break;
			case R.id.iv_share_qzone:
				shareHelper = new SocialManager(1, this);
				if (!shareHelper.isAvailable()) {
					Utils.dismissLoading(this);
					String tipString = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_qq);
					Utils.showToastText(tipString);
					return;
				}
				Utils.showLoading(HtmlDisplayActivity.this);
				setShareHelper(shareHelper);
				shareContent = buildShareContent();
				ShareUtils.share(shareContent, shareHelper, 11, 100003, shareCallback);
				break;
			case R.id.iv_share_qq:
				shareHelper = new SocialManager(1, this);
				if (!shareHelper.isAvailable()) {
					Utils.dismissLoading(this);
					String tipString = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_qq);
					Utils.showToastText(tipString);
					return;
				}
				Utils.showLoading(HtmlDisplayActivity.this);
				setShareHelper(shareHelper);
				shareContent = buildShareContent();
				ShareUtils.share(shareContent, shareHelper, 1, 100003, shareCallback);
				break;
			default:
				break;
		}
	}

	/**
	 * Keeps the helper in the field so that onActivityResult can forward share results to it.
	 */
	public void setShareHelper(SocialManager mSHelper) {
		shareHelper = mSHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html_display_immersive_layout);

		// A translucent window format; init then builds the whole page.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		init();
	}

	/**
	 * Does nothing if the web view was already destroyed. When the new intent carries data, its
	 * "url" query parameter is requested. When that request finishes, the original url is reloaded
	 * with idCheck=1 and history is cleared on the next update.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (webView == null) {
			return;
		}
		Uri data = intent.getData();
		if (data != null) {
			String becomeCurrenttUrl  = data.getQueryParameter("url");
			ResponseParser parser = new ResponseParser(1);
			RequestParams params = new RequestParams();
			HttpRequest req = new HttpRequest(becomeCurrenttUrl, params, parser,this);
			req.get(new OnRequestFinishListener() {
				@Override
				public void onRequestFinish(HttpRequest request, Object response) {
					webView.loadUrl(url + "&idCheck=1");
					historyClearPending = true;
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		// The web view is detached and destroyed before super.onDestroy; afterwards all cookies
		// are removed, so the next page opened here starts without them.
		webView.removeAllViews();
		webContainer.removeAllViews();
		webView.destroy();
		webView = null;
		super.onDestroy();
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
	}


	@Override
	protected void onPause() {
		try {
			// Pause and resume are called by reflection; any failure is logged and the lifecycle
			// continues.
			webView.getClass().getMethod("onPause").invoke(webView, (Object[])null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			webView.getClass().getMethod("onResume").invoke(webView, (Object[])null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * Back behaves like the left button: it goes back through page history unless clearedHistory
	 * is set, and otherwise leaves. It always consumes the back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!clearedHistory&&webView.canGoBack()){
                webView.goBack();
                return true;
            }
			if(bindState==0)
                finish();
            else
				exitPage();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes results to PermissionRequester so that its onGranted or onDenied callbacks can run.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) {
			boolean handled = permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
			if (handled) {
            }
		}
	}

	/**
	 * Opens and releases the camera to check that it works. On failure it shows a toast and
	 * returns without launching; otherwise it opens the stream.
	 */
	protected void checkCameraAndPerform(int performType) {
		this.performType = performType;
        try {
            final Camera camera = Camera.open();
            camera.release();
        }catch (Exception e) {
            Utils.showToastText("您的相机不可用，请检查相机是否被禁用");
            return;
        }
		openPerform();
	}
	
	/**
	 * Code 11111 is the album pick and 22222 the camera shot, handled only while a file callback
	 * is pending. A result other than OK leaves uri null, so the page receives null. The codes
	 * 10103, 10001 and 10104 go to the share helper, and super is always called.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 11111 || requestCode == 22222) && (this.filePathCallbacks != null || this.filePathCallback != null)) {
			java.io.File file = null;
			Uri uri = null;
			if (resultCode == RESULT_OK) {
				if (requestCode == 11111) {
					uri = data.getData();
					if (uri == null) {
						Utils.showToastById(R.string.network_get_photo_fail);
					}
				} else if (requestCode == 22222) {

					// The camera wrote its photo to myPhoto/temp; PhotoFileHelper returns the
					// processed file, which is then exposed as a Uri.
					file = PhotoFileHelper.rotatePhotoToDcim(this, Utils.getStorageDir() + "/myPhoto/temp", -1);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// From Android N on, a content Uri from the package's ".fileprovider"
						// authority is used instead of a file Uri.
						uri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file);
					} else {
						uri = Uri.fromFile(file);
					}
				}
			}
			onFileChosen(uri);
		} else if (shareHelper != null && (requestCode == 10103 || requestCode == 10001 ||requestCode==10104)){
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	
		
		super.onActivityResult(requestCode, resultCode, data);

		
	}
	/**
	 * The array callback takes priority; a null uri becomes a null array, which tells the page the
	 * choice was cancelled.
	 */
	private void onFileChosen(Uri uri) {
		if (filePathCallbacks != null) {
			filePathCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
			filePathCallbacks = null;
		} else {
			filePathCallback.onReceiveValue(uri);
			filePathCallback = null;
		}
	}
	/**
	 * chooserPending is set before the dialog opens. The album and camera buttons clear it before
	 * dismissing, so their own dismiss does not answer null; cancel or an outside tap leaves it
	 * set, so the dismiss listener answers null.
	 */
	private void showPhotoPickerDialog() {
		chooserPending = true;
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.card_dialog, null);
		TextView oneButton = (TextView) view.findViewById(R.id.btn_one);
		TextView twoButton = (TextView) view.findViewById(R.id.btn_two);
		TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.btn_one:
						chooserPending = false;
						dialog.dismiss();
						requestAlbumPermission();
						break;
					case R.id.btn_two:
						chooserPending = false;
						dialog.dismiss();
						requestCameraPermission();
						break;
					case R.id.btn_cancel:
						dialog.dismiss();
						break;
				}
			}
		};
		oneButton.setOnClickListener(listener);
		twoButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (chooserPending) {
					onFileChosen((Uri) null);
				}
			}
		});
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * On a denial the page is answered with null, so its chooser is not left waiting.
	 */
	private void requestAlbumPermission() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionRequester(this);
		}
		permissionHelper.requestPermissions(
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new PermissionCallback() {
					@Override
					public void onGranted() {
						openAlbum();
					}

					@Override
					public void onDenied(String message) {
						new PermissionSettingsNavigator(HtmlDisplayActivity.this)
								.showPermissionDeniedDialog(message);
						onFileChosen((Uri) null);
					}
				}
		);
	}

	/**
	 * Needs camera and storage access; as with the album, a denial answers the page with null.
	 */
	private void requestCameraPermission() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionRequester(this);
		}
		permissionHelper.requestPermissions(
				new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new PermissionCallback() {
					@Override
					public void onGranted() {
						openCamera();
					}

					@Override
					public void onDenied(String message) {
						new PermissionSettingsNavigator(HtmlDisplayActivity.this)
								.showPermissionDeniedDialog(message);
						onFileChosen((Uri) null);
					}
				}
		);
	}
	/**
	 * onShowFileChooser stores the callback and opens the picker; returning true tells the web
	 * view the request is handled. The custom-view methods swap the web view for a full-screen
	 * view in the same parent and back again.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		private View customView = null;
		private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

		@Override
		public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			HtmlDisplayActivity.this.filePathCallbacks = filePathCallback;
			showPhotoPickerDialog();
			return true;
		}

		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			} else {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				ViewGroup viewGroup = (ViewGroup) customView.getParent();
				viewGroup.removeView(customView);
				// Puts the web view back into the parent the full-screen view was removed from.
				viewGroup.addView(webView);
				customView = null;
			}
		}

		@Override
		public void onShowCustomView(View view,
				com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback callback) {

			// If a custom view is already showing, the new request only tells the old one it was
			// hidden and then returns.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			} else {
				ViewGroup applicationContent = (ViewGroup) webView.getParent();
				applicationContent.removeView(webView);
				applicationContent.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}
	};

	/**
	 * Opens the gallery; the result comes back to onActivityResult with code 11111.
	 */
	private void openAlbum() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 11111);
    }
    private void openCamera() {
        //意图：打开相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String packageName = "com.android.camera";
        //判断该应用是否存在
        if (getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            intent.setPackage(packageName);
        }
        //创建图片文件夹
        File file = new File(Utils.getStorageDir() + "/myPhoto");
        if (!file.exists()) {
            file.mkdirs();
        }
        //删除旧的临时图片文件
        File tempfile = new File(Utils.getStorageDir() + "/myPhoto/temp");
        if (tempfile.exists()) {
            tempfile.delete();
        }
        Uri uri = null;
        //android 7.0 适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            uri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", tempfile);
        } else {
            uri = Uri.fromFile(tempfile);
        }
        //设置照片的输出路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The photo is written to myPhoto/temp, and the result comes back with code 22222, where
        // the same path is read.
        startActivityForResult(intent, 22222);
	}
}
