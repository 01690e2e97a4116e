/*
 * Caches a picture for a key in the app's pictures folder and reports its local path through
 * PictureCallback. load returns the cached file at once when it is present. Otherwise it starts
 * PictureDownloadTask, which streams the key as a URL into the file, and onPostExecute then calls
 * finishLoad on the main thread. A static downloading list stops two loaders fetching one key at
 * the same time, and a loader that finds its key already listed starts nothing and gets no
 * callback.
 */
package com.alsania.show.utils;

import android.os.AsyncTask;

import com.alsania.image.RequestHelper;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.FileUtils2;
import com.alsania.utils.HashUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class PictureLoader {

    private PictureDownloadTask task;

    /**
     * Each file is stored as the hash of its key plus .png.
     */
    public static final String picturesDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "pictures";
    private PictureLoader.PictureCallback callback;

    private String key;

    private static ArrayList<String> downloading = new ArrayList<>();

    public PictureLoader(String key, PictureCallback callback) {

        File dir = new File(picturesDir);
        if (!dir.exists()){
            dir.mkdirs();
        }
        this.key = key;
        this.callback = callback;
    }

    private File fileOf(String key){
        String path = pathFor(key);
        return new File(path);
    }

    private String pathFor(String key){
        String legalName = HashUtils.hash(key);
        return picturesDir + File.separator + legalName + ".png";
    }

    /**
     * An unsaved file is deleted, so the callback fires only for a saved or already cached
     * picture; no callback means failure.
     */
    private void finishLoad(boolean isSaved){
        String path = pathFor(key);
        File file = new File(path);
        if (!isSaved){
            file.delete();
        }
        if (file.exists()){
            callback.names(path);
        }
    }

    public void load(){

        File file = fileOf(key);
        if (!file.exists()){
            if (!downloading.contains(key)){
                downloading.add(key);
                task = new PictureDownloadTask();
                task.execute(key);
            }
        }else {
            finishLoad(true);
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so no callback follows a cancel.
     */
    public void cancel(){
        if (task != null){
            task.cancel(true);
        }
    }


    public interface PictureCallback{
        void names(String path);
    }

    private class PictureDownloadTask extends AsyncTask<String, Integer, String> {

        private boolean saved;

        @Override
        protected String doInBackground(String... strings) {
            return download(strings);
        }

        protected String download(String... params){

            String url = params[0];
            File target = null;
            try {
                // A null stream leaves saved false, so the key is released and finishLoad then
                // deletes any file.
                InputStream input = RequestHelper.openStream(url, 10);
                if (input != null){
                    target = fileOf(url);
                    saved = FileUtils2.saveToFile(input, target);
                }
                if (!saved){
                    downloading.remove(url);
                }
            } catch (Exception e) {
                if (target != null){
                    if (target.exists()){
                        target.delete();
                    }
                }
                downloading.remove(url);
                e.printStackTrace();
            }

            return url;
        }

        protected void onDownloaded(String url){
            downloading.remove(url);
            finishLoad(saved);
        }

        @Override
        protected void onPostExecute(String url) {
            onDownloaded(url);
        }

    }
}
