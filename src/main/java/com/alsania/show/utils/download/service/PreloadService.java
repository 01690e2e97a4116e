/*
 * Runs as an unbound Android service that gathers resources to preload and hands them to
 * PreloadManager. onCreate starts a server request. Its callback replaces the resource list with
 * the server's userResources entries. startPreload then merges in the locally configured preloads,
 * sorts the list and starts preloading, or stops the service when nothing is left. It then listens
 * for connectivity changes, and its receiver posts a CodeEvent that this service handles on the
 * main thread to resume or cancel preloading. onDestroy unregisters the receiver, shuts
 * PreloadManager down and leaves EventBus.
 */
package com.alsania.show.utils.download.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ResourceConstants;
import com.alsania.show.event.CodeEvent;
import com.alsania.show.utils.download.PreloadManager;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.show.utils.download.util.MainHandler;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.ui.show.PushStreamActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class PreloadService extends Service {

    /**
     * Shared by the request callback, startPreload and resumePreload. It is kept after a pause, so
     * resuming restarts with the same entries.
     */
    private ArrayList<PreLoadResourceInfo> resources = new ArrayList<>();

    /**
     * Set only when startPreload registers the receiver, so onDestroy never unregisters a receiver
     * that was not registered; Android throws IllegalArgumentException in that case.
     */
    private boolean receiverRegistered;

    /**
     * Adds each incoming entry unless an entry with the same non-empty url is already present, in
     * which case the higher priority wins. Example: existing url A with priority 2 and incoming A
     * with priority 5 removes the old entry and appends the new one, while an incoming priority of
     * 2 or lower is dropped. Entries with an empty url are always appended, and only the first
     * matching entry is compared.
     */
    private void mergeResources(List<PreLoadResourceInfo> list) {
        for (int i=0;i<list.size();i++) {
            PreLoadResourceInfo next=list.get(i);
            boolean canAdd=true;
            for (int j=0;j<resources.size();j++) {
                PreLoadResourceInfo cur=resources.get(j);
                if (!TextUtils.isEmpty(next.url) && next.url.equals(cur.url)) {
                    canAdd = false;
                    if (cur.priority < next.priority) {
                        resources.remove(j);
                        canAdd=true;
                    }
                    break;
                }
            }
            if (canAdd) {
                resources.add(next);
            }
        }
    }

    private void fetchResourceList() {
        RequestParams params = new RequestParams();
        String url = HttpRequest.sign(String.format("v2/users/setting"), 1);
        ResponseParser parser = new ResponseParser(1);
        HttpRequest httpRequest = new HttpRequest(url, params, parser, this);

        httpRequest.get(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object result) {
                JSONObject jsonObject = (JSONObject) result;
                //清空记录resource的array
                resources.clear();
                if (jsonObject != null) {
                    int statusCode = jsonObject.optInt("statuscode");
                    // Only statuscode 0 is parsed. Any other status, or a null result, leaves the
                    // list empty, so startPreload works from the local list alone.
                    if (statusCode == 0) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        if (jsonData != null) {
                            JSONArray jsonArray = jsonData.optJSONArray("userResources");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject jsonOption = jsonArray.optJSONObject(i);
                                PreLoadResourceInfo info = new PreLoadResourceInfo();
                                info.id = jsonOption.optInt("id");
                                info.url = jsonOption.optString("url");
                                info.code = jsonOption.optString("code");
                                info.version = jsonOption.optInt("version");
                                info.category = jsonOption.optInt("category");
                                info.sourceType = jsonOption.optInt("sourceType");
                                info.priority = jsonOption.optInt("priority");
                                resources.add(info);
                            }
                        }
                    }
                }
                // Runs on every outcome of the request, including failure, so local preloads can
                // still start.
                startPreload();
            }
        });
    }

    private void startPreload(){
        // Server entries are already in resources, so for a duplicate url a local entry replaces a
        // server one only if its priority is strictly higher.
        mergeResources(ResourceConstants.getJsonResourceList(PreLoadResourceInfo.class, "preloads"));
        if (resources.size() > 0) {
            // The order comes from PreLoadResourceInfo's natural ordering and is the order in
            // which the list reaches PreloadManager.
            Collections.sort(resources);
            PreloadManager.getInstance().preload(resources);
            // The receiver is registered only when there is work, and only after the first preload
            // call.
            this.receiverRegistered = this.registerConnectivityReceiver();
        } else {
            stopSelf();
        }
    }

    /**
     * Re-submits the kept list after a pause. An empty list ends the service instead.
     */
    private void resumePreload(){
        if (resources.size() > 0) {
            PreloadManager.getInstance().preload(resources);
        } else {
            stopSelf();
        }
    }

    private void pausePreload(){
        // resources is left intact, so a later code 0 event can preload the same list again.
        PreloadManager.getInstance().cancelAll();
    }

    /**
     * A single broadcast receiver registered on the application context. It never calls the
     * service directly; it reports through EventBus, and the service reacts in onRoomPlayerEvent.
     */
    public static final class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Read once, when the single instance is created on the first getInstance call.
         */
        private boolean enabled = ResourceConstants.isSystemPreLoadEnterRoom();

        private static ConnectivityReceiver getInstance() {
            return ReceiverHolder.INSTANCE;
        }

        /**
         * Holder idiom: INSTANCE is created lazily and only once, so register and unregister act
         * on the same object.
         */
        private static class ReceiverHolder {
            private final static ConnectivityReceiver INSTANCE = new ConnectivityReceiver();
        }

        /**
         * True when the setting is on. Otherwise it is true only when neither the pull-stream
         * activity nor the push-stream activity is running.
         */
        private boolean isAllowedToPreload() {
            if (this.enabled) {
                return true;
            }
            return !Utils.isActivityRunning(PullStreamActivity.class.getCanonicalName()) &&
                    !Utils.isActivityRunning(PushStreamActivity.class.getCanonicalName());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The check runs on the main thread 500 ms after the broadcast, so it reads
                // network state at that later moment.
                MainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (PreloadManager.isNetworkAllowed() && ConnectivityReceiver.this.isAllowedToPreload()) {
                            EventBus.getDefault().post(new CodeEvent(0));
                        } else {
                            EventBus.getDefault().post(new CodeEvent(1));
                        }
                    }
                }, 500L);
            }
        }
    }

    public boolean registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = ShowSelfApp.getAppContext();
        context.registerReceiver(ConnectivityReceiver.getInstance(), filter);
        return true;
    }

    public void unregisterConnectivityReceiver() {
        if (this.receiverRegistered) {
            ShowSelfApp.getAppContext().unregisterReceiver(ConnectivityReceiver.getInstance());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preloading begins only from the request callback through startPreload, not from onCreate
        // itself.
        this.fetchResourceList();
        EventBus.getDefault().register(this);
        PreloadManager.getInstance().init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterConnectivityReceiver();
        PreloadManager.getInstance().shutdown();
        EventBus.getDefault().unregister(this);
    }

    /**
     * code 0 恢复预加载，1 暂停预加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPlayerEvent(CodeEvent event) {
        switch (event.code) {
            case 0: {
                // Resuming is skipped while PreloadManager reports busy.
                if (!PreloadManager.getInstance().isBusy()) {
                    this.resumePreload();
                }
            }
            break;
            case 1: {
                this.pausePreload();
            }
            break;
            default:
                break;
        }
    }
}
