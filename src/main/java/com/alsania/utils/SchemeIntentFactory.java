package com.alsania.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.army.StoreFragment;
import com.alsania.ui.CardActivity;
import com.alsania.ui.DynamicSpaceActivity;
import com.alsania.ui.FindActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PKActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.RedPersonActivity;
import com.alsania.ui.SearchUserActivity;
import com.alsania.ui.ServiceCenterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.fragment.NearbyUsersFragment;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.pay.RechargeLauncher;

/**
 * 把 showself:// 链接转换成对应的 Intent
 *
 */
public class SchemeIntentFactory {

	/**
	 *
	 * @param url
	 *            showself 链接；不是 showself 链接时返回回到启动页的 Intent，无法识别时返回 null
	 * @param context
	 * @return 对应的 Intent
	 */
	public static Intent buildIntent(String url, Context context) {

		Intent intent = null;
		String content = null;

		if (!TextUtils.isEmpty(url) && url.startsWith("showself")) {
			content = url.substring(11);// 除去链接头部
			String[] split = content.split("/");

			// 0.用户卡：调到个人详情的某个tab页，例：showself://usercard/userid/tag
			if (split != null && split.length > 2) {
				// The ids are parsed without a guard, so a non-numeric id or tab throws
				// NumberFormatException to the caller.
				if ("usercard".equals(split[0])) {
					int userId = Integer.parseInt(split[1]);
					int tag = Integer.parseInt(split[2]);
					intent = new Intent(context, CardActivity.class);
					intent.putExtra("id", userId);
					intent.putExtra("tab", tag);
				}
			}

			// 1.获取金币：showself://getgold/productid or free
			if (split != null && "getgold".equals(split[0])) {
				// 家长防护需要拦截
				if (DialogManager.tryShowPatriarchalDialog(context)) {
					// When the guardian dialog was shown, null is returned and nothing is opened.
					intent = null;
				} else {
					intent = new Intent();
					// A bare getgold link and one with a product id or free both go to
					// ProductsActivity with no extras.
					if (split.length == 1) {
						intent.setClass(context, ProductsActivity.class);
					} else {
						intent.setClass(context, ProductsActivity.class);
						String type = split[1];
						if ("free".equals(type)) {
						}
					}
				}
			}

			// 2.充值: showself://recharge/channel
			if (split != null && "recharge".equals(split[0])) {
				intent = new Intent();
				intent.setClass(context, ProductsActivity.class);
				if (split.length > 1) {
					String payType = split[1];
					intent.putExtra("action", payType);
				}
			}

			// 3.显示网页: showself://webview/title/url
			if (split != null && split.length > 2 && "webview".equals(split[0])) {
				intent = new Intent();
				intent.setClass(context, HtmlDisplayActivity.class);
				String urlLocal = split[2];
				// Only split[2] is used, so the url must not contain a '/' of its own; anything
				// not starting with http: goes through Utils.toFullUrl.
				if(!urlLocal.startsWith("http:")){
					urlLocal = Utils.toFullUrl(urlLocal);
				}
				intent.putExtra("title", split[1]);
				intent.putExtra("url", urlLocal);
			}

			// 3.显示网页: showself://webviewnotitle/url
			if (split != null && split.length > 1
					&& "webviewnotitle".equals(split[0])) {
				intent = new Intent(context, HtmlDisplayActivity.class);
				String urlLocal = split[1];
				if(!urlLocal.startsWith("http:")){
					urlLocal = Utils.toFullUrl(urlLocal);
				}
				intent.putExtra("url", urlLocal);
				intent.putExtra("displayTitle", false);
			}

			// 4. 调用系统浏览器打开网页: showself://browser/url
			if (split != null && split.length > 1 && "browser".equals(split[0])) {
				String urlLocal = split[1];
				if(!urlLocal.startsWith("http:")||!urlLocal.startsWith("https:")){
					urlLocal = Utils.toFullUrl(urlLocal);
					urlLocal="https://"+urlLocal;
				}
				Uri uri = Uri.parse(urlLocal);
				// The url opens in whichever app handles ACTION_VIEW instead of an in-app page.
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}

			// 5.观看直播: showself://liveshow/roomid
			if (split != null && split.length > 1
					&& "liveshow".endsWith(split[0])) {
				// roomid must be numeric or parseInt throws; launchFromIntent checks the
				// isToAudioShowActivity flag and hands this Intent to
				// ActivityLauncher.openPullStreamFromIntent.
				int roomid = Integer.parseInt(split[1]);
				intent = new Intent();
				intent.setClass(context, PullStreamActivity.class);
				intent.putExtra("roomid", roomid);
				intent.putExtra("isToAudioShowActivity", true);
			}
			// 6. 调到附近视图
			if (split != null && "nearby".equals(split[0])) {
				intent = new Intent();
				intent.setClass(context, FindActivity.class);
				intent.putExtra("className",
						NearbyUsersFragment.class.getName());
				intent.putExtra("title", "附近");
			}
			// 7. 去往红人馆
			if (split != null && "roadshow".equals(split[0])) {
				intent = new Intent();
				intent.setClass(context, RedPersonActivity.class);
				intent.putExtra("title", "红人馆");
			}
			// 8. 去往视频PK
			if (split != null && "pk".equals(split[0])) {
				intent = new Intent();
				intent.setClass(context, PKActivity.class);
			}
			// 9.去往视频列表比如热门等等 tabs/tag_id
			if (split != null && "tabs".equals(split[0])) {
				// For account mode 2 a tabs link returns null and nothing opens; otherwise
				// split[1] is required, and a bare tabs link throws
				// ArrayIndexOutOfBoundsException.
				if (PrefsHelper.getLoginUser().getAccountMode() == 2) {
					return null;
				}
				intent = new Intent();
				intent.setClass(context, HomeActivity.class);
				intent.putExtra("to", "liveshow");
				intent.putExtra("tag_id", split[1]);

			}

			// 10.去往动态
			if (split != null && "dynamic".equals(split[0])) {
				intent = new Intent();
				intent.setClass(context, DynamicSpaceActivity.class);
			}
			// 11.去往商城
			if (split != null && "mall".equals(split[0])) {
				intent = new Intent();
				intent.setClass(context, FragmentContainerActivity.class);
				intent.putExtra("className", StoreFragment.class.getName());
			}
			// 12.去往客服中心
			if (split != null && "customercenter".equals(split[0])) {
				intent = new Intent();
				intent.setClass(context, ServiceCenterActivity.class);
				intent.putExtra("title", "客服中心");
				intent.putExtra("url", AppConfig.helpUrl);
			}
			// 13.去往用户搜索
			if (split != null && "usersearch".equals(split[0])) {
				intent = new Intent(context, SearchUserActivity.class);
			}

			// 14.去往其他app
			// 例：showself://extraapp/包名
			if (split != null && "extraapp".equals(split[0])) {
				// Gets the launch Intent of the package named in split[1]; PackageManager returns
				// null when no such launchable package exists, and that null is returned.
				intent = ShowSelfApp.getAppContext().getPackageManager()
						.getLaunchIntentForPackage(split[1]);
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}

			if (split != null && "roomh5".equals(split[0])) {
				// roomh5 链接只构建 Intent，不返回
				Intent roomIntent = new Intent();
				roomIntent.putExtra("type", "roomh5");
				roomIntent.putExtra("url", split[1]);
			} else if (split != null && "halfwebview".equals(split[0])) {
				// halfwebview needs at least three segments; its Intent has no target class and
				// carries only the url, which launchFromIntent plays inside an AudioShowActivity
				// context.
				String url1 = split[2];
				if (url1.startsWith("http:") || url1.startsWith("https:")) {

				} else {
					url1 = Utils.toFullUrl(url1);
				}
				intent = new Intent();
				intent.putExtra("halfwebview", url1);
			}

		} else {// 默认跳到启动界面activity
			// A launcher-style Intent for LoadingActivity; NEW_TASK lets it be started from a
			// non-Activity context.
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setClass(context, LoadingActivity.class);
		}

		return intent;
	}

	/**
	 *
	 * @param url
	 *            showself 链接；不是 showself 链接时返回回到启动页的 Intent
	 * @param context
	 * @return 对应的 Intent
	 */
	public static Intent buildIntentForType(String url, Context context,
			int type) {

		Intent intent = null;
		String content = null;
		if (!TextUtils.isEmpty(url) && url.startsWith("showself")) {
			content = url.substring(11);// 除去链接头部
			String[] split = content.split("/");
			// type 为 1 时显示带分享的网页
			if (split != null && split.length > 2
					&& "webview".equals(split[0]) && type == 1) {
				intent = new Intent();
				intent.setClass(context, HtmlDisplayActivity.class);
				intent.putExtra("title", split[1]);
				// Unlike buildIntent's webview branch, split[2] is passed on as is, without
				// Utils.toFullUrl.
				intent.putExtra("url", split[2]);
				intent.putExtra("showShare", true);
			} else {
				// Any other link, or any type other than 1, gets buildIntent's result, including
				// its null for unknown links.
				intent = buildIntent(url, context);
			}

		} else {// 默认跳到启动界面activity
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setClass(context, LoadingActivity.class);
		}

		return intent;
	}

	/**
	 * @param context
	 *            执行 intent 的 context
	 * @param intent
	 */
	public static void launchFromIntent(Context context, Intent intent) {
		// A null Intent, such as one from an unknown link or the guardian block, is ignored, and
		// so is any context that Utils.isContextValid rejects.
		if (intent != null && Utils.isContextValid(context)) {
			if (intent.getBooleanExtra("isToAudioShowActivity", false)) {
				ActivityLauncher.openPullStreamFromIntent(context, intent);
			} else if(context instanceof AudioShowActivity&&
					!TextUtils.isEmpty(intent.getStringExtra("halfwebview"))){
				String  url = intent.getStringExtra("halfwebview");
				((AudioShowActivity) context).playUrl(url);
			}else {
				ComponentName component = intent.getComponent();
				String className = component != null?component.getClassName():null;
				// The check matches on the component's class name, so every ProductsActivity
				// Intent goes to RechargeLauncher.openRecharge. That call receives only the
				// context, so extras such as action are not passed on.
				if (ProductsActivity.class.getCanonicalName().equals(className)) {
					RechargeLauncher.openRecharge(context);
				} else {
					// Starting an Activity from a non-Activity context needs
					// FLAG_ACTIVITY_NEW_TASK.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			}
		}
	}

}
