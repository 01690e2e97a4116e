/*
 * Downloads one zip resource synchronously with OkHttp and writes it to a temporary file. It then
 * renames that file to a .res file and extracts it through ResourceFiles, reporting success or
 * failure to an optional DownloadCallback.
 */
package com.alsania.show.utils.download.util;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.alsania.show.utils.download.callback.DownloadCallback;
import com.alsania.show.utils.download.net.HttpClientFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Keeps track of recorded downloads so cancelAll can cancel their calls and delete their temp
 * files. The static lists are guarded by the class lock.
 */
public class DownloadTask {

    private static ArrayList<File> tempFiles = new ArrayList<>();
    private static ArrayList<Call> tasks = new ArrayList<>();

    public static synchronized void cancelAll() {
        for (Call task : tasks) {
            if (task != null) {
                task.cancel();
            }
        }
        tasks.clear();
        for (File tmpFile : tempFiles) {
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        tempFiles.clear();
    }

    /**
     * Blocks the calling thread until the download and extraction finish. Paths come from
     * destZipPath D: bytes go to D + "temp.restemp", then to D.res, and unzip extracts into D
     * itself because it strips the text after the last dot. Progress events are posted only when
     * record is false.
     */
    public static void start(final String code, String mUrl, final String destZipPath, boolean deleteBeforeUnzip, boolean record, final DownloadCallback downloadCallback) {

        // 构建下载临时文件对象
        final File tmpFile = new File(destZipPath + "temp.restemp");

        Request request = new Request.Builder()
                .url(mUrl)
                .get()
                .build();
        // 拉取文件的等待时间为15s
        Call call = HttpClientFactory.getClientWithTimeouts(15, 15, 15).newCall(request);
        // The call and the file are recorded together under the class lock, so cancelAll sees both
        // lists in step.
        if (record) {
            synchronized (DownloadTask.class) {
                DownloadTask.tempFiles.add(tmpFile);
                DownloadTask.tasks.add(call);
            }
        }

        try {
            // 开启请求的调用
            Response response2 = call.execute();
            if (response2 != null && response2.isSuccessful()) {
                ResponseBody body = response2.body();
                if(body != null){
                    InputStream in = body.byteStream();
                    long total = body.contentLength();
                    // 下载成功！
                    if(in != null) {
                        // The copy appends to its output, so a leftover temp file must be removed
                        // first.
                        if(tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        // 拷贝zip文件
                        Exception copyExp = ResourceFiles.copyWithProgressEvents(in, tmpFile, !record, code, total,0,100);
                        // A missing or empty temp file is treated as a failed copy.
                        if(tmpFile.exists() && tmpFile.length() > 0){
                            File zipFile = new File(destZipPath + ".res");
                            if(zipFile.exists()){
                                zipFile.delete();
                            }
                            // The following delete removes the temp file if the rename failed.
                            // unzip deletes the .res file in its own finally block.
                            tmpFile.renameTo(zipFile);
                            tmpFile.delete();
                            // 解压缩文件
                            Exception expUnzip = ResourceFiles.unzip(zipFile, deleteBeforeUnzip, code);
                            if(expUnzip == null) {
                                if (downloadCallback != null) {
                                    // total is the body's contentLength, which OkHttp reports as
                                    // -1 when the length is unknown.
                                    downloadCallback.onSuccess(total);
                                }
                            } else {
                                if (downloadCallback != null) {
                                    downloadCallback.onError(expUnzip);
                                }
                            }
                        } else {
                            if (downloadCallback != null) {
                                downloadCallback.onError(copyExp);
                            }
                        }
                    }
                }
            } else {
                // 下载失败！
                if (downloadCallback != null) {
                    downloadCallback.onError(null);
                }
            }
        } catch (Exception exp) {
            if (downloadCallback != null) {
                downloadCallback.onError(exp);
            }
            exp.printStackTrace();
        } finally {
            // Drops this download's entries whether it succeeded, failed or was cancelled.
            if (record) {
                synchronized (DownloadTask.class) {
                    DownloadTask.tempFiles.remove(tmpFile);
                    DownloadTask.tasks.remove(call);
                }
            }
        }
    }
}
