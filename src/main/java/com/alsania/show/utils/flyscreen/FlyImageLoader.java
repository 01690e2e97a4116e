/*
 * Turns a resource key into a list of decoded frame bitmaps. When the frames are not already
 * cached, it downloads and unpacks a zip archive into the cache directory first. The constructor
 * maps the key to a resource URL and clears the old frames when that mapping has changed. load
 * then either decodes the cached folder at once or starts a DownloadTask, which writes and unzips
 * the archive into a folder named by the URL's hash and afterwards decodes for this loader and any
 * loaders waiting on the same URL. The static downloading and waiting lists are shared by all
 * loaders, so one URL is fetched only once at a time, and results reach the callback through the
 * handler.
 */
package com.alsania.show.utils.flyscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.FileUtils2;
import com.alsania.utils.HashUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.image.ResourceConstants;
import com.alsania.show.utils.download.util.ResourceFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 独立的飞屏图片资源下载管理和渲染，负责整个过程逻辑。
 * 当加载和解析完成，通过Callback将结果返回出去。
 */
public class FlyImageLoader {

    /**
     * Root for every loader's downloads, archives and unpacked frame folders; each resource lives
     * in a subfolder named by HashUtils.hash of its URL, so the same URL always maps to the same
     * folder.
     */
    private static final String CACHE_DIR
            = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath()
            + File.separator
            + "superScreenMsg";

    private final int version = 1;
    /**
     * Resolved resource URL; it is both the download address and, once hashed, the cache folder
     * name.
     */
    private String resName;

    /**
     * URLs whose DownloadTask has started and not yet reached onDownloaded; shared by every loader
     * so a second load of the same URL waits instead of fetching again.
     */
    private static ArrayList<String> downloading = new ArrayList<String>();

    /**
     * Loaders that found their URL already downloading; onDownloaded takes out those whose resName
     * matches and decodes for them.
     */
    private static ArrayList<FlyImageLoader> waiting = new ArrayList<FlyImageLoader>();

    /**
     * Filled by decodeBitmaps on an executor thread and read when message 1 arrives; stays null if
     * the cache folder was absent when decoding ran.
     */
    private ArrayList<Bitmap> bitmaps;

    private LoadCallback callback;

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the loader; that thread must have a looper and is where onLoaded is called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Without a callback the decoded frames are simply dropped.
            if (callback == null)
                return;
            if (msg.what == 1) {
                callback.onLoaded(bitmaps);
            }
        }
    };

    public FlyImageLoader(String url) {
        // The caller's key is mapped to the URL actually used, while the stored preference holds
        // the URL seen last time for the same key.
        String resName = ResourceConstants.getConstantValueByKey(url);
        String prefUrl = PrefsHelper.getSuperFlyMsg(url);
        // When the mapping changed, the files inside the old URL's folder are deleted and the new
        // URL is remembered, so frames of the old resource are not decoded for the new one.
        if (!resName.equals(prefUrl)) {
            deleteCache(PrefsHelper.getSuperFlyMsg(url));
            PrefsHelper.saveSuperFlyMsg(url, resName);
        }
        File cacheDir = new File(CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        this.resName = resName;
    }

    /**
     * 解压资源文件包
     *
     * @param res
     */
    private void unzipResource(File res) {
        // Extracts each entry into a sibling folder named like the archive without its extension,
        // e.g. a file ending in X.res unpacks into folder X, which is the folder load and
        // decodeBitmaps look for. Entries that resolve outside that folder are skipped. The
        // archive is deleted afterwards, whether or not extraction succeeded.
        try {
            ZipFile zipFile = new ZipFile(res);
            Enumeration zipEntryEnumeration = zipFile.entries();
            String resDir = res.getAbsolutePath().substring(0,
                    res.getAbsolutePath().lastIndexOf("."));
            File dir = new File(resDir);
            dir.mkdirs();
            while (zipEntryEnumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) zipEntryEnumeration
                        .nextElement();
                if (zipEntry.isDirectory()) {
                    String filename = resDir + File.separator
                            + zipEntry.getName();
                    File f = new File(filename);
                    // Directory entries create only their own single folder, and only when it lies
                    // inside the target folder.
                    if (isInsideDir(dir, f)) {
                        f.mkdir();
                    }
                    continue;
                }
                File f = new File(dir, zipEntry.getName());
                if (!isInsideDir(dir, f)) {
                    continue;
                }
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                // An older copy of the file is removed before writing the new one.
                if (f.exists()) {
                    f.delete();
                }
                FileUtils2.writeToFile(inputStream, f);
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Removing the partly filled folder means load will find no folder next time and
            // download again instead of decoding an incomplete set.
            String path = res.getAbsolutePath();
            ResourceFiles.deleteRecursively(new File(path.substring(0, path.lastIndexOf("."))));
        }
        res.delete(); // 删除zip包
    }

    /**
     * Compares canonical paths so that '..' segments and links are resolved first. The trailing
     * separator makes a sibling such as folder X2 fail the prefix test for folder X, and the
     * target folder itself fails too. Canonicalisation can throw IOException, which
     * unzipResource's catch handles.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Hashes the given URL the same way load does and deletes the files directly inside its
     * folder; the folder itself is left in place, and nothing happens when it does not exist.
     */
    public static void deleteCache(String prefUrl) {
        String path = HashUtils.hash(prefUrl);
        File resFolder = new File(CACHE_DIR + File.separator + path);
        if (resFolder.exists()) {
            File[] frameFiles = resFolder.listFiles();
            for (File frameBitmap : frameFiles) {
                frameBitmap.delete();
            }
        }
    }

    /**
     * Runs on the executor. It builds a new list from every non-empty file in the URL's folder, in
     * the order listFiles returns them, decoding each with BitmapFactory. It then sends message 1
     * even when the folder is missing or decoding failed, so the callback always fires.
     */
    private void decodeBitmaps(ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = HashUtils.hash(resName);
                File resFolder = new File(CACHE_DIR + File.separator + path);
                if (resFolder.exists() && resFolder.isDirectory()) {
                    bitmaps = new ArrayList<Bitmap>();
                    File[] frameFiles = resFolder.listFiles();
                    for (File frameBitmap : frameFiles) {
                        // Zero-length files are skipped without decoding.
                        if (frameBitmap.length() > 0) {
                            FileInputStream fileIn = null;
                            try {
                                fileIn = new FileInputStream(frameBitmap);
                                Bitmap bitmap = BitmapFactory.decodeStream(fileIn);
                                bitmaps.add(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (fileIn != null) {
                                    try {
                                        fileIn.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                // Sent whether or not frames were found; when the folder was missing, onLoaded
                // receives whatever bitmaps already held, which is null for a loader that never
                // decoded before.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Chooses between decoding and downloading only by whether the hashed folder exists, so an
     * existing but empty folder decodes to an empty list rather than triggering a download.
     */
    public void load(ExecutorService executor) {
        final String path = HashUtils.hash(resName);
        File resFolder = new File(CACHE_DIR + File.separator + path);
        if (!resFolder.exists()) {
            // A URL already being downloaded is not started again; this loader waits and decodes
            // when that download finishes.
            if (!downloading.contains(resName)) {
                // AsyncTask runs downloadFile on a background thread and onDownloaded on the main
                // thread; the executor is kept for the decoding that follows.
                new DownloadTask(executor).execute(new String[]{resName});
            } else {
                waiting.add(this);
            }
        } else {
            decodeBitmaps(executor);
        }
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public interface LoadCallback {
        void onLoaded(ArrayList<Bitmap> bitmaps);
    }

    /**
     * Fetches the archive for one URL, unpacks it, and then starts decoding for this loader and
     * for every loader waiting on the same URL.
     */
    private class DownloadTask extends AsyncTask {

        private ExecutorService executor;

        public DownloadTask(ExecutorService executor) {
            this.executor = executor;
        }

        /**
         * Marks the URL as downloading and streams the body into a temporary file with 5-second
         * connect and read timeouts. Only when that file is non-empty is it renamed to the .res
         * archive and unpacked. Errors are printed and swallowed, and the URL is returned in every
         * case so that onDownloaded can release it.
         */
        protected String downloadFile(String... params) {
            // 下载
            String url = params[0];
            downloading.add(url);
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL rserource = new URL(url);
                connection = (HttpURLConnection) rserource.openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                inputStream = connection.getInputStream();
                // The rename comes only after writing, so a write that throws leaves no .res file
                // behind.
                File temp = new File(CACHE_DIR + File.separator
                        + HashUtils.hash(url) + "temp.restemp");
                if (temp.exists())
                    temp.delete();
                FileUtils2.writeToFile(inputStream, temp);
                //下载完成
                if (temp.exists() && temp.length() > 0) {
                    // Named by the hash of resName, which load passes as the URL, so it unpacks
                    // into exactly the folder that load checks.
                    File result = new File(CACHE_DIR + File.separator
                            + HashUtils.hash(resName) + ".res");
                    if (result.exists())
                        result.delete();
                    temp.renameTo(result);
                    temp.delete();
                    unzipResource(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return url;
        }

        /**
         * Runs on the main thread after downloadFile. The URL is cleared from downloading and
         * matching waiters are taken out of waiting before the shutdown check, so after a shutdown
         * they are dropped without any callback. Decoding starts even when the download failed.
         */
        protected void onDownloaded(String url) {
            downloading.remove(url);
            ArrayList<FlyImageLoader> waiters = new ArrayList<FlyImageLoader>();
            Iterator<FlyImageLoader> it = waiting.iterator();
            while (it.hasNext()) {
                FlyImageLoader loader = it.next();
                if (loader.resName.equals(url)) {
                    waiters.add(loader);
                    it.remove();
                }
            }
            if (this.executor.isShutdown())
                return;
            decodeBitmaps(this.executor);
            for (FlyImageLoader loader : waiters) {
                loader.decodeBitmaps(this.executor);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes Object[]; load always supplies a String[], so the cast
            // holds.
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloaded((String) o);
        }
    }
}
