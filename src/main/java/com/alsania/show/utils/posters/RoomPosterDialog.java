/*
 * Shows a centered, full-window dialog containing a fixed-size web poster and a close icon.
 * Tapping the area around the poster or the close icon dismisses it. shouldOverrideUrlLoading
 * handles four cases: a close URL, "roomh5" links replayed through AudioShowActivity.playUrl with
 * baseData attached, other showself URLs routed to SchemeIntentFactory or SaleKeyController, and
 * everything else loaded in the same view. init must run before show, and each show inflates a new
 * content view. No JavaScript bridge is registered, and non-http schemes are loaded inside the
 * WebView rather than sent to the system.
 */
package com.alsania.show.utils.posters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.SaleKeyController;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

public class RoomPosterDialog {
	private WebView webView;
	private Dialog dialog;
	/**
	 * Created on the first recharge URL and reused afterwards.
	 */
	private SaleKeyController rechargeDialog;

	public void hide() {
		if (webView != null) {
			webView.removeAllViews();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Must run before show, which uses dialog directly.
	 */
	public void init(Activity activity) {
		dialog = new Dialog(activity, R.style.grey_dialog);
	}

	/**
	 * width and height are in dp. The roomh5 and recharge branches cast activity to
	 * AudioShowActivity, so those URLs need that activity type.
	 */
	public void show(final Activity activity, String posterUrl, final String baseData, int width, int height, int roomId, boolean hideCloseButton) {
		final View contentView = LayoutInflater.from(activity).inflate(R.layout.room_poster_dialog, null);
		// The root fills the window because of the layout set below, so a tap outside the poster
		// closes the dialog.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		if (hideCloseButton) {
			contentView.findViewById(R.id.iv_close).setVisibility(View.GONE);
		}
		contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		webView = contentView.findViewById(R.id.wv_show_poster_show);
		// Converts the dp sizes to pixels on the WebView's existing layout params.
		webView.getLayoutParams().width = DensityUtils.dp2px(width);
		webView.getLayoutParams().height = DensityUtils.dp2px(height);
		String getUrl = posterUrl + (posterUrl.contains("?") ? "&activity=" : "?activity=") + Utils.getActivityParam(activity);
		if (!getUrl.contains("roomid=")){
			getUrl  = getUrl + "&roomid=" + roomId;
		}
		webView.loadUrl(getUrl);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getView().setBackgroundColor(0);//背景透明
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(false);//不需要有缩放按钮
		webView.getSettings().setSupportZoom(true);//设置可以支持缩放
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setTextZoom(100);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
				Uri uri = Uri.parse(s);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				sslErrorHandler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				try {
					if (url.equals("showself://closedialog")) {
						dialog.dismiss();
					} else if (url.startsWith("showself://roomh5/")) {
						String newUrl = Utils.decodeUrl(url.replace("showself://roomh5/", ""));
						if (newUrl.contains("?")) {
							newUrl = newUrl + "&baseData=" + baseData;
						} else {
							newUrl = newUrl + "?baseData=" + baseData;
						}
						((AudioShowActivity) activity).playUrl(newUrl);
						dialog.dismiss();
					} else if (url.startsWith("showself")) {
						Intent intent = null;
						try {
							intent = SchemeIntentFactory.buildIntentForType(url, activity, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Recharge URLs trigger SaleKeyController with the intent's "action" extra
						// and close the dialog. All other showself URLs launch their intent and
						// then close the dialog.
						if (url.startsWith("showself://recharge/")) {
							if (rechargeDialog == null) {
								rechargeDialog = new SaleKeyController((AudioShowActivity) activity, ((AudioShowActivity) activity).getRoomId());
							}
							rechargeDialog.triggerSaleKey(intent.getStringExtra("action"));
							if (dialog == null) {
								return true;
							}
							dialog.dismiss();
						} else {
							SchemeIntentFactory.launchFromIntent(activity, intent);
							dialog.dismiss();
						}
					} else {
						// Any other URL, including non-http schemes, loads in the same WebView.
						webView.loadUrl(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		dialog.setContentView(contentView);
		// Without a window the dialog is never shown and has no dismiss listener.
		if (dialog.getWindow() == null) {
			return;
		}
		dialog.getWindow().setDimAmount(0f);
		// Matching the parent on both axes makes the clickable root cover the screen around the
		// centered poster.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);//点击空白区域取消
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Clears the page when the poster closes.
				webView.loadUrl("about:blank");
			}
		});
		dialog.show();
	}

	/**
	 * The WebView cannot be reused afterwards; the next show inflates a new one.
	 */
	public void destroy() {
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
