/*
 * Downloads a new app package from a URL, shows the progress and hands the finished file to the
 * system installer. start2 sets ShowselfService.isUpdating before opening the screen, and init
 * then starts a worker thread that streams the response into a fixed file under the storage root.
 * Progress and completion are posted back to the UI thread. A failed download shows a toast,
 * clears the flag and closes the screen; a successful one starts the install at once and leaves an
 * update button to start it again. The back key is consumed, so the screen cannot be dismissed
 * this way.
 */
package com.alsania.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import okhttp3.Response;
import okhttp3.ResponseBody;

import com.alsania.domain.pair.NamedValue;
import com.alsania.net.request.HttpRequest;
import com.alsania.permission.PermissionRequester;
import com.alsania.show.utils.download.util.ResourceFiles;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * App更新页面.
 */
public class UpdateAppActivity extends BaseActivity {
    private TextView progressText;
    /**
     * A TextView used as a bar: its width is set from the percentage.
     */
    private TextView progressBar;
    private View bottomBg;
    private View updateButton;
    /**
     * These paths are fixed when the activity is created, and every download overwrites the same
     * file.
     */
    private String updateDir = Utils.getStorageRootPath() + File.separator + "update";
    private String apkPath = updateDir + File.separator + "showself.apk";
    private File apkFile = new File(apkPath);
    private PermissionRequester permissionRequester;

    /**
     * In this class, only onDownloadFailed clears the flag set here.
     */
    public static void start2(Activity activity, String url, boolean zoomIn) {
        ShowselfService.isUpdating = true;
        Intent intent = new Intent(activity, UpdateAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("zoomIn", zoomIn);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app_layout);
        // zoomIn picks the entry animation; when it is false, no transition runs.
        boolean zoom = getIntent().getBooleanExtra("zoomIn", false);
        if(zoom) {
            overridePendingTransition(R.anim.activity_zoom_in, 0);
        } else {
            overridePendingTransition(0, 0);
        }
        StatusBarUtils.setTranslucentStatusBar(this, 0, null);
        init();
    }

    @Override
    public void init() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (TextView) findViewById(R.id.tv_progress_bar);
        bottomBg = findViewById(R.id.view_bottom_bg);
        updateButton = findViewById(R.id.tv_update);

        String url = getIntent().getStringExtra("url");
        downloadApk(url);
    }

    /**
     * Runs on its own thread because the request is executed synchronously (setAsync(false)).
     * Timeouts are 60 connect, 90 read and 60 write, in HttpRequest's units.
     */
    private void downloadApk(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays true unless the file exists after the copy. Any exception is swallowed and
                // also leaves it true, so every failure ends in onDownloadFailed.
                boolean failed = true;
                try {
                    Response response = new HttpRequest().setAsync(false)
                            .setConnectTimeout(60).setReadTimeout(90)
                            .setWriteTimeout(60).setUrl(url).execute();
                    if(response != null && response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if(body != null) {
                            InputStream inputStream = body.byteStream();
                            long totalBytes = body.contentLength();
                            if(inputStream != null) {
                                File dir = new File(updateDir);
                                if (!dir.exists()) {
                                    // mkdir creates only the last directory, so the storage root
                                    // must already exist.
                                    dir.mkdir();
                                }
                                if (apkFile.exists()) {
                                    // Removing a file left by an earlier attempt means the
                                    // exists() check below reflects only this download.
                                    apkFile.delete();
                                }
                                ResourceFiles.copyWithCallback(inputStream, apkFile, totalBytes, new DownloadProgressListener() {
                                    @Override
                                    public void onProgress(int process) {
                                        // View changes are posted to the UI thread because this
                                        // listener is driven by the copy on the worker thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressText.setText("下载中： " + process + "%");
                                                // Scales a 240 dp width by the percentage, with a 10
                                                // dp floor. At density 3, 50% gives 720*50/100 = 360
                                                // px, and 1% gives 7 px, which is raised to 30 px.
                                                progressBar.getLayoutParams().width = Math.max(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(240.0F) * process / 100);
                                            }
                                        });
                                    }
                                });
                                // Success is judged only by the file existing.
                                if (apkFile.exists()) {
                                    failed = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressText.setText("下载完成");
                                            bottomBg.setVisibility(View.VISIBLE);
                                            updateButton.setVisibility(View.VISIBLE);
                                            updateButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    onUpdateClick();
                                                }
                                            });
                                            // Starts the install at once; the button lets the user
                                            // start it again if the installer is dismissed.
                                            onUpdateClick();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if(failed) {
                    onDownloadFailed();
                }
            }
        }).start();
    }

    private void installApk() {
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(
                    this,
                    ShowSelfApp.getInstance().getPackageName() + ".fileprovider",
                    apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK runs the installer in its own task, and the read grant lets it open the content
        // URI.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }

    private void onUpdateClick() {
        installApk();
    }

    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the flag set in start2 before closing the screen.
                Utils.showToast("网络不给力，请稍后再试");
                ShowselfService.isUpdating = false;
                finish();
            }
        });
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Receives download progress as a percentage, the value displayed with a % sign.
     */
    public interface DownloadProgressListener {
        void onProgress(int process);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back is consumed on key down, so this screen cannot be left with it; other keys get
            // normal handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester.handlePermissionResult(requestCode, permissions, grantResults)) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the same EventBus notification as DialogH5Activity each time this screen returns
        // to the front.
        EventBus.getDefault().post(new NamedValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", false));
    }
}
