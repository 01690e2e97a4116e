/*
 * Runs the "resource" asset copy with itself as the callback and records in PrefStore that the
 * copy succeeded and under which app version. isUpToDate later compares that saved version with
 * the running one.
 */
package com.media.asset;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.AppHolder;

public class AssetInstaller extends AssetTasks.AssetTaskBase implements AssetCopyTask.CopyCallback {
    private PrefStore prefs = PrefStore.getInstance(AppHolder.getInstance().getContext());

    @Override
    public Context getContext() {
        return AppHolder.getInstance().getContext();
    }

    @Override
    public void onCopyFinished(boolean result) {
        // A failed copy leaves the stored flag and version unchanged.
        if (result) {
            prefs.setResourceCopied(true);
            prefs.setSavedVersionCode(getAppVersionCode());
        }
    }

    public void startCopy() {
        AssetCopyTask task = new AssetCopyTask(this);
        task.execute("resource");
    }

    public int getAppVersionCode() {
        Context context = AppHolder.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean isUpToDate() {
        // True only after a successful copy at the current version: a copy at version 12 followed
        // by an upgrade to 13 compares 12 with 13 and gives false.
        return prefs.isResourceCopied() && prefs.getSavedVersionCode() == getAppVersionCode();
    }

    @Override
    public void onCopyStart() {
        // The listener is notified only when the inherited needsCopy() returns true.
        if (needsCopy()) {
            getTaskListener().notifyStart();
        }
    }
}
