/*
 * Chooses and opens the screen that follows launch, after bringing local resources and server
 * settings up to date. checkResourcesThenRoute compares the local and remote resource versions and
 * fetches data when they differ; then fetchVestConfig stores two server values on the saved login
 * user, and routeToNextPage starts services, picks the home, vest or juvenile activity and
 * attaches advertisement extras. Along the way cacheAdImage downloads button and advertisement
 * images and records each local path in preferences, deleting the file it replaces.
 */
package com.alsania.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.ResponseParser;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.utils.download.PreloadManager;
import com.alsania.show.utils.download.service.PreloadService;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.juvenile.activity.JuvenileHallActivity;
import com.alsania.ui.login.FindPassEnterNewPasswordActivity;
import com.alsania.utils.FileDownloader2;
import com.alsania.utils.HashUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;
import com.bradavio.ui.wxapi.WXEntryActivity;

import java.io.File;

import org.json.JSONObject;

public class LaunchRouter {

    /**
     * 预加载按钮图片到本地缓存
     */
    private void prefetchAdImages() {
        // Each non-empty button URL is downloaded into its own preference slot: reward 0, task 1,
        // background task 2.
        UserInfo userInfo = PrefsHelper.loadLoginUser(ShowSelfApp.getAppContext());
        String rewardBtn = userInfo.getBtnRewardUrl();
        String taskBtn = userInfo.getBtnTaskUrl();
        String bgTaskBtn = userInfo.getBgBtnTaskUrl();
        
        if (!TextUtils.isEmpty(rewardBtn)) {
            cacheAdImage(rewardBtn, 0);
        }
        if (!TextUtils.isEmpty(taskBtn)) {
            cacheAdImage(taskBtn, 1);
        }
        if (!TextUtils.isEmpty(bgTaskBtn)) {
            cacheAdImage(bgTaskBtn, 2);
        }
    }

    /**
     * slot selects which preference records the downloaded path: 0 reward button, 1 task button, 2
     * background task button, 3 advertisement; any other value downloads the file but records
     * nothing.
     */
    private void cacheAdImage(String url, final int slot) {
        FileDownloader2 downloader = new FileDownloader2(url, ".png", new FileDownloader2.DownloadCallback() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onComplete(String filePath) {
                if (slot == 0) {
                    String oldPath = PrefsHelper.getBtnReward(ShowSelfApp.getAppContext());
                    // The previous file is deleted only when its path differs from the new one, so
                    // a download landing on the already stored path keeps its file.
                    if (!TextUtils.isEmpty(oldPath) && !oldPath.equals(filePath)) {
                        File oldFile = new File(oldPath);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                    PrefsHelper.saveBtnReward(ShowSelfApp.getAppContext(), filePath);
                } else if (slot == 1) {
                    String oldPath = PrefsHelper.getBtnTask(ShowSelfApp.getAppContext());
                    if (!TextUtils.isEmpty(oldPath) && !oldPath.equals(filePath)) {
                        File oldFile = new File(oldPath);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                    PrefsHelper.saveBtnTask(ShowSelfApp.getAppContext(), filePath);
                } else if (slot == 2) {
                    String oldPath = PrefsHelper.getBgBtnTask(ShowSelfApp.getAppContext());
                    if (!TextUtils.isEmpty(oldPath) && !oldPath.equals(filePath)) {
                        File oldFile = new File(oldPath);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                    PrefsHelper.saveBgBtnTask(ShowSelfApp.getAppContext(), filePath);
                } else if (slot == 3) {
                    String oldPath = PrefsHelper.getAdPath(ShowSelfApp.getAppContext());
                    if (!TextUtils.isEmpty(oldPath) && !oldPath.equals(filePath)) {
                        File oldFile = new File(oldPath);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                    PrefsHelper.saveAdPath(ShowSelfApp.getAppContext(), filePath);
                }
            }
        });
        downloader.startDownload();
    }

    /**
     * 获取VEST配置
     */
    private void fetchVestConfig(final Activity activity, final int predefinedRoomId, final String deepLink) {
        // Built as prefix, underscore, versionName; a prefix P with version 3.2.1 gives P_3.2.1,
        // which is sent both in the signed URL and as a parameter.
        String version = Utils.getVersionPrefix() + "_" + Utils.getPackageInfo(activity).versionName;
        String requestUrl = HttpRequest.sign(String.format("v2/users/seasoning/android?ver=%s", version), 1);
        Log.e("handleVestPackage", requestUrl);
        RequestParams params = new RequestParams();
        params.put("ver", version);
        // Drops the first nine characters of the channel, so the channel string must be at least
        // nine characters long.
        params.put("channelid", ApiPaths.getChannel(activity).substring(9));
        ResponseParser parser = new ResponseParser(1);
        new HttpRequest(requestUrl, params, parser, ShowSelfApp.getAppContext()).sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                // A null result returns before routing, so the launching activity stays open.
                if (result == null) {
                    return;
                }
                try {
                    JSONObject jo = (JSONObject) result;
                    Log.e("handleVestPackage", jo.toString());
                    // Only statuscode 0 updates the saved user; any other code, or an exception
                    // while parsing, still falls through to routing.
                    if (jo.optInt("statuscode") == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        if (data != null) {
                            UserInfo user = PrefsHelper.getLoginUser();
                            user.setViewStatus(data.optInt("viewStatus"));
                            user.setRowAnchorNum(data.optInt("rowAnchorNum"));
                            PrefsHelper.saveLoginInfo(ShowSelfApp.getInstance(), user);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LaunchRouter.this.routeToNextPage(activity, predefinedRoomId, deepLink);
            }
        });
    }

    /**
     * 路由到下一个页面
     */
    private void routeToNextPage(final Activity activity, final int predefinedRoomId, final String deepLink) {
        // Visitor login is enabled only when the constant equals exactly 1.
        SettingsManager.getInstance().setVisitorLoginEnabled(ResourceConstants.getConstantInt("login.visitor.enable") == 1);
        Utils.initOnLaunch(activity);
        boolean isLoading = activity instanceof LoadingActivity;
        // Background services start only from LoadingActivity, and preloading additionally needs
        // the system switch on and a cache that is not full.
        if (isLoading && !SettingsManager.shouldSkipServiceStart()) {
            Utils.startServiceCompat(activity, new Intent(ShowSelfApp.getAppContext(), ShowselfService.class));
            if (ResourceConstants.isSystemPreLoadEnabled() && !PreloadManager.isCacheFull()) {
                activity.startService(new Intent(activity, PreloadService.class));
            }
        }
        UserInfo user = PrefsHelper.loadLoginUser(activity);
        // From these two activities the user goes straight to home, or to the vest home when
        // vestMode is 2, with no advertisement extras and without finishing the current activity.
        if (activity instanceof FindPassEnterNewPasswordActivity || activity instanceof WXEntryActivity) {
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(user.getVestMode() != 2 ? intent : new Intent(activity, HomeVestActivity.class));
        } else {
            if (Utils.isJuvenileMode()) {
                Intent intent = new Intent(activity, JuvenileHallActivity.class);
                intent.putExtra("spvSwitch", PrefsHelper.loadLoginUser(activity).getSpvSwitch());
                activity.startActivity(intent);
            } else {
                // vestMode 2 selects the vest home; every other value selects the normal home and
                // also prefetches the button images.
                Intent intent = user.getVestMode() != 2 ? new Intent(activity, HomeActivity.class)
                        : new Intent(activity, HomeVestActivity.class);
                if (user.getVestMode() != 2) {
                    prefetchAdImages();
                }
                if (user.adInfo != null && !TextUtils.isEmpty(user.adInfo.image)) {
                    String adUrl = ResourceConstants.getConstantValueByKey(user.adInfo.image);
                    String adPath = FileDownloader2.picsDir + File.separator + HashUtils.hash(adUrl) + ".png";
                    File adFile = new File(adPath);
                    // The expected cache file is named after the URL's hash; when it is missing or
                    // empty, it is downloaded again.
                    if (!adFile.exists() || adFile.length() == 0) {
                        cacheAdImage(adUrl, 3);
                    } else {
                        // A file that exists but is not the path saved in preferences is deleted
                        // and downloaded again, so the saved path and the file end up matching.
                        String oldAdPath = PrefsHelper.getAdPath(ShowSelfApp.getAppContext());
                        if (!adPath.equals(oldAdPath)) {
                            adFile.delete();
                            cacheAdImage(adUrl, 3);
                        }
                    }
                    // roomId travels only together with an advertisement; a user without one gets
                    // no roomId extra.
                    intent.putExtra("ad_display_url", adUrl);
                    intent.putExtra("roomId", predefinedRoomId);
                    intent.putExtra("ad_hyper_link", user.adInfo.ref_html);
                    intent.putExtra("time_count", user.adInfo.interv);
                }
                if (isLoading) {
                    intent.putExtra("custom_url", deepLink);
                }
                activity.startActivity(intent);
            }
            // Juvenile and home routes both finish the current activity after starting the next
            // one.
            activity.finish();
        }
    }

    /**
     * localVersion is read before the remote request starts, and every outcome below ends in
     * fetchVestConfig.
     */
    public void checkResourcesThenRoute(final Activity activity, final int predefinedRoomId, final String deepLink) {
        final DefaultResourceProvider provider = ResourceConstants.getResourceProvider();
        final int localVersion = provider.refreshAndgetVersion();
        provider.getRsVersion(new DefaultResourceProvider.GetVersionCallBack() {
            @Override
            public void callBackVersion(int remoteVersion) {
                // -1 skips resource syncing and goes straight to the settings request.
                if (remoteVersion == -1) {
                    LaunchRouter.this.fetchVestConfig(activity, predefinedRoomId, deepLink);
                    return;
                }
                if (remoteVersion != localVersion) {
                    // A newer remote version downloads from the local version as base, so local 5
                    // and remote 8 give base 5; a local version above the remote one gives base 0,
                    // so local 9 and remote 8 fetch version 8 from 0.
                    int baseVersion = localVersion > remoteVersion ? 0 : localVersion;
                    provider.getRsData(remoteVersion, baseVersion, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() {
                            LaunchRouter.this.fetchVestConfig(activity, predefinedRoomId, deepLink);
                        }
                    });
                } else {
                    LaunchRouter.this.fetchVestConfig(activity, predefinedRoomId, deepLink);
                }
            }
        });
    }
}
