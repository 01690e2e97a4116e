/*
 * Resolves picked image uris to readable file paths, writes upright copies of turned photos, and
 * deletes the temporary photo files. Copies of picked images and turned copies go to cache/photo,
 * which photoCacheDir creates on demand and clearCache empties; DCIM copies are not cleaned here.
 * Forms without a context use the application context from ShowSelfApp.
 */
package com.alsania.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 照片文件: paths of picked pictures, rotation of taken photos, and the temporary photo files.
 * Photos live in Utils.getStoragePath() + "/myPhoto": "temp" is the camera output, "croptemp" the
 * crop output.
 */
public class PhotoFileHelper {
    /**
     * 相机拍照输出文件
     */
    public static String cameraPath = Utils.getStoragePath() + "/myPhoto/temp";

    /**
     * This directory is not created here; the callers only delete things inside it.
     */
    private static File photoDir() {
        return new File(Utils.getStoragePath() + "/myPhoto");
    }

    // ---------------------------------------------------------------- 路径

    /**
     * The file path of a picked picture. A content uri without a file path is copied into the
     * cache, and that copy's path is returned; null when the uri cannot be read.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries its path, so no lookup is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The DATA column can be null or name a file the app cannot read; both cases fall
            // through to copying the content.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs before the early return above, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The timestamped name makes each pick a new file; these copies stay until clearCache
        // runs.
        File copy = new File(photoCacheDir(context), "pick_" + System.currentTimeMillis());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // writeToFile closes the input stream.
            FileUtils2.writeToFile(in, copy);
            return copy.getPath();
        } catch (IOException e) {
            // A missing document shows up as FileNotFoundException and gives null.
            e.printStackTrace();
            return null;
        }
    }

    public static String getPathFromUri(Uri uri, Context context) {
        return getImagePath(context, uri);
    }

    private static File photoCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // ---------------------------------------------------------------- 旋转

    /**
     * Turns the photo upright and returns the turned copy; the photo itself when it needs no
     * turning or cannot be decoded.
     *
     * @param degree clockwise degrees, or -1 to read them from the photo's EXIF orientation
     */
    public static File rotatePhoto(Context context, String path, int degree) {
        return rotate(path, degree, photoCacheDir(context));
    }

    public static File rotatePhoto(String path, int degree) {
        return rotatePhoto(ShowSelfApp.getAppContext(), path, degree);
    }

    public static File processPhoto(Context context, String path, int degree) {
        return rotatePhoto(context, path, degree);
    }

    /**
     * Like rotatePhoto, but the turned copy goes to the app's DCIM folder.
     */
    public static File rotatePhotoToDcim(Context context, String path, int degree) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is unavailable; the internal
            // files directory is used instead.
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DCIM);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return rotate(path, degree, dir);
    }

    private static File rotate(String path, int degree, File outDir) {
        if (path == null) {
            return null;
        }
        File source = new File(path);
        // Any negative degree, not only -1, means the EXIF orientation is read.
        if (degree < 0) {
            degree = readExifDegree(path);
        }
        // Whole turns are folded away: 450 becomes 90, and 360 becomes 0, which returns the source
        // unchanged.
        degree = degree % 360;
        if (degree == 0) {
            return source;
        }
        // The whole picture is decoded at full size; unreadable or non-image files give null.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The timestamped name keeps the output of each call separate.
        File out = new File(outDir, "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            // compress writes no EXIF, so the copy is not turned a second time when it is read
            // later.
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        } finally {
            // createBitmap can return the source bitmap itself; the check avoids recycling one
            // object twice. Both bitmaps are released only after the file is written.
            if (rotated != bitmap) {
                rotated.recycle();
            }
            bitmap.recycle();
        }
    }

    private static int readExifDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal, and mirrored orientations also give 0, so those
            // photos are left unturned.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as upright.
            return 0;
        }
    }

    // ---------------------------------------------------------------- 清理

    public static void clearTempPhoto() {
        // This is the same file that cameraPath points to.
        new File(photoDir(), "temp").delete();
    }

    public static void clearCameraTemp() {
        new File(cameraPath).delete();
    }

    public static void clearCropTemp() {
        new File(photoDir(), "croptemp").delete();
    }

    /**
     * Removes the camera and crop outputs and the copies made here.
     */
    public static void clearCache() {
        clearCameraTemp();
        clearTempPhoto();
        clearCropTemp();
        // The photo cache directory itself stays; only its contents are removed.
        deleteContents(photoCacheDir(ShowSelfApp.getAppContext()));
    }

    public static void cleanUp() {
        clearCache();
    }

    /**
     * 清除应用缓存目录
     */
    public static void clearCacheDir() {
        // Empties the whole app cache, which includes cache/photo.
        deleteContents(ShowSelfApp.getAppContext().getCacheDir());
    }

    /**
     * 清除照片临时目录
     */
    public static void clearTempDir() {
        deleteContents(photoDir());
    }

    public static void noopB() {
        clearCacheDir();
    }

    public static void noopC() {
        clearTempDir();
    }

    private static void deleteContents(File dir) {
        // listFiles returns null when the directory is missing or is not a directory.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are deleted first because File.delete fails on a non-empty directory;
                // the top directory itself is kept.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
