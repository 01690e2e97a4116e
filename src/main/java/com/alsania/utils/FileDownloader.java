/*
 * Downloads one URL to a file under saveDir and reports progress and completion to a listener.
 * start either reports an existing file at once or launches a DownloadTask. The task streams the
 * response to disk in the background through writeStream, then calls notifyFinished on the main
 * thread. The static downloadingUrls list is shared by all instances and stops a second download
 * of the same URL from starting.
 */
package com.alsania.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.alsania.image.RequestHelper;
import com.alsania.net.request.AbstractStreamCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileDownloader {
    private String fileName;
    private String saveDir;
    private String url;
    private DownloadListener2 listener;
    private long totalLength;
    private int downloadedBytes;
    private String subDir;
    /**
     * A URL stays listed from the start of doInBackground until onPostExecute.
     */
    private static ArrayList<String> downloadingUrls = new ArrayList<>();

    public FileDownloader(String url, String fileName, String subDir, String saveDir, DownloadListener2 downloadListener) {
        File saveFile = new File(saveDir);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        this.url = url;
        this.listener = downloadListener;
        this.fileName = fileName;
        this.subDir = subDir;
        this.saveDir = saveDir;
    }

    public interface DownloadListener2 {
        public void onFinished(String filePath);

        public void onProgress(long totalLength, int downloadedBytes);
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String fileUrl = params[0];
            downloadingUrls.add(fileUrl);
            RequestHelper.downloadStream(fileUrl, 20, new AbstractStreamCallback() {

                @Override
                public void onStreamResult(boolean result, long contentLength, InputStream in) {
                    if (result) {
                        totalLength = contentLength;
                        // subDir is joined to fileName with no separator, so it must end in one:
                        // subDir "a/" with fileName "b.mp4" gives saveDir/a/b.mp4.
                        File res = new File(saveDir + File.separator + subDir + fileName);
                        writeStream(in, res);
                    }
                }

            });
            return fileUrl;
        }

        @Override
        protected void onPostExecute(String fileUrl) {
            downloadingUrls.remove(fileUrl);
            // Called whether or not the write succeeded; a failed write deletes the file, so the
            // reported path may not exist.
            notifyFinished();
        }
    }

    private void writeStream(InputStream in, File destFile) {
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
                downloadedBytes += len;
                // onProgress fires on the background thread after each chunk of up to 1024 bytes,
                // with totalLength as the server reported it.
                listener.onProgress(totalLength, downloadedBytes);
            }
            fos.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            destFile.delete();
        }
    }

    private void notifyFinished() {
        String filePath = saveDir + File.separator + subDir + fileName;
        listener.onFinished(filePath);
    }

    public void start() {
        totalLength = 0;
        downloadedBytes = 0;
        File fileHashName = new File(saveDir + File.separator + subDir + fileName);
        if (fileHashName.exists()) {
            notifyFinished();
        } else if (!downloadingUrls.contains(url)) {
            new DownloadTask().execute(url);
        }
    }
}
