/*
 * Shows a full-screen upgrade prompt whose content is a web page, built from a JSON payload with a
 * page URL, a package value, a download URL and a force flag. A single shared instance holds the
 * current dialog, activity and flags, so show does nothing while a dialog is still up. The page
 * controls the dialog through two custom-scheme links: one closes it, and the other marks a click,
 * closes it and opens the update screen with the stored URL. Load errors, detected from the page
 * title or the HTTP status, set pageError, and the dialog closes when the page finishes loading.
 * The view and the dismiss outcome are sent to the analytics tracker.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privetro.log.PriveTroManager;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

import org.json.JSONObject;

public class UpgradeDialog {
	/**
	 * Created once, lazily, under the class lock, and every caller shares its fields.
	 */
	private static UpgradeDialog instance;
	private WebChromeClient chromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Below API 23 errors are detected from the page title; for example, a title
			// containing "404" sets pageError. Newer devices rely on the HTTP status check
			// instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (title.contains("404") || title.contains("500")
						|| title.contains("403") || title.contains("Error")
						|| title.contains("找不到网页")
						|| title.contains("网页无法打开")) {
					pageError = true;
				}
			}

		}

	};
	private Activity activity;
	/**
	 * Reset by configureWebView before each load and read when the page finishes.
	 */
	private boolean pageError;
	private Dialog dialog;
	/**
	 * A forced prompt cannot be cancelled with back or by touching outside. It also sets
	 * ShowselfService.suppressDialogs, which makes every later show call return early; nothing in
	 * this class clears it.
	 */
	private boolean forceUpdate;
	/**
	 * Decides whether dismissal is reported as Click or Cancel. It is reset on each show.
	 */
	private boolean clickedDownload;
	private String downloadUrl;

	private Dialog createDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		return dialog;
	}

	public static UpgradeDialog getInstance() {
		if (instance == null) {
			synchronized (UpgradeDialog.class) {
				if (instance == null) {
					instance = new UpgradeDialog();
				}
			}
		}
		return instance;
	}

	public void show(Activity activity, JSONObject data) {
		// Returns early when there is no payload, when dialogs are suppressed, or while the
		// previous dialog is still showing.
		if (data == null || ShowselfService.suppressDialogs) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		this.activity = activity;
		String pictureUrl = data.optString("framePicUrl");
		String base64Pkg = data.optString("base64Package");
		// A URL that already has a query gets "&base64Package=" plus the value, and one without
		// gets "?base64Package=". appendActivityParam then adds the activity and terminal
		// parameters.
		pictureUrl = pictureUrl
				+ (pictureUrl != null && pictureUrl.contains("?") ? "&" : "?")
				+ "base64Package=" + base64Pkg;
		this.downloadUrl = data.optString("downloadUrl");
		this.forceUpdate = data.optBoolean("forceUpdate");
		this.clickedDownload = false;
		reportEvent(forceUpdate ? "ForceUpgrade" : "Upgrade", EventType.View);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_update_notification, null);
		dialog = createDialog(activity, view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.anim_sclae_inout_style);
		WebView mWebView = (WebView) view.findViewById(R.id.wv_notification);
		// The transparent page background, together with zero dim below, lets the activity show
		// through around the page content.
		mWebView.getView().setBackgroundColor(0);
		configureWebView(mWebView);
		mWebView.loadUrl(appendActivityParam(pictureUrl));
		if (forceUpdate) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			ShowselfService.suppressDialogs = true;
		}
		window.setDimAmount(0);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		// Dismissals from the page links and from the error check all pass through here, so each
		// one reports the outcome.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				reportEvent(forceUpdate ? "ForceUpgrade" : "Upgrade",
						clickedDownload ? EventType.Click : EventType.Cancel);
			}
		});
		dialog.show();
	}

	private void configureWebView(WebView mWebView) {
		// Cleared before loading so that an error from an earlier page cannot close this dialog.
		pageError = false;
		mWebView.setWebViewClient(new UpgradeWebViewClient(activity));
		mWebView.setDownloadListener(new UpgradeDownloadListener());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setTextZoom(100);
		mWebView.getSettings().setBuiltInZoomControls(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// http images and media inside an https page load; http scripts do not.
			mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		mWebView.setWebChromeClient(chromeClient);
	}

	private String appendActivityParam(String url) {
		// An empty URL returns "" rather than a string of parameters alone.
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		String appendParams = "activity=";
		url += (url.contains("?") ? "&" : "?");
		url += appendParams;
		// For example, "…?base64Package=X" becomes "…?base64Package=X&activity=" followed by the
		// activity value and "&terminal=2".
		url += Utils.getActivityParam(activity) + "&terminal=2";
		return url;
	}

	public class UpgradeWebViewClient extends WebViewClient {

		private Activity activity;

		public UpgradeWebViewClient(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The dialog closes only once loading ends, whichever check set the flag.
			if (pageError) {
				dialog.dismiss();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedHttpError(WebView view,
				WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			// Only 403, 404 and 500 mark the page as failed; other status codes are ignored.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				int statusCode = errorResponse.getStatusCode();
				if (404 == statusCode || 500 == statusCode
						|| 403 == statusCode) {
					pageError = true;
				}
			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			PriveTroManager.addLog(0, "h5 ssl error",
					view.getUrl(), "HTML_HtmlProductsActivity");
			// After logging the URL, the load is cancelled, so the page is not shown.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the web view does not try to load these custom-scheme links
			// itself.
			if (url.equals("showself://closedialog")) {
				dialog.dismiss();
				return true;
			} else if (url.equals("showself://download")) {
				clickedDownload = true;
				dialog.dismiss();
				UpdateAppActivity.start2(this.activity, downloadUrl, false);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	private void reportEvent(String action, EventType type) {
		Tracker.getInstance().track(
			EventBuilder.create()
				.withCategory("Navigation")
				.withPage("Home")
				.withAction(action)
				.withType(type)
				.build());
	}

	private class UpgradeDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads started inside the page are handed to the system through an ACTION_VIEW
			// intent for their URL.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	}
}
