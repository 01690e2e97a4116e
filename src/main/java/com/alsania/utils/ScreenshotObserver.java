/*
 * Watches the external images media table and broadcasts the path of a just-saved screenshot.
 * register starts onChange delivery and unregister stops it. Each change queries images
 * newest-modified first. If the newest path looks like a screenshot, lastChangeTime is stamped and
 * the first row whose file was modified within 5 seconds of that stamp is broadcast. isRecentFile
 * checks that row, then processCursor checks the rest.
 */
package com.alsania.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ScreenshotObserver extends ContentObserver {
    private Context context;
    // 截图最大允许毫秒数
    private long recentThresholdMillis = 5000;//5秒钟
    /**
     * Set in onChange just before isRecentFile runs; every age check measures from it.
     */
    private long lastChangeTime;

    public ScreenshotObserver(Context context) {
        super(null);
        this.context = context;
    }

    /**
     * Starts at the row after the cursor's current one, applies only the recency test, and
     * broadcasts at most one path.
     */
    private void processCursor(Cursor cursor) {
        while (cursor.moveToNext()) {
            String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            if (isRecentFile(imagePath)) {
                broadcastScreenshot(imagePath);
                return;
            }
        }
    }

    private boolean isRecentFile(String path) {
        File file = new File(path);
        // Example: lastChangeTime 10,000 and lastModified 6,500 differ by 3,500, which is under
        // 5,000, so the file counts; a lastModified of 4,000 differs by 6,000 and fails.
        return file.exists() && Math.abs(file.lastModified() - lastChangeTime) < recentThresholdMillis ;
    }

    private boolean isScreenshotPath(String path) {
        String lowerPath = path.toLowerCase();
        return lowerPath.contains("screenshot") || lowerPath.contains("截屏") || lowerPath.contains("pictures");
    }

    private void broadcastScreenshot(String filepath) {
        Intent intent = new Intent("com.alsania.receive_screenshot");
        intent.putExtra("filePath", filepath);
        this.context.sendBroadcast(intent);
    }

    public void register() {
        ContentResolver cr = this.context.getContentResolver();
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // false limits notifications to this URI itself, not its descendant URIs.
        cr.registerContentObserver(table, false, this);
    }

    public void unregister() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Cursor cursor = null;

        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATA};

        String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc";

        try {
            //"desc"表明数据按倒序排列，最后修改的文件在cursor的首位
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null,  sortOrder);
            if (cursor == null) {
                return;
            }
            // An empty result has no first row, so nothing is broadcast.
            if (cursor.moveToFirst()) {
                String data = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                if (isScreenshotPath(data)) {
                    lastChangeTime = System.currentTimeMillis();
                    if (isRecentFile(data)) {
                        broadcastScreenshot(data);
                    } else {
                        processCursor(cursor);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
