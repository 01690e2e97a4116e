/*
 * Shows a transparent, bottom-anchored dialog with a web page. The dialog's height is the screen
 * height minus the status, title and navigation bars. The page talks to the app in two ways:
 * through "showself" URLs caught in shouldOverrideUrlLoading, and through a JsBridge object
 * exposed to its JavaScript. init must run before show2 because it creates the Dialog and computes
 * maxHeight, while show2 inflates a new WebView on every call. Pay URLs carry a base64 JSON
 * payload that is parsed into products and passed to RechargeTypeDialog or PayManager; other
 * showself URLs go to SchemeIntentFactory or SaleKeyController. When the dialog is dismissed the
 * page is blanked and, for posterType 1, a signed request refreshes the room's money value.
 */
package com.alsania.show.utils.posters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alsania.domain.Product;
import com.alsania.domain.response.StatusResponseParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.PayManager;
import com.alsania.utils.pay.RechargeTypeDialog;
import com.alsania.utils.pay.SaleKeyController;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class PosterDialog {
	/**
	 * Set by init, not by show2. The non-http branch of the URL handler and every JsBridge method
	 * use this field, not the activity passed to show2.
	 */
	private Activity activity;
	private WebView webView;
	private Dialog dialog;
	/**
	 * Computed once in init and used as the window height in show2.
	 */
	private int maxHeight;
	/**
	 * Created on the first appPay URL with a nonzero type and reused for later ones while this
	 * object lives.
	 */
	private PayManager purchaseDialog;
	/**
	 * Created on the first recharge URL and reused afterwards.
	 */
	private SaleKeyController rechargeDialog;
	/**
	 * Read by the dismiss listener when the dialog closes, so the value from the most recent show2
	 * call decides whether money is refreshed.
	 */
	private int posterType = 0;

	/**
	 * Keeps the WebView usable, unlike destroy. Dismissing fires the listener set in show2, which
	 * loads about:blank.
	 */
	public void hide() {
		if (webView != null) {
			webView.removeAllViews();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Must be called before show2, which uses dialog without checking it for null.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity, R.style.dialog);
		maxHeight = Utils.getScreenHeight() - Utils.getStatusBarHeight() - Utils.getTitleBarHeight() - Utils.getNavigationBarHeight(activity);
	}

	/**
	 * The activity parameter shadows the field. Download intents and the
	 * AudioShowActivity-specific calls use this parameter.
	 */
	public void show2(final AudioShowActivity activity, String url, int showID, int posterType) {
		this.posterType = posterType;
		final View contentView = LayoutInflater.from(activity).inflate(R.layout.half_screen_poster_dialog, null);
		webView = contentView.findViewById(R.id.wv_show_poster_show);
		webView.getView().setBackgroundColor(0);//背景透明
		// The page receives the URL built by Utils.appendRoomIdToUrl from url and showID.
		String getUrl = Utils.appendRoomIdToUrl(url, showID);
		webView.loadUrl(getUrl);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Page JavaScript reaches JsBridge's @JavascriptInterface methods through the global name
		// "showself".
		webView.addJavascriptInterface(new JsBridge(activity), "showself");
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(false);//不需要有缩放按钮
		webView.getSettings().setSupportZoom(true);//设置可以支持缩放
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setTextZoom(100);
		// Downloads are handed to the system as an ACTION_VIEW intent on the download URL, which
		// is the first argument.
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
					if (url.contains("showself://appPay")) {
						String json = url.substring(
								"showself://".length());
						String[] strs = json.split("/");
						if (strs.length > 1) {
							String b64String = strs[1];
							String tmp = new String(Base64.decode(b64String,
									Base64.DEFAULT));
							JSONObject jobj = new JSONObject(tmp);
							// JSON key "spend" goes into price and key "price" into showryb.
							// RechargeTypeDialog.show receives them in that order, and
							// PayManager.pay gets only price.
							int type = jobj.optInt("type");
							int price = jobj.optInt("spend");
							int showryb = jobj.optInt("price");
							JSONArray productIdObjJsonArray = jobj.optJSONArray("productIdObj");
							List<Product> productWalletList = new ArrayList<>();
							if (productIdObjJsonArray != null && productIdObjJsonArray.length() > 0) {
								for (int i = 0, length = productIdObjJsonArray.length(); i < length; i++) {
									JSONObject productIdObjElementJsonObject = productIdObjJsonArray.getJSONObject(i);
									// Elements that parseBrief returns as null are dropped. An
									// absent or empty productIdObj leaves the list empty.
									Product product = Product.parseBrief(productIdObjElementJsonObject.toString());
									if (product != null)
										productWalletList.add(product);
								}
							}
							if (type == 0) {//0：显示充值页面
								RechargeTypeDialog.getInstance().show(activity, productWalletList, price, showryb);
							} else {
								// The first product whose type equals the requested type supplies
								// the id. Example: for type 2 and product types [1, 2, 2], the id
								// of the second product is used. If nothing matches, productId
								// stays 0.
								int productId = 0;
								for (int i = 0; i < productWalletList.size(); i++) {
									if (productWalletList.get(i).getType() == type) {
										productId = productWalletList.get(i).getProductId();
										break;
									}
								}
								if (purchaseDialog == null) {
									purchaseDialog = new PayManager(activity);
								}
								purchaseDialog.pay(type, productId, price);
							}
						}
					} else if (url.startsWith("showself://user/")) {
						// Only a positive id posts the user-card event.
						int userId = Utils.getUserIdFromUrl(url);
						if (userId > 0) {
							EventBus.getDefault().post(new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG
									, new ShowDialogEvent.ShowDialogParams(userId)));
						}
					} else if (url.startsWith("showself")) {
						Intent intent = null;
						try {
							// If building fails, intent stays null and the URL is ignored.
							intent = SchemeIntentFactory.buildIntentForType(url, activity, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (intent != null) {
							// Recharge URLs pass the intent's "action" extra to SaleKeyController
							// and close this poster instead of launching the intent.
							if (url.startsWith("showself://recharge/")) {
								if (rechargeDialog == null) {
									rechargeDialog = new SaleKeyController(activity, activity.getRoomId());
								}
								rechargeDialog.triggerSaleKey(intent.getStringExtra("action"));
								if (dialog != null) {
									dialog.dismiss();
								}
							} else {
								SchemeIntentFactory.launchFromIntent(activity, intent);
							}
						}
					} else if (!url.startsWith("http") && !url.startsWith("https")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						PosterDialog.this.activity.startActivity(intent);
					} else {
						// http and https links load in the same WebView.
						webView.loadUrl(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		dialog.setContentView(contentView);
		// Without a window the method returns before the dismiss listener is set and before show,
		// so nothing appears.
		if (dialog.getWindow() == null) {
			return;
		}
		dialog.getWindow().setDimAmount(0f);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);//设置窗口弹出动画
		dialog.setCanceledOnTouchOutside(true);//点击空白区域取消

		dialog.getWindow().setWindowAnimations(R.style.anim_translate_inout_style);//设置窗口弹出动画
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Blanks the page so content from this poster is not left in the WebView after it
				// closes.
				webView.loadUrl("about:blank");
				// Only posterType 1 re-reads the balance from ApiPaths.moneyPath.
				if (posterType == 1) {
					RequestParams requestParams = new RequestParams();
					String signedUrl = HttpRequest.sign(ApiPaths.moneyPath, 1);
					StatusResponseParser statusResponseParser = new StatusResponseParser();
					HttpRequest req = new HttpRequest(signedUrl, requestParams, statusResponseParser, activity);
					req.get(new OnRequestFinishListener() {
						@Override
						public void onRequestFinish(HttpRequest source, Object result) {
							// A null result or a map without "money" changes nothing, and a money
							// value of 0 is also skipped.
							HashMap<String, Object> map = (HashMap<String, Object>) result;
							if (map == null) {
								return;
							}
							if (!map.containsKey("money")) {
								return;
							}
							int money = (Integer) map.get("money");
							if (money == 0) {
								return;
							}
							// The activity may finish while the request is in flight, so its room
							// info is updated only if it is still alive.
							if (activity == null || activity.isFinishing()) {
								return;
							}
							activity.roomBaseInfo.setMoney(money);
						}
					});
				}
			}
		});
		dialog.show();
	}

	/**
	 * Unlike hide, leaves the WebView's child views in place.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * After this call the WebView cannot be reused; the next show2 inflates a new one.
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

	public class JsBridge {
		private Context context;
		/** 构造函数 */
		public JsBridge(Context context) {
			this.context = context;
		}

		/** 判断sim卡是否可用 */
		private boolean isSimReady() {
			// Uses the outer activity field from init, not the context passed to the constructor.
			TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				int simState = telephonyManager.getSimState();
				return TelephonyManager.SIM_STATE_READY == simState;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@JavascriptInterface
		public void startQQ(String qqNumber) {
			// The number from the page is appended to a chat scheme URL. If Utils.isQQInstalled
			// reports false, a toast is shown instead.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
			if (Utils.isQQInstalled()) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				Toast.makeText(context, "您还没有安装QQ，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void startTel(String phone) {
			// A null or blank number does nothing, and the number is trimmed before dialing.
			if (phone == null || phone.trim().length() <= 0) {
				return;
			}
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call.
			if (isSimReady()) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
				activity.startActivity(dialIntent);
			} else {
				Utils.showToast(context, "SIM卡不可用");
			}
		}
	}
}
