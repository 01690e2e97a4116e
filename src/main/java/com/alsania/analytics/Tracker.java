/*
 * Buffers analytics events in a text file on a background thread and uploads them as zip files.
 * track filters an event through the server rules, stamps it with user, device and session ids and
 * posts it as message 0 to EventHandler, which appends it as a JSON line; reaching threshold
 * lines, a flush request (message 1) or the periodic timer (message 2) triggers zipAndUploadFile.
 * That pass zips the buffer, sends each non-empty zip in the zip directory, clears the buffer and
 * re-arms the timer. Zips are deleted only after a response whose statuscode reads 0, so unsent
 * batches go out again with the next upload.
 */
package com.alsania.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alsania.domain.DeviceInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerConfig;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ZipUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {

    /**
     * Built lazily on the first getInstance call; construction parses the saved login user's id
     * with Long.parseLong, which throws NumberFormatException if that id's text is not a number.
     */
    private static Tracker instance;

    /**
     * Relative endpoints that buildUrl joins to the host: files receives the zip uploads and
     * setting returns threshold, interval and rules.
     */
    private final String filesUrl = "v2/analytics/files";
    private final String logsUrl = "v2/analytics/logs";
    private final String settingUrl = "v2/analytics/setting";
    private Context context;

    /**
     * Plain-text buffer holding one JSON event per line until the next zip; zipAndUploadFile
     * deletes it on every pass.
     */
    private final String trackerFilePath = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath()
            + File.separator + "tracker.txt";
    /**
     * Directory of pending zips named by their creation millis; each upload sends all of them, and
     * onUploadResult deletes them only on success.
     */
    private final String zipDirPath = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath()
            + File.separator + "zipFile";
    /**
     * Lines appended since the buffer was last cleared; changed only in appendLine and
     * zipAndUploadFile, both of which run from EventHandler.
     */
    private int eventCount = 0;
    /**
     * Null until a setting response carries a non-empty rules array; while null, shouldRecord
     * keeps every event.
     */
    private ArrayList<EventRule> rules;
    /**
     * Defaults used until parseSetting replaces them with positive values: 20 lines per upload,
     * and 300000 ms (five minutes) between timed uploads.
     */
    private int threshold = 20;//条数
    private int uploadInterval = 300000;//时间

    private HandlerThread handlerThread;
    private EventHandler handler;
    private Long userId;
    private String deviceId;
    /**
     * Set by stop; the next zipAndUploadFile then drops the handler so no further events or timers
     * are processed.
     */
    private boolean stopped;
    /**
     * A fresh random UUID per Tracker instance, so every event tracked through the singleton
     * carries the same session id.
     */
    private String sessionId;

    public Tracker() {
        context = ShowSelfApp.getAppContext();
        userId = Long.parseLong("" + PrefsHelper.loadLoginUser(context).getUserId());

        deviceId = DeviceInfo.getInstance().getFallbackDeviceId();
        sessionId = UUID.randomUUID().toString();

        handlerThread = new HandlerThread("saveToFile");
        handlerThread.start();
        // Created before fetchSetting so a setting response can reschedule the timer through it;
        // the flush that follows (message 1) uploads any buffer or zips left from an earlier run
        // and also arms the first periodic upload.
        handler = new EventHandler(handlerThread.getLooper());
        //先获取配置（拿不到就会用默认值替代）
        fetchSetting();
        //上传文件
        sendFlushMessage();
    }

    /**
     * Looks up this package's own PackageInfo to read its versionName; on any exception the trace
     * is printed and null is returned.
     */
    private static PackageInfo getPackageInfo3(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    /**
     * Builds host + "/" + url + "?" and then key=value pairs joined by "&" in the map's iteration
     * order; for "v2/analytics/files" and {accessToken=abc} that gives
     * <host>/v2/analytics/files?accessToken=abc. A null url adds neither path nor "?".
     */
    private String buildUrl(String url, HashMap<Object, Object> params) {
        StringBuffer sb = new StringBuffer();
        sb.append(ServerConfig.getHostUrl());
        sb.append("/");

        if (url != null) {
            sb.append(url);
            sb.append("?");
        }
        Iterator it = params.entrySet().iterator();
        int size = params.size();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // ++i equals size only on the last entry, which is written without a trailing "&";
            // with two entries the first ends in "&" and the second does not.
            if (++i != size) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            } else {
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return sb.toString();
    }

    private void onSettingResult(HttpRequest request, Object jo) {
        parseSetting((JSONObject) jo);
    }

    /**
     * Runs on the "saveToFile" HandlerThread, so file writes, zipping and the eventCount
     * bookkeeping happen off the caller's thread, one message at a time.
     */
    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // After a stopped pass has nulled handler, any message still delivered is ignored.
            if (handler == null) {
                return;
            }
            DebugLog.logError("Tracker", "handleMessage: msg.what = " + msg.what);
            // Message 0 carries an Event and uploads only once the buffered line count reaches
            // threshold; with threshold 20, the 20th appended line triggers it. Messages 1 (flush)
            // and 2 (timer) upload at once, and any other code is ignored.
            if (msg.what == 0) {
                Event event = (Event) msg.obj;
                String line = toJson(event);
                appendLine(line);
                DebugLog.logError("Tracker",
                        "handleMessage: mCount = " + eventCount + ", mThreshold = " + threshold);
                //判断条数
                if (eventCount < threshold) {
                    return;
                }
            } else if (msg.what != 1 && msg.what != 2) {
                return;
            }
            zipAndUploadFile();
        }
    }

    /**
     * Creates the cache directory and file when absent, then appends the line with CRLF;
     * eventCount grows only when the write call did not throw, and an opened writer is closed in
     * finally.
     */
    private void appendLine(String line) {
        FileWriter file = null;
        try {
            File f = new File(trackerFilePath);
            File parent = f.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            file = new FileWriter(trackerFilePath, true);
            file.write(line + "\r\n");
            eventCount++;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes each zip named in the request's file entries; a null list does nothing.
     */
    private void deleteUploadedFiles(List<RequestParams.FileEntry> fileParams) {
        DebugLog.logError("Tracker", "deleteUploadedFile(): fileParams.size() = " + (fileParams == null ? 0 : fileParams.size()));
        if (fileParams != null) {
            for (int i = 0; i < fileParams.size(); i++) {
                RequestParams.FileEntry e = fileParams.get(i);
                File file = new File(e.filePath);
                DebugLog.logError("Tracker", "deleteUploadedFile(): file.getAbsolutePath() = " + file.getAbsolutePath() + ", file.length() = " + file.length());
                file.delete();
            }
        }
    }

    /**
     * Only a non-null response whose statuscode reads 0 removes the sent zips; optInt yields 0 for
     * an absent key, so a body without statuscode counts as success too, and any other result
     * leaves the zips for the next upload.
     */
    private void onUploadResult(HttpRequest request, Object jo) {
        if (jo != null) {
            DebugLog.logError("Tracker", "upload(): onRequestFinish--> json = " + jo.toString());
            JSONObject json = (JSONObject) jo;
            int statusCode = json.optInt("statuscode");
            if (statusCode == 0) {
                deleteUploadedFiles(request.getParams().getFileParams());
            }
        }
    }

    /**
     * Applies the first entry of data.entities: a positive threshold replaces the line limit, a
     * positive interval replaces the timer delay, and a non-empty rules array replaces the rule
     * list. Any JSON error, including an empty entities array, is caught and printed, keeping
     * whatever was applied before it.
     */
    private void parseSetting(JSONObject jo) {
        try {
            DebugLog.logError("Tracker", "getSetting(): onRequestFinish--> json = " + jo.toString());
            JSONObject json = jo;
            int statusCode = json.optInt("statuscode");
            if (statusCode == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONArray entities = data.optJSONArray("entities");
                    if (entities != null) {
                        JSONObject entity = entities.getJSONObject(0);
                        if (entity != null) {
                            int threshold = entity.optInt("threshold");
                            if (threshold > 0) this.threshold = threshold;
                            // timeInterval arrives in seconds: 60 gives 60000 ms, while a missing
                            // key gives 0 and keeps the current interval.
                            int uploadInterval = entity.optInt("timeInterval") * 1000;
                            if (uploadInterval > 0) {
                                // A changed interval re-arms the pending timer at once instead of
                                // waiting out the old delay.
                                if (this.uploadInterval != uploadInterval && handler != null) {
                                    handler.removeMessages(2);
                                    handler.sendEmptyMessageDelayed(2, uploadInterval);
                                }
                                this.uploadInterval = uploadInterval;
                            }
                            JSONArray rules = entity.optJSONArray("rules");
                            if (rules != null) {
                                // An empty array leaves the previous rules in place; a non-empty
                                // one starts a new list, so rules are replaced rather than merged.
                                if (rules.length() > 0) {
                                    this.rules = new ArrayList<>();
                                }

                                for (int i = 0; i < rules.length(); i++) {
                                    json = rules.getJSONObject(i);
                                    EventRule rule = new EventRule();
                                    rule.setPage(json.optString("page"));
                                    rule.setAction(json.optString("action"));
                                    rule.setCategory(json.optString("category"));
                                    rule.setEnabled(json.optBoolean("enabled"));
                                    rule.setId(json.optInt("id"));
                                    rule.setPriority(json.optInt("priority"));
                                    this.rules.add(rule);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the enabled flag of the first rule, in server order, whose category, page and action
     * all match case-insensitively; no match or no rules means record. A null category, page or
     * action on the event throws here when rules exist, and track's catch then drops the event.
     */
    private boolean shouldRecord(Event event) {
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                EventRule rule = rules.get(i);
                if (event.getCategory().equalsIgnoreCase(rule.getCategory())
                        && event.getPage().equalsIgnoreCase(rule.getPage())
                        && event.getAction().equalsIgnoreCase(rule.getAction())) {
                    return rule.isEnabled();
                }
            }
        }

        return true;
    }

    /**
     * Serializes one event to a single-line JSON object; a null type becomes an empty string and
     * the params map is copied into a nested object.
     */
    private String toJson(Event event) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("uid", event.getUserId());
            jo.put("deviceId", event.getDeviceId());
            jo.put("sessionId", event.getSessionId());
            jo.put("category", event.getCategory());
            jo.put("type", event.getType() != null ? event.getType().name() : "");
            jo.put("page", event.getPage());
            jo.put("action", event.getAction());
            jo.put("timestamp", event.getTimestamp());

            Map<String, Object> temps = event.getParams();
            JSONObject jop = new JSONObject();
            if (temps != null) {
                for (Map.Entry<String, Object> item : temps.entrySet()) {
                    jop.put(item.getKey(), item.getValue());
                }
            }
            jo.put("params", jop);
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }
        return jo.toString();
    }

    /**
     * Runs only from EventHandler. It resets eventCount and deletes the buffer right after the
     * asynchronous upload starts, since the buffer's contents already sit in a zip; after stop it
     * empties the queue and clears the handler, otherwise it schedules message 2 after
     * uploadInterval, replacing any pending one.
     */
    private void zipAndUploadFile() {
        DebugLog.logError("Tracker", "zipAndUploadFile");
        // 压缩文件
        zipTrackerFile();
        // 上传日志文件
        uploadFiles();
        eventCount = 0;
        File file = new File(trackerFilePath);
        if (file.exists()) {
            file.delete();
        }
        if (stopped) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        //再重新发消息 延迟上传文件
        if (handler != null) {
            DebugLog.logError("Tracker", "zipAndUploadFile: mHandler.sendEmptyMessageDelayed(TRACKER_MSG_UPLOAD_EVENT_PERIODICALLY, TRACKER_UPLOAD_EVENT_INTERVAL);");
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, uploadInterval);
        }

    }

    /**
     * Sends each non-empty file in the zip directory as an "uploadedFile" part of one asynchronous
     * request, with app name, platform and version fields; returns without a request if the
     * directory is missing or holds no non-empty file. The request's file list is what
     * onUploadResult later deletes.
     */
    private void uploadFiles() {
        String url;
        HashMap<Object, Object> urlParams = new HashMap<>();
        String accessToken = PrefsHelper.loadLoginUser(context).getAccessToken();
        urlParams.put("accessToken", accessToken);
        url = buildUrl(filesUrl, urlParams);
        //请求地址
        StringBuffer buf = new StringBuffer();
        buf.append(url);
        String urlString = String.format(buf.toString());
        ResponseParser parser = new ResponseParser(1);
        RequestParams params = new RequestParams();
        params.put("appName", "sampleapp");
        params.put("deviceType", "Android");
        params.put("appVersion", getPackageInfo3(context).versionName);
        File file = new File(zipDirPath);
        DebugLog.logError("Tracker", "upload(): file.listFiles().length = " + (file.listFiles() == null ? 0 : file.listFiles().length));
        if (file.listFiles() == null) return;
        File[] files = file.listFiles();
        for (File f : files) {
            DebugLog.logError("Tracker", "upload(): f.getAbsolutePath() = " + f.getAbsolutePath() + ", f.length() = " + f.length());
            if (f.length() > 0) {
                params.addFile("uploadedFile", "application/octet-stream", f.getAbsolutePath(), "tracker.txt");
            }
        }
        if (params.getFileParams() == null || params.getFileParams().size() == 0) return;
        new HttpRequest(urlString, params, parser, context).getAsync((request, result) -> onUploadResult(request, result));
    }

    /**
     * Requests threshold, interval and rules with the current access token and hands the response
     * to parseSetting through onSettingResult.
     */
    private void fetchSetting() {
        DebugLog.logError("Tracker", "getSetting()");
        String url;
        HashMap<Object, Object> urlParams = new HashMap<>();
        String accessToken = PrefsHelper.loadLoginUser(context).getAccessToken();
        urlParams.put("accessToken", accessToken);
        url = buildUrl(settingUrl, urlParams);
        //请求地址
        StringBuffer buf = new StringBuffer();
        buf.append(url);
        String urlString = String.format(buf.toString());
        ResponseParser parser = new ResponseParser(1);
        RequestParams params = null;
        new HttpRequest(urlString, params, parser, context).get((request, result) -> onSettingResult(request, result));
    }

    /**
     * Posts message 1, which makes EventHandler upload right away; does nothing once the handler
     * is gone.
     */
    private void sendFlushMessage() {
        try {
            Message msg = Message.obtain();
            msg.what = 1;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compresses the buffer into a new zip named by the current millis inside zipDirPath; a
     * missing or empty buffer produces no zip. IO errors are printed, and the pass goes on with
     * whatever zips already exist.
     */
    private void zipTrackerFile() {
        File file = new File(trackerFilePath);
        if (file.exists() && file.length() > 0) {
            String zipName = System.currentTimeMillis() + ".zip";// 压缩后的zip文件name.zip
            File f = new File(zipDirPath + File.separator + zipName);
            File p = f.getParentFile();
            try {
                if (!p.exists()) {
                    p.mkdirs();
                }
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
                ZipUtils.zipFile(file, f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return;
    }

    /**
     * Callable from any thread: only rule filtering and id stamping run here, while writing
     * happens on EventHandler. The ids set here overwrite any the caller put on the event, and
     * once the handler is gone the event is silently dropped.
     */
    public void track(Event event) {
        try {
            if (!shouldRecord(event)) {
                return;
            }
            event.setUserId(userId);
            event.setDeviceId(deviceId);
            event.setSessionId(sessionId);
            Message msg = Message.obtain();
            msg.obj = event;
            msg.what = 0;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            DebugLog.logError("Tracker", "send event: " + event.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;
    }

    /**
     * Marks the tracker stopped and requests a final flush; that pass uploads the buffer, then
     * clears the handler so later track calls are ignored.
     */
    public void stop() {
        stopped = true;
        sendFlushMessage();
    }
}
