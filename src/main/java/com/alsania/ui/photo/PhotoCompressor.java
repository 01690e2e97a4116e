/*
 * Makes a downscaled, upright JPEG copy of an image file under DCIM/photos on external storage.
 * Each method reads the EXIF orientation and decodes only the bounds to learn the size. It then
 * picks an integer sample size so the image roughly fits a target box, decodes it, rotates it by
 * the EXIF angle, and writes it as JPEG at quality 70 to a file named by the current millisecond
 * time. The two methods differ only in their box (200 by 200, or 720 wide by 1280 high) and in
 * whether they return the File or its path.
 */
package com.alsania.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoCompressor {

    /**
     * Only the three pure rotation tags map to degrees. Normal, unknown and mirrored orientations
     * all give 0, so a mirrored photo is written without any rotation.
     */
    public static int exifToDegrees(int exifOrientation){
            switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            default:
                    return 0;
            }
    }

    public static File compressPhotoToFile(String filePath) {

            File dir = new File(Utils.getExternalStoragePath()+"/DCIM/photos");
            if (!dir.exists()) {
                    dir.mkdirs();
            }

            // The file name comes from the millisecond clock, and a leftover file with the same
            // name is deleted first.
            File photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
            if (photoFile.exists()) {
                    photoFile.delete();
            }

            try {
                    ExifInterface exif = new ExifInterface(filePath);
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first decode with inJustDecodeBounds fills outWidth and outHeight
                    // without allocating pixels. The flag is cleared before the real decode.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, opts);
                    opts.inJustDecodeBounds = false;

                    int imageWidth = 200;
                    int imageHeight = 200;

                    // 缩放倍数
                    int scale = 1;

                    // Each side's ratio is rounded and the larger one wins. For example, a
                    // 1000-wide by 600-high image against 200 by 200 gives a height ratio of 3 and
                    // a width ratio of 5, so the scale is 5.
                    if (opts.outHeight > imageHeight || opts.outWidth > imageWidth) {
                            int heightRatio = Math.round((float) opts.outHeight / (float) imageHeight);
                            int widthRatio = Math.round((float) opts.outWidth / (float) imageWidth);
                            scale = heightRatio > widthRatio ? heightRatio : widthRatio;
                    }

                    if (scale < 1) {
                            scale = 1;
                    }

                    opts.inSampleSize = scale;
                    Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath, opts);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(exifToDegrees(rotation));
                    // The new bitmap is rotated by the matrix, so its width and height swap at 90
                    // and 270 degrees.
                    Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                    // try-with-resources closes the stream even if compress throws.
                    try (FileOutputStream out = new FileOutputStream(photoFile.getPath())) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    }

                    // Both bitmaps are recycled only on success; an exception skips this.
                    sourceBitmap.recycle();
                    bitmap.recycle();
            } catch(Exception e) {
                    e.printStackTrace();
            }

            // The file is returned even after a logged failure, in which case it may be missing or
            // incomplete.
            return photoFile;
    }

    public static String compressPhotoToPath(String filePath) {

            File dir = new File(Utils.getExternalStoragePath()+"/DCIM/photos");
            if (!dir.exists()) {
                    dir.mkdirs();
            }

            File photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
            if (photoFile.exists()) {
                    photoFile.delete();
            }

            try {
                    ExifInterface exif = new ExifInterface(filePath);
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, opts);
                    opts.inJustDecodeBounds = false;

                    int imageWidth = 720;
                    int imageHeight = 1280;

                    // 缩放倍数
                    int scale = 1;

                    // The same rounding applies against 720 by 1280. For example, 4000 wide by
                    // 3000 high gives round(2.34) = 2 and round(5.56) = 6, so the scale is 6.
                    if (opts.outHeight > imageHeight || opts.outWidth > imageWidth) {
                            int heightRatio = Math.round((float) opts.outHeight / (float) imageHeight);
                            int widthRatio = Math.round((float) opts.outWidth / (float) imageWidth);
                            scale = heightRatio > widthRatio ? heightRatio : widthRatio;
                    }

                    if (scale < 1) {
                            scale = 1;
                    }

                    opts.inSampleSize = scale;
                    Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath, opts);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(exifToDegrees(rotation));
                    Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                    try (FileOutputStream out = new FileOutputStream(photoFile.getPath())) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    }

                    sourceBitmap.recycle();
                    bitmap.recycle();
            } catch(Exception e) {
                    e.printStackTrace();
            }

            // Only the path is returned. As in compressPhotoToFile, it is returned even when
            // nothing was written.
            return photoFile.getPath();
    }
}
