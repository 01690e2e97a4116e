package com.alsania.utils;

import android.text.TextUtils;
import android.view.View;

import java.io.File;

/**
 * Downloads a url into a file named after the url's hash (or a given key) plus a suffix, through
 * FileDownloader. An existing file counts as downloaded. onProgress may come from the download
 * thread; onComplete comes on the main thread, with the file path even when the download failed.
 */
public class FileDownloader2 {
    /**
     * 默认图片保存目录
     */
    public static String picsDir = Utils.getStoragePath() + File.separator + "pics";

    private final String url;
    private final String fileName;
    private final String dir;
    private final DownloadCallback callback;

    public interface DownloadCallback {
        void onProgress(int current, int total);

        void onComplete(String filePath);
    }

    public interface ViewCallback extends DownloadCallback {
        void onCompleteWithView(String url, View view);
    }

    /**
     * Saves to picsDir under the url's hash plus suffix.
     */
    public FileDownloader2(String url, String suffix, DownloadCallback callback) {
        this(url, suffix, url == null ? "" : HashUtils.hash(url), picsDir, callback);
    }

    public FileDownloader2(String url, String suffix, String fileKey, String dir, DownloadCallback callback) {
        this.url = url;
        this.fileName = fileKey + suffix;
        this.dir = dir;
        this.callback = callback;
    }

    public void startDownload() {
        // Without a url there is nothing to fetch; the caller still hears where the file would be.
        if (TextUtils.isEmpty(url)) {
            callback.onComplete(dir + File.separator + fileName);
            return;
        }
        new FileDownloader(url, fileName, "", dir, new FileDownloader.DownloadListener2() {
            @Override
            public void onFinished(String filePath) {
                callback.onComplete(filePath);
            }

            @Override
            public void onProgress(long totalLength, int downloadedBytes) {
                callback.onProgress(downloadedBytes, (int) totalLength);
            }
        }).start();
    }
}
