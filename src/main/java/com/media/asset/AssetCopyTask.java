/*
 * Copies one named asset folder into the app's external files area on a background thread and
 * reports start and finish through a CopyCallback. The task holds the callback only weakly, so
 * each step first checks that it is still reachable and skips itself if not. The steps run in
 * order: onPreExecute calls onCopyStart, copyAssets runs in the background, then handleResult
 * passes the outcome to onCopyFinished.
 */
package com.media.asset;

import android.content.Context;
import android.os.AsyncTask;

import com.fileutil.AssetCopier;

import java.io.File;
import java.lang.ref.WeakReference;

public class AssetCopyTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Weak, so a pending task does not keep the callback's owner alive; get() returns null once
     * that owner has been collected.
     */
    private WeakReference<CopyCallback> callbackRef;

    public AssetCopyTask(CopyCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return copyAssets(strings);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        handleResult(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        CopyCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onCopyStart();
        super.onPreExecute();
    }

    /**
     * params[0] names both the asset folder and the subfolder under the "assets" external
     * directory, so execute("resource") clears <external files>/assets/resource before copying; a
     * lost callback or any exception yields false.
     */
    protected Boolean copyAssets(String[] params) {
        CopyCallback callback = callbackRef.get();
        if (callback == null) {
            return false;
        }
        String scope = params[0];
        File externalFilesDir = callback.getContext().getExternalFilesDir("assets");
        File targetFolder = new File(externalFilesDir, scope);
        AssetCopier.clearDir(targetFolder);
        try {
            AssetCopier.copy(callback.getContext().getAssets(), scope, externalFilesDir.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        CopyCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onCopyFinished(result);
    }

    public interface CopyCallback {
        void onCopyStart();

        Context getContext();

        void onCopyFinished(boolean result);
    }
}
