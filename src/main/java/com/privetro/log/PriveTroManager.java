/*
 * Appends log lines to a text file named by day under the app cache's logFile folder, and uploads
 * that file to the server on request. Appends and uploads both run on one HandlerThread. addLog
 * and enqueueEntry post message 0 to append an entry, and enqueueUpload posts message 1 to append
 * its text and then upload, so appends run one at a time in post order. init must run first,
 * because before it the handler is null and posted entries are dropped. The file path is kept in
 * PrefsHelper, and a successful upload empties the folder and starts a new path.
 */
package com.privetro.log;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.DebugLog;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PriveTroManager {
    private static PriveTroManager instance;
    private HandlerThread handlerThread;
    private LogHandler handler;
    /**
     * Empty until init sets it from prefs or from buildLogFilePath, and read by both the handler
     * thread and the upload callback.
     */
    private String logFilePath;
    private final String logDir;
    private Context context;

    public static PriveTroManager getInstance() {
        if (instance == null) {
            instance = new PriveTroManager();
        }
        return instance;
    }

    public PriveTroManager(){
        super();
        this.logFilePath = "";
        // Reads the ShowSelfApp cache dir here, so the ShowSelfApp instance must exist before the
        // first getInstance call.
        this.logDir = ShowSelfApp.getInstance().getCacheDir()
                .getAbsolutePath() + File.separator + "logFile";
    }

    /**
     * Builds the entry on the caller's thread and only hands it off, so the disk write happens
     * later on the saveToFile thread.
     */
    public static void addLog(int level, String cmd, String desc,
                              String result) {
        LogEntry entry = new LogEntry(level, cmd, desc, result);
        getInstance().enqueueEntry(entry);
    }

    class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 carries a LogEntry, which is written via toString. A message
            // with what 1 carries raw text, appended before the upload so the uploaded file
            // includes it.
            if (msg.what == 0) {
                DebugLog.logDebug("ooooooooooooooooo",logFilePath);
                writeToFile(((LogEntry) msg.obj).toString());
            }else if (msg.what == 1 ){
                writeToFile((String) msg.obj);
                uploadLogFile();
            }
        }
    }

    private void showCopyDialog(Activity pactivity, final String url) {
        Utils.showCustomDialog(pactivity, null, url, null, pactivity.getResources().getColor(R.color.custom_dialog_negative), pactivity.getString(R.string.log_copy_url), pactivity.getResources().getColor(R.color.custom_dialog_positive), new OnUserActionListener() {
            @Override
            public void userAction(boolean cancel) {
                // Copies url as plain text using context, which enqueueUpload set to the uploading
                // Activity.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", url);
                cm.setPrimaryClip(mClipData);
            }
        }, false);
    }

    private void writeToFile(String content) {
        FileWriter mFileWriter = null;
        try {
            File file = new File(logFilePath);
            File parentFile = file.getParentFile();
            // Creates missing parent folders first, so the first write into an absent logFile
            // folder succeeds.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opens in append mode, so each call adds one CRLF-terminated line and earlier lines
            // stay. Any exception is printed and that line is lost.
            mFileWriter = new FileWriter(logFilePath, true);
            mFileWriter.write(content + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mFileWriter != null) {
                    mFileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String buildLogFilePath() {
        String cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath();
        long timeStamp = new Date().getTime();
        // The name is the date in GMT+08:00 as eight digits, followed by errorAnalysisLog.txt.
        // Calls on the same GMT+08:00 day give the same path, and 23:30 UTC already counts as the
        // next day there.
        SimpleDateFormat dp = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dp.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String formatTime = dp.format(timeStamp);
        return cacheDir + File.separator + "logFile" + File.separator + formatTime + "errorAnalysisLog.txt";
    }

    private void deleteOldLogs() {
        File file = new File(logDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // Deletes every listed entry, including the current file, and init and the upload
            // callback then build and save a new logFilePath.
            for (File file1 :files) {
                DebugLog.logDebug("ooooooooooooooo1",file1.getAbsolutePath());
                if (file1.exists()) {
                    file1.delete();
                }
            }
        }
    }
    public void init(Context context) {
        this.context = context;
        handlerThread = new HandlerThread(
                "saveToFile");
        handlerThread.start();
        handler = new LogHandler(
                handlerThread.getLooper());
        // On the first run, now is stored as the last upload time, so the age check below sees
        // zero elapsed seconds.
        if (PrefsHelper.getLastUploadLogTime() == 0) {
            PrefsHelper.saveLastUploadLogTime(System.currentTimeMillis());
        }
        long time_now = System.currentTimeMillis();
        long time_last = PrefsHelper.getLastUploadLogTime();
        // Elapsed seconds, compared with 72*60*60 = 259200.
        long time = (time_now - time_last)/1000;
        // logs older than three days are dropped and a new log file is started
        if (time_last != 0 && time > 72 * 60 * 60) {
            deleteOldLogs();
            PrefsHelper.saveLastUploadLogTime(time_now);
        }else {
            // Inside the window the saved name is reused, so entries keep going to the same file
            // across restarts. Only an empty saved name falls through to build a new one.
            logFilePath = PrefsHelper.getLogName();

            if ( !TextUtils.isEmpty(logFilePath)) return;
        }
        // Reached after deletion or when no name was saved, and the new path is persisted so later
        // inits reuse it.
        logFilePath = buildLogFilePath();
        PrefsHelper.saveLogName(logFilePath);
    }

    public void enqueueEntry(LogEntry entry) {
        try {
            Message message = Message.obtain();
            message.obj = entry;
            message.what = 0;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void enqueueUpload(String content,Activity activity) {
        // Replaces the stored context with the Activity so the upload callback can show the copy
        // dialog on it.
        this.context = activity;
        try {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = content;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current file as multipart field log, named errorAnalysisLog.txt, to a signed
     * v2/sys/uploadErrorLog URL with no other params. A missing or empty file has length 0 and
     * returns with no request and no toast.
     */
    public void uploadLogFile() {
        HashMap<Object, Object> params = new HashMap<>();
        String url = ServerApi.getInstance().buildSignedUrl(
                "v2/sys/uploadErrorLog", params);
        ResponseParser parser = new ResponseParser(1);

        RequestParams parameters = new RequestParams();
        File file = new File(logFilePath);
        if (file.length() <= 0) return;
        DebugLog.logDebug("xxxxxxx09",""+file.length());
        parameters.addFile("log", "application/octet-stream", file.getAbsolutePath(), "errorAnalysisLog.txt");

        HttpRequest request = new HttpRequest(url, parameters, parser, context);
        request.sendFormPost(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest req, Object result) {
                // Success needs statuscode 0, a data object with a non-empty str, and a context
                // that is an Activity. Any other result, including a non-JSON one, shows the
                // failure toast.
                boolean failed = true;
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject.optInt("statuscode") == 0) {
                        if (jsonObject.optJSONObject("data") != null) {
                            String str = jsonObject.optJSONObject("data").optString("str");
                            if (!TextUtils.isEmpty(str) && context instanceof Activity) {
                                failed = false;
                                showCopyDialog((Activity) context, str);
                                // After success the old files are deleted, a new path is built and
                                // saved, and the upload time is reset, which restarts the window
                                // that init checks.
                                deleteOldLogs();
                                logFilePath = buildLogFilePath();
                                PrefsHelper.saveLogName(logFilePath);
                                PrefsHelper.saveLastUploadLogTime(System.currentTimeMillis());
                                DebugLog.logDebug("oooooooooooooooooo",str);
                            }
                        }
                    }
                }
                if (failed ) {
                    Utils.showToast(R.string.log_upload_failed);
                }
            }
        }, null);
    }
}
