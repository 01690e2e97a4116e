/*
 * Resolves where preload resources live on disk and performs the file work for downloads. It
 * appends a stream to a file with throttled progress, extracts a zip into a folder named after it,
 * and deletes directory trees. A resource URL maps either to the animation directory under a hash
 * of the URL, or to the cache directory under the zip's base name. Copy and unzip return a failure
 * as an Exception instead of throwing it, after deleting what they wrote, so callers such as
 * DownloadTask branch on a null result.
 */
package com.alsania.show.utils.download.util;

import android.text.TextUtils;

import com.privetro.LDNetDiagnoService.IpUtils;
import com.alsania.show.event.IndexEvent;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.utils.AnimResource;
import com.alsania.utils.HashUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;

public class ResourceFiles {

    /**
     * Computed once, when the class loads, from the application's files directory.
     */
    public static final String cacheDir = ShowSelfApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "coco.gmLayer.cache";

    public static String pathFor(String resUrl) {
        return AnimResource.animDir + File.separator + HashUtils.hash(resUrl);
    }

    public static String cachePathFor(String resUrl) {
        return cacheDir + File.separator + fileNameOf(resUrl);
    }

    /**
     * Returns the text between the last slash and the last ".zip", so a/b/foo.zip gives foo. A
     * null or empty URL gives an empty string. A URL with no ".zip" after its last slash makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String fileNameOf(String resUrl) {
        if (TextUtils.isEmpty(resUrl)) {
            return "";
        }
        return resUrl.substring(1 + resUrl.lastIndexOf("/"), resUrl.lastIndexOf(".zip"));
    }

    public static File fileForUrl(String resUrl) {
        return new File(pathFor(resUrl));
    }

    public static File cacheFileFor(String resUrl) {
        return new File(cachePathFor(resUrl));
    }

    /**
     * sourceType 0 selects the hashed path in the animation directory and 1 selects the cache
     * path. A null info, an empty url or any other sourceType gives null.
     */
    public static File fileFor(PreLoadResourceInfo resourceInfo) {
        if (resourceInfo == null || TextUtils.isEmpty(resourceInfo.url)) {
            return null;
        }
        switch (resourceInfo.sourceType) {
            case 0: {
                return fileForUrl(resourceInfo.url);
            }
            case 1: {
                return cacheFileFor(resourceInfo.url);
            }
            default:
                return null;
        }
    }

    /**
     * 解压缩一个文件
     * @param zipFile       压缩文件
     */
    public static Exception unzip(File zipFile, boolean deleteBeforeUnzip, String code) {
        File rootDir = null;
        try {
            ZipFile zip = new ZipFile(zipFile);
            Enumeration<?> entries = zip.entries();
            String absolutePath = zipFile.getAbsolutePath();
            // The target folder is the zip path without its last extension, so /d/foo.res extracts
            // into /d/foo.
            String unzipRoot = absolutePath.substring(0, absolutePath.lastIndexOf("."));
            rootDir = new File(unzipRoot);
            // With deleteBeforeUnzip, files from an earlier extraction that the new zip lacks are
            // removed.
            if (deleteBeforeUnzip) {
                deleteRecursively(rootDir);
            }
            rootDir.mkdirs();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    // mkdir creates one level only; file entries get their missing parents from
                    // ensureParentDirs.
                    entryFile(rootDir, entry.getName()).mkdir();
                    continue;
                }
                File srcFile = entryFile(rootDir, entry.getName());
                InputStream in = zip.getInputStream(entry);
                ensureParentDirs(srcFile);
                if (srcFile.exists()) {
                    srcFile.delete();
                }
                // Any copy error aborts the extraction; the copy deletes the partial file before
                // returning the error.
                Exception copyExp = copyWithProgressEvents(in, srcFile, false, code, 0, 100, 100);
                if (copyExp != null) {
                    throw copyExp;
                }
            }
            zip.close();
            return null;
        } catch (Exception exp) {
            // Any failure removes the whole target folder and returns the exception instead of
            // throwing it. This includes earlier content kept because deleteBeforeUnzip was false.
            // rootDir is still null if opening the zip failed, and then nothing is deleted.
            deleteRecursively(rootDir);
            return exp;
        } finally {
            // The zip is deleted on success and on failure alike, so a retry must download it
            // again.
            zipFile.delete();
        }
    }

    /**
     * Resolves an entry name against rootDir and throws IOException for any name whose canonical
     * path leaves it, such as ../x; the exception aborts the whole extraction.
     */
    private static File entryFile(File rootDir, String name) throws IOException {
        File file = new File(rootDir, name);
        String rootPath = rootDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Comparing against rootPath plus the separator keeps a sibling such as root2 from passing
        // as a path inside root.
        if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return file;
    }

    /**
     * 确保文件的父路径存在
     * @param file 文件
     */
    private static void ensureParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
            ensureParentDirs(parent);
        }
    }

    /**
     * Used both as the output stream's buffer size and as the read chunk size.
     */
    public final static int BLOCK_SIZE = 0x80000; // 512K

    /**
     * Appends in to output in BLOCK_SIZE chunks. It returns null on success, or the exception
     * after deleting output; in is always closed. With broadcastProgress, progress is scaled from
     * startProgress to endProgress by bytes read over total. It is posted as an IndexEvent only
     * when more than 100 ms have passed or it rose by more than 8 points. Example: total 1,000,000
     * with 524,288 bytes read and a range of 0 to 100 gives 52.
     */
    public static Exception copyWithProgressEvents(InputStream in, File output, boolean broadcastProgress, String code, long total, int startProgress, int endProgress){
        OutputStream out = null;
        int lastProgress = startProgress;
        long lastTime = System.currentTimeMillis();
        try {
            // Append mode means callers must remove any old file first, as DownloadTask and unzip
            // do.
            out = new BufferedOutputStream(new FileOutputStream(output, true), BLOCK_SIZE);
            byte[] buffer=new byte[BLOCK_SIZE];
            int readLen;
            long readCount=0;
            while ((readLen = in.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
                out.flush();
                if (broadcastProgress) {
                    readCount += readLen;
                    int progress = (int) (startProgress + readCount * 1f / total * (endProgress - startProgress));
                    long currentTime = System.currentTimeMillis();
                    if(currentTime - lastTime > 100 || progress - lastProgress > 8) {
                        EventBus.getDefault().post(new IndexEvent(0,code,progress));
                        lastProgress = progress;
                        lastTime = currentTime;
                    }
                }
            }
            return null;
        } catch (Exception exp) {
            if(output.exists()){
                output.delete();
            }
            return exp;
        } finally{
            try{
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 构建下载标识
     * @param source  下载的源标志
     * @param version 下载的版本
     */
    public static String buildKey(String source, int version){
        String code;
        // Source "1" appends the device's local IP, so version 3 gives "3_" followed by the
        // address. Any other source, including null, gives just "3".
        if ("1".equals(source)) {
            code = version + "_" + IpUtils.getLocalIp(ShowSelfApp.getAppContext());
        } else {
            code = String.valueOf(version);
        }
        return code;
    }

    /**
     * 确保目录存在
     */
    public static void ensureDirs() {
        // Creates the animation and cache directories if they are absent; call this before writing
        // into either.
        File animDir = new File(AnimResource.animDir);
        if (!animDir.exists()) {
            animDir.mkdirs();
        }
        File cDir = new File(cacheDir);
        if (!cDir.exists()) {
            cDir.mkdirs();
        }
    }

    /**
     * copy数据，回调进度
     * @param in                 输入流
     * @param output             输出
     * @param total              文件总大小
     * @param downloadListener   数据copy过程中的监听器，监听copy进度
     */
    public static void copyWithCallback(InputStream in, File output, long total, UpdateAppActivity.DownloadProgressListener downloadListener){
        OutputStream out = null;
        int lastProgress = 0;
        long lastTime = System.currentTimeMillis();
        try {
            out = new BufferedOutputStream(new FileOutputStream(output, true), BLOCK_SIZE);
            byte[] buffer=new byte[BLOCK_SIZE];
            int readLen;
            long readCount=0;
            while ((readLen = in.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
                out.flush();
                readCount += readLen;
                int progress = (int) (readCount * 1f / total * 100);
                long currentTime = System.currentTimeMillis();
                // Progress runs from 0 to 100 of total. Unlike copyWithProgressEvents, reaching
                // 100 always reports, so the listener sees completion even within 100 ms of the
                // previous update.
                if(currentTime - lastTime > 100 || progress - lastProgress > 8 || progress == 100) {
                    downloadListener.onProgress(progress);
                    lastProgress = progress;
                    lastTime = currentTime;
                }
            }
        } catch (Exception exp) {
            if(output.exists()){
                output.delete();
            }
        } finally{
            try{
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件的所有内容及子目录
     * @param dir  文件
     */
    public static void deleteRecursively(File dir) {
        deleteDir(dir, true);
    }

    /**
     * Acts only on an existing directory; null, a missing path or a plain file is left alone. With
     * deleteSelf false, the directory is emptied but kept.
     */
    public static void deleteDir(File dir, boolean deleteSelf) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteRecursively(file);
                }
            }
            if (deleteSelf) {
                dir.delete();
            }
        }
    }

}
