package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetro.log.PriveTroManager;
import com.alsania.domain.Product;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.PayEvent;
import com.alsania.utils.pay.PayManager;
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

import java.lang.reflect.Method;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示网页内容，并处理网页中的充值、跳转等操作。type==1 时以 idCheckData 参数打开页面，其余以 activity 参数打开。
 */
public class HtmlProductsActivity extends BaseActivity implements
		View.OnClickListener {
	private Button navLeftButton;
	private TextView navTitleView, navRightView;
	private String title;
	private LinearLayout helpContainer;

	private WebView webView;

	private String url;
	private int type;
	/**
	 * When true, the next history update clears the WebView history and resets this flag.
	 */
	private boolean needClearHistory;
	private int money;
	private int diamond;
	/**
	 * Conversion options from the last product reply. onClick opens ConvertActivity only while
	 * this is non-null, and it is nulled before each re-request.
	 */
	private JSONArray convertList;
	private PayManager payHelper;
	private boolean historyCleared;
	/**
	 * Lets only one 1008 request be pending at a time; refresh resets it when the reply arrives.
	 */
	private boolean requesting;

	@Override
	public void refresh(Object... params) {
		Utils.dismissProgress((Context) null);
		requesting = false;
		// params[0] is the protocol code and params[1] the reply map. Only code 1008, the product
		// request, is handled.
		Integer protocolCode = (Integer) params[0];
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		if (map != null && protocolCode == 1008) {
			int status = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			// On the success status the balances are updated. convertList keeps its previous value
			// if the reply has no convert entry.
			if (ApiPaths.lastStatus == status) {
				money = (Integer) map.get("money");
				diamond = (Integer) map.get("diamond");
				Object convertListObject = map.get("convert");
				if (convertListObject != null) {
					convertList = (JSONArray) convertListObject;
				}
			} else {
				Utils.showToast(message);
			}
		}
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// A missing title makes decode throw. The exception is caught and logged, and title stays
		// null.
		try {
			title = java.net.URLDecoder.decode(title, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		url = intent.getStringExtra("url");
		type = intent.getIntExtra("type", 0);
		// type must already be read here, since buildUrl picks the parameter name from it.
		buildUrl();
		navTitleView = (TextView) findViewById(R.id.tv_nav_title);
		helpContainer = (LinearLayout) findViewById(R.id.setting_help_html);
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navRightView = (TextView) findViewById(R.id.tv_nav_right);
		payHelper = new PayManager(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		webView = new WebView(this);
		HtmlWebViewClient client = new HtmlWebViewClient(this);
		webView.setWebViewClient(client);
		webView.setDownloadListener(downloadListener);
		webView.getSettings().setJavaScriptEnabled(true); 
		// Page scripts reach JsBridge as the global object showself.
		webView.addJavascriptInterface(new JsBridge(this), "showself");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setWebChromeClient(chromeClient);
		webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		webView.getSettings().setTextZoom(100);
		webView.loadUrl(url);
		helpContainer = (LinearLayout) findViewById(R.id.setting_help_html);
		helpContainer.addView(webView);
		navTitleView.setText(title);
		navTitleView.setSelected(true);
		navLeftButton.setOnClickListener(this);
		// The right nav text is resized to wrap its label and becomes the conversion entry.
		navRightView.getLayoutParams().width =ViewGroup.LayoutParams.WRAP_CONTENT;
		navRightView.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
		navRightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		navRightView.setVisibility(View.VISIBLE);
		navRightView.setText(R.string.convert_money);
		navRightView.setOnClickListener(this);
		// Until refresh fills convertList, tapping the conversion entry does nothing.
		requestProducts();
	}
	/**
	 * A url without an http: or https: prefix is decoded with Utils.decodeUrl and falls back to an
	 * empty string if decoding fails. One parameter is then appended: idCheckData when type is 1,
	 * activity otherwise, with its value from Utils.getActivityParam. The separator is ? unless
	 * the url already contains one, so page.html?a=1 with type 0 becomes page.html?a=1&activity=
	 * followed by the value.
	 */
	private void buildUrl() {
		if(url != null && !(url.startsWith("http:")||url.startsWith("https:"))){
			try {
				url = Utils.decodeUrl(url);
			} catch (Exception e) {
				url = "";
			}
		}
		String activityStr = type == 1 ? "?idCheckData=" : "?activity=";

		if (url.contains("?")) {
			activityStr = type == 1 ? "&idCheckData=" : "&activity=";
		}
		url = url + activityStr + Utils.getActivityParam(this);
	}

	/**
	 * Sends protocol 1008 through addTask, asking for the first 20 IAP records of the android
	 * subcategory. The reply comes back through refresh. Calls made while a request is pending are
	 * dropped.
	 */
	private void requestProducts() {
		if(requesting){
			return;
		}
		requesting = true;
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("type", "IAP");// 支付类型
		params.put("startindex", 0);// 开始位置
		params.put("recordnum", 20);// 记录数
		params.put("subcategory", "android");
		ServiceTask task = new ServiceTask(1008,
				params);
		addTask(task, this);
	}
	/**
	 * Shows full-screen custom views, such as video, by swapping them with the WebView inside the
	 * same parent.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		private View customView = null;
		private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

		@Override
		public void onHideCustomView() {
			// Puts the WebView back where the custom view was and notifies the held callback
			// before dropping it.
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(webView);
				customView = null;
			}
		}

		@Override
		public void onShowCustomView(View view,
				IX5WebChromeClient.CustomViewCallback callback) {
			// While a previous callback is held, this call only tells it that its view is hidden
			// and drops it. The new view is not attached in that case.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {
				ViewGroup parent = (ViewGroup) webView.getParent();
				parent.removeView(webView);
				parent.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}
	};

	/**
	 * Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of being saved
	 * here.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	@Override
	public void finish() {
		// Always reports RESULT_OK to the caller, whether the screen closes by back or by a page
		// link.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onPause() {
		// The WebView's own onPause and onResume are called by reflection. Any failure is only
		// logged, and the activity lifecycle goes on.
		try {
			Method method = webView.getClass().getMethod("onPause");
			method.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			Method method = webView.getClass().getMethod("onResume");
			method.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		int iId = view.getId();
		if (iId == R.id.btn_nav_left) {
			// Steps back through page history unless a page has marked the history as cleared.
			if (!historyCleared && webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else  if (iId == R.id.tv_nav_right) {
			// Opens the conversion screen only after a product reply has supplied convertList. Its
			// result comes back under request code 2.
			if(convertList!=null && !TextUtils.isEmpty(convertList.toString())){
				Intent intent = new Intent(this, ConvertActivity.class);
				intent.putExtra("money", money);
				intent.putExtra("jewel", diamond);
				intent.putExtra("jsonArray", convertList.toString());
				startActivityForResult(intent, 2);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the result code, returning from the conversion screen refetches balances and
		// reloads the page.
		if (requestCode == 2) {
			convertList = null;
			requestProducts();
			webView.loadUrl(url);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmldisplay);
		EventBus.getDefault().register(this);

		init();
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached and destroyed, then set to null, which onEvent checks before
		// reloading.
		webView.removeAllViews();
		helpContainer.removeAllViews();
		webView.destroy();
		webView = null;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Every stored cookie is removed as the screen closes.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PayEvent event) {

		// Runs on the main thread. After a successful payment it does the same refresh as
		// returning from ConvertActivity, unless the WebView is already gone.
		if (event.getType() == PayEvent.PayEventType.PAY_SUCCESS) {
			if (webView != null) {
				convertList = null;
				requestProducts();
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * 返回键优先在网页历史中后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// historyCleared makes back close the screen even when page history remains.
		if (!historyCleared && keyCode == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a progress dialog for each page load and routes custom-scheme links to native actions.
	 */
	public class HtmlWebViewClient extends WebViewClient {
		private Context context;

		public HtmlWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void doUpdateVisitedHistory(WebView viw, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(viw, url, isReload);
			// Clearing here, after the new entry is recorded, leaves only the current page in
			// history.
			if (needClearHistory) {
				needClearHistory = false;
				webView.clearHistory();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Utils.dismissProgress(context);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Utils.showProgress(context);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
			// SSL errors are logged with the page URL, and the load is cancelled rather than
			// continued.
			PriveTroManager.addLog(0, "h5 ssl error", view.getUrl(), "HTML_HtmlProductsActivity");
			handler.cancel();
		}

		/**
		 * Every path returns true, so the WebView never loads a URL on its own. http and https
		 * pages are loaded again through view.loadUrl, and any exception is logged and swallowed.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try {
				// Unlike the back key, this link ignores historyCleared.
				if (url.contains("showself://goBackPage")) {
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				} else if (url.contains("showself://clearhistory")) {
					// Only the flag is set; the WebView history itself is kept.
					historyCleared = true;
					return true;
				} else if (url.contains("showself://appPay")) {// 网页里面充值块
					String json = "";
					String payInfos[] = url.substring(11).split("/");

					// Without a data segment nothing is paid, but the link is still consumed.
					if (payInfos.length > 1) {
						json = new String(Base64.decode(payInfos[1], 0));
						JSONObject object = new JSONObject(json);
						// The JSON gives the payment type, the amount spend and a productIdObj
						// array. The first product whose type matches supplies productId;
						// otherwise productId stays 0.
						int type = object.optInt("type");
						int spend = object.optInt("spend");
						int productId = 0;
						JSONArray array = object.optJSONArray("productIdObj");
						if (array != null && array.length() > 0) {
							Product product = null;
							int length = array.length();
							String temp;
							for (int i = 0; i < length; i++) {
								temp = array.getJSONObject(i).toString();
								product = Product.parseBrief(temp);
								if (product.getType() == type) {
									productId = product.getProductId();
									break;
								}
							}
						}
						payHelper.pay(type, productId, spend);
					}
					return true;
				} else if (url.startsWith("showself")) {
					Intent intent = null;
					try {
						intent = SchemeIntentFactory.buildIntent(url,
								HtmlProductsActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SchemeIntentFactory.launchFromIntent(
							HtmlProductsActivity.this, intent);
					return true;
				} else if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
				} else {
					// Any other scheme goes to the system as ACTION_VIEW; a missing handler throws
					// and is caught below.
					Intent data = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	public class JsBridge {
		private Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		/**
		 * Reports whether the SIM is in the ready state. Any failure counts as not ready.
		 */
		private boolean isSimReady() {
			boolean result = false;

			try {
				TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				result = TelephonyManager.SIM_STATE_READY == phoneManager
						.getSimState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@JavascriptInterface
		public void startQQ(String qq) {
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
			if (Utils.isQQInstalled()) {
				Uri viewUri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, viewUri);
				startActivity(intent);
			} else {
				Toast.makeText(context, "您还没有安装QQ，请先安装QQ客户端",
						Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void startTel(String telNumber) {
			// A null or blank number is ignored. Otherwise the trimmed number opens the dialer,
			// not a direct call, and only when the SIM is ready.
			if (null != telNumber && telNumber.trim().length() > 0) {
				if (isSimReady()) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + telNumber.trim()));
					startActivity(intent);
				} else {
					Utils.toast(context, "SIM卡不可用");
				}
			}
		}
	}

}
