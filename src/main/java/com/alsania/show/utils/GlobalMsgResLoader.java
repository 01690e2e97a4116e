/*
 * Fetches a zipped set of background and head images for a global message, keeps it unpacked in
 * the app cache, and decodes it into bitmaps for a LoadCallback. The constructor maps the url to a
 * resource name and empties the old cache when that name has changed. load then either starts
 * DownloadTask, which writes a temp file, renames it to a .res zip and unzips it, or goes straight
 * to loadBitmaps. loadBitmaps decodes on a plain thread and reports through handler, so callbacks
 * run on the thread that created the loader. A static list of names in progress is shared by all
 * loaders.
 */
package com.alsania.show.utils;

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
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GlobalMsgResLoader {

    private String resName;
    private ArrayList<Bitmap> bgBitmaps;
    private ArrayList<Bitmap> headBitmaps;
    /**
     * Root for all resources; each resource unpacks into a subfolder named by the hash of its
     * resource name.
     */
    private static final String cacheDir = ShowSelfApp.getInstance().getCacheDir()
            .getAbsolutePath() + File.separator + "globalMsg";
    /**
     * Resource names currently downloading, shared across instances; a name is added in the
     * background task and removed in onPostExecute.
     */
    private static ArrayList<String> downloading = new ArrayList<>();

    private GlobalMsgResLoader.LoadCallback callback;

    /**
     * loadBitmaps posts failWhat for each file that throws while decoding, in addition to its
     * final success or failure report.
     */
    private final int failWhat = -1;
    private final int successWhat = 1;

    /**
     * The default constructor binds to the creating thread's looper; success is forwarded only if
     * both bitmap lists were built.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback == null){
                return;
            }
            switch (msg.what){
                case failWhat:
                    callback.onLoadFailed();
                    break;
                case successWhat:
                    if (bgBitmaps != null && headBitmaps != null) {
                        callback.onLoaded(bgBitmaps, headBitmaps);
                    }
                    break;
            }
        }
    };

    private void notifyWhat(int what){
        handler.sendEmptyMessage(what);
    }

    /**
     * The url is mapped to a resource name through ResourceConstants, and load downloads and
     * hashes that name, not the url.
     */
    public GlobalMsgResLoader(String url, LoadCallback callback) {
        String name = ResourceConstants.getConstantValueByKey(url);
        String lastName = PrefsHelper.getGlobalMsg(url);
        // Resource changed for this url: drop the previously cached files
        if (!name.equals(lastName)){
            clearCache(PrefsHelper.getGlobalMsg(url));
            PrefsHelper.saveGlobalMsg(url, name);
        }
        File dir = new File(cacheDir);
        if (!dir.exists()){
            dir.mkdirs();
        }
        this.resName = name;
        this.callback = callback;
    }

    /**
     * Extracts into a folder named after the zip path minus its extension, so
     * .../globalMsg/<hash>.res unpacks to .../globalMsg/<hash>, the folder that load and
     * loadBitmaps look for; any exception deletes that partial folder, and the zip itself is
     * deleted in every case.
     */
    private void unzip(File zipFile){
        try {
            ZipFile file = new ZipFile(zipFile);
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) file.entries();
            String dirPath = zipFile.getAbsolutePath().substring(0, zipFile.getAbsolutePath().lastIndexOf("."));
            File dir = new File(dirPath);
            dir.mkdirs();
            while (entries.hasMoreElements()) {

                ZipEntry entry = entries.nextElement();

                if (entry.isDirectory()) {
                    String entryPath = dirPath + File.separator + entry.getName();
                    File dirFile = new File(entryPath);
                    // Entries whose canonical path falls outside the target folder, such as names
                    // containing ../, are skipped.
                    if (!isInside(dir, dirFile)) {
                        continue;
                    }
                    dirFile.mkdir();
                    continue;
                }

                File fileEntry = new File(dir, entry.getName());
                if (!isInside(dir, fileEntry)) {
                    continue;
                }
                InputStream input = file.getInputStream(entry);
                if (fileEntry.exists()){
                    fileEntry.delete();
                }
                FileUtils2.writeToFile(input, fileEntry);

            }
            file.close();

        } catch (Exception e) {
            e.printStackTrace();
            String path = zipFile.getAbsolutePath();
            ResourceFiles.deleteRecursively(new File(path.substring(0, path.lastIndexOf("."))));
        }
        zipFile.delete();
    }

    /**
     * Appending the separator keeps a sibling such as dir-other from matching a base named dir.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Takes a resource name and deletes the entries directly inside its hashed folder.
     */
    public static void clearCache(String url){
        String legalName = HashUtils.hash(url);
        File resDir = new File(cacheDir + File.separator + legalName);
        if (resDir.exists()){
            File[] files = resDir.listFiles();
            for (File file : files){
                file.delete();
            }
        }
    }

    /**
     * Decodes each non-empty file under the bg and head subfolders on a new thread; success needs
     * at least one bitmap in each list, and otherwise, or when the folder is missing, failWhat is
     * posted.
     */
    private void loadBitmaps(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String legalName = HashUtils.hash(resName);
                File resDir = new File(cacheDir + File.separator + legalName);
                if (resDir.exists() && resDir.isDirectory()) {
                    bgBitmaps = new ArrayList<>();
                    headBitmaps = new ArrayList<>();
                    File[] tags = resDir.listFiles();
                    for (File tag : tags) {
                        if (tag.isDirectory()) {
                            if (tag.getName().equals("bg")) {
                                File[] bgFiles = tag.listFiles();
                                for (File bgFile : bgFiles) {
                                    if (bgFile.length() <= 0) {
                                        continue;
                                    }
                                    FileInputStream input = null;
                                    try {
                                        input = new FileInputStream(bgFile);
                                        // decodeStream returns null for data it cannot decode
                                        // without throwing, and that null is still added to the
                                        // list.
                                        Bitmap bgBitmap = BitmapFactory.decodeStream(input);
                                        bgBitmaps.add(bgBitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        notifyWhat(-1);
                                    } finally {
                                        if (input != null){
                                            try {
                                                input.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            } else if (tag.getName().equals("head")) {
                                File[] headFiles = tag.listFiles();
                                for (File headFile : headFiles) {
                                    if (headFile.length() <= 0) {
                                        continue;
                                    }
                                    FileInputStream input = null;
                                    try {
                                        input = new FileInputStream(headFile);
                                        Bitmap headBitmap = BitmapFactory.decodeStream(input);
                                        headBitmaps.add(headBitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        notifyWhat(-1);
                                    } finally {
                                        if (input != null){
                                            try {
                                                input.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                    if (bgBitmaps.size() > 0 && headBitmaps.size() > 0) {
                        notifyWhat(successWhat);
                    }else {
                        notifyWhat(failWhat);
                    }
                }else {
                    notifyWhat(failWhat);
                }
            }
        }).start();
    }

    /**
     * Downloads when the unpacked directory is absent, otherwise decodes from cache; if another
     * loader is already downloading the same resource this call reports a failure.
     */
    public void load(){
        String legalName = HashUtils.hash(resName);
        File resDir = new File(cacheDir + File.separator + legalName);
        if (!resDir.exists()){
            // The name is only marked as downloading once the task body runs, inside download.
            if (!downloading.contains(resName)){
                new DownloadTask().execute(resName);
            }else {
                notifyWhat(failWhat);
            }
        }else {
            loadBitmaps();
        }
    }

    public interface LoadCallback{
        void onLoaded(ArrayList<Bitmap> bgBitmaps, ArrayList<Bitmap> headBitmaps);
        void onLoadFailed();
    }

    /**
     * Downloads on the AsyncTask background thread and finishes on the main thread, where
     * loadBitmaps starts whether or not the download worked; a failed download leaves no folder,
     * so loadBitmaps then reports failure.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            return download(strings);
        }

        protected String download(String... params){

            // The parameter is the resource name, and it is used directly as the URL.
            String sUrl = params[0];
            downloading.add(sUrl);
            try {
                URL url = new URL(sUrl);
                HttpURLConnection httpc=(HttpURLConnection)url.openConnection();
                httpc.setDoInput(true);
                // Connect and read each time out after 5000 ms; any exception is only logged, and
                // the name is still returned so onPostExecute runs.
                httpc.setConnectTimeout(5000);
                httpc.setReadTimeout(5000);
                httpc.connect();  //打开连接
                InputStream inputStream = httpc.getInputStream();

                // The temp file gets its own suffix so a partial download never carries the .res
                // name that unzip works on.
                File temp = new File(cacheDir + File.separator + HashUtils.hash(sUrl) + "temp.restemp");
                if (temp.exists()){
                    temp.delete();
                }

                FileUtils2.writeToFile(inputStream , temp);

                // 重命名
                if(temp.exists() && temp.length() > 0){
                    // Only a non-empty temp file gets here; it replaces any old .res zip before
                    // unzipping.
                    File fileZip = new File(cacheDir+File.separator+HashUtils.hash(resName)+".res");
                    if(fileZip.exists()){
                        fileZip.delete();
                    }
                    temp.renameTo(fileZip);
                    if(temp.exists()){
                        temp.delete();
                    }
                    unzip(fileZip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sUrl;
        }

        /**
         * Frees the name for other loaders before decoding starts.
         */
        protected void onDownloaded(String url){
            downloading.remove(url);
            loadBitmaps();
        }

        @Override
        protected void onPostExecute(String url) {
            onDownloaded(url);
        }


    }

}
