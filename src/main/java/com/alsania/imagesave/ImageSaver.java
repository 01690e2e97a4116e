/*
 * Saves an image into the public Pictures directory on a background thread and reports the outcome
 * to an ImageSaveListener through a Handler. Paths containing ".gif" are downloaded over HTTP and
 * written byte for byte. Other paths take the given Bitmap, draw the water_img drawable near its
 * bottom-right corner, write it as JPEG quality 100 and ask the media scanner to index it. Both
 * branches strip a trailing "@…" part and name the file after the last path segment.
 */
package com.alsania.imagesave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;

import com.bradavio.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageSaver {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance, so every
     * listener callback runs on that thread rather than the worker thread.
     */
    private Handler handler = new Handler();
    private static ImageSaver instance;

    /**
     * The first call must come from a thread with a Looper, usually the main thread, since the
     * Handler field is created along with the instance.
     */
    public static ImageSaver getInstance() {
        if (null == instance) {
            instance = new ImageSaver();
        }
        return instance;
    }

    /**
     * 为作品叠加一个水印
     */
    private static Bitmap drawWatermark(Bitmap src, Bitmap watermark) {
        // Returns null for a null source before the watermark is used.
        if (src == null) {
            return null;
        }
        // The result is a new ARGB_8888 bitmap the size of src; for example a 1000x800 source
        // gives a 1000x800 copy, and src itself is not drawn on.
        int width = src.getWidth();
        int height = src.getHeight();
        //创建一个bitmap
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 创建一个新的和SRC长度宽度一样的位图
        //将该图片作为画布
        Canvas canvas = new Canvas(newb);
        //在画布 0，0坐标上开始绘制原始图片
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        // The mark's top-left is set so its bottom-right sits 5 px in from src's bottom-right: a
        // 1000x800 source with a 200x50 mark draws it at (795, 745).
        if (watermark != null) {
            int ww = watermark.getWidth();
            int wh = watermark.getHeight();
            //在src的右下角画入水印
            canvas.drawBitmap(watermark, width - ww - 5, height - wh - 5, paint);
        }
        //保存
        canvas.save();
        // No transforms are applied between save and restore, so the pair leaves the drawing
        // unchanged.
        canvas.restore();
        //回收水印bitmap资源
        watermark.recycle();
        // The caller owns the returned bitmap; saveImage recycles it after compressing.
        return newb;
    }

    /**
     * 保存图片
     */
    public void saveImage(final Context context, final String path, final Bitmap srcBitmap, final ImageSaveListener listener) {
        // 如果是gif图片,需要新开线程下载保存
        if(path.contains(".gif")) {
            // Any path containing ".gif" anywhere, not only as the extension, takes this branch.
            // srcBitmap is ignored here and onStart is not posted.
            new Thread()
            {
                public void run()
                {
                    super.run();
                    HttpURLConnection connection = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        String url = path;
                        // 去掉地址末尾@之后的部分
                        if(url.contains("@") && url.lastIndexOf("@") > url.lastIndexOf(".")) {
                            // The part after the last "@" is dropped only when that "@" follows
                            // the last dot: "a/b.gif@100w" becomes "a/b.gif", while "a@b/c.gif" is
                            // left as is.
                            url = url.substring(0,url.lastIndexOf("@"));
                        }
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setDoInput(true);
                        // Connect and read each give up after 10 seconds; the resulting exception
                        // ends in onFailure through the catch.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.connect();
                        // Only HTTP 200 writes a file; any other status posts onFailure and
                        // creates no file.
                        if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
                            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                            if(!dir.exists()){
                                dir.mkdir();
                            }
                            // end keeps its leading slash, as in "/b.gif", and new File(dir, end)
                            // still resolves it inside dir. An existing file with that name is
                            // overwritten.
                            String end = url.substring(url.lastIndexOf("/"));
                            File file = new File(dir, end);
                            if(!file.exists()){
                                file.createNewFile();
                            }
                            is = connection.getInputStream();
                            fos = new FileOutputStream(file);
                            // Copies in 32 KB chunks, flushing after each write.
                            byte[] b = new byte[1024*32];
                            int len;
                            while ((len = is.read(b))!=-1){
                                fos.write(b,0,len);
                                fos.flush();
                            }
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onSuccess();
                                }
                            });
                        }else{
                            handler.post(new Runnable() {
                                public void run() {
                                    listener.onFailure();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onFailure();
                            }
                        });
                    } finally{
                        // Closes the file and input streams and releases the connection; a close
                        // failure is only logged and does not change the result already posted.
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else {
            // A missing bitmap fails at once, but through the handler, so the listener still runs
            // on the handler's thread.
            if (srcBitmap == null) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onFailure();
                    }
                });
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // onStart is queued first, so on the handler thread it runs before this
                        // save's onSuccess or onFailure.
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onStart();
                            }
                        });
                        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        String url = path;
                        // 去掉地址末尾@之后的部分
                        if(url.contains("@") && url.lastIndexOf("@") > url.lastIndexOf(".")) {
                            url = url.substring(0,url.lastIndexOf("@"));
                        }
                        // Naming matches the GIF branch, so the file keeps the URL's last segment
                        // and extension: "/p.png" yields a JPEG-encoded file named p.png.
                        String end = url.substring(url.lastIndexOf("/"));
                        File file = new File(dir, end);
                        // decodeResource gives a fresh watermark bitmap for each save, and
                        // drawWatermark recycles it after drawing.
                        Bitmap newSrc = drawWatermark(srcBitmap, BitmapFactory.decodeResource(context.getResources(), R.drawable.water_img));
                        OutputStream os = null;
                        try {
                            os = new FileOutputStream(file);
                            // Quality 100 is the highest JPEG setting. scanFile asks the media
                            // scanner to index the new file so gallery apps can list it.
                            newSrc.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            MediaScannerConnection.scanFile(context,
                                    new String[]{file.toString()}, null, null);
                        } finally {
                            // The stream is closed and the watermarked copy recycled even if
                            // writing throws; srcBitmap is left to the caller.
                            if (os != null) {
                                os.close();
                            }
                            if (newSrc != null) {
                                newSrc.recycle();
                            }
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    } catch (Exception e) {
                        // Any exception in this branch, including one from close, is reported as
                        // onFailure.
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onFailure();
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
