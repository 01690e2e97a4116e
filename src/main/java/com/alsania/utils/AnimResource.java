/*
 * Fetches a zipped animation resource by URL, unpacks it into a folder under the app cache, and
 * reports the paths of the files it finds to a listener as a JSONObject. load does one of three
 * things: it parses a folder that already exists, joins a download already running for the same
 * URL, or starts a ResDownloadTask. That task writes and unzips the archive, then on the main
 * thread has every waiting instance parse and notify. The static loadingTasks map, locked by
 * synchronizing on itself, groups callers by URL so one download serves them all.
 */
package com.alsania.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alsania.image.RequestHelper;
import com.alsania.show.utils.download.util.ResourceFiles;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimResource {
    private String resName;
    private AnimInfoListener listener;
    private String animationType;
    private HashMap<String, Object> extraParams;
    /**
     * Keyed by resName, which is also the download URL; each list holds the instances waiting on
     * one in-flight download, and the key's presence is what marks that download as running.
     */
    private static HashMap<String, ArrayList<AnimResource>> loadingTasks = new HashMap<String, ArrayList<AnimResource>>();

    /**
     * Resolved once when the class loads, so the app instance must already exist the first time
     * AnimResource is used.
     */
    public final static String animDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "animres";

    public AnimResource(String resName, AnimInfoListener listener, String animationType,HashMap<String,Object> extraParms) {
        File dir = new File(animDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.resName = resName;
        this.listener = listener;
        this.animationType = animationType;
        this.extraParams=extraParms;
    }

    /**
     * Extracts resFile into a sibling folder named by stripping its extension, e.g.
     * animres/abc.res into animres/abc, which is the folder load and parseAndNotify look for.
     * Entries whose canonical path falls outside that folder are skipped.
     */
    private void unzip(File resFile) {
        try {
            ZipFile file = new ZipFile(resFile);
            Enumeration<? extends ZipEntry> emu = file.entries();
            String dir = resFile.getAbsolutePath().substring(0, resFile.getAbsolutePath().lastIndexOf("."));
            File unzipDir = new File(dir);
            unzipDir.mkdirs();
            while (emu.hasMoreElements()) {
                ZipEntry entry = emu.nextElement();
                if (entry.isDirectory()) {
                    //如果是文件夹，先创建
                    String newDir = dir + File.separator + entry.getName();
                    File temp = new File(newDir);
                    if (!isInsideDir(unzipDir, temp)) {
                        continue;
                    }
                    temp.mkdir();
                } else {
                    //文件，删除后创建
                    File outFile = new File(unzipDir, entry.getName());
                    if (!isInsideDir(unzipDir, outFile)) {
                        continue;
                    }
                    InputStream in = file.getInputStream(entry);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    FileUtils2.writeStream(in, outFile);
                }
            }

            file.close();
        } catch (Exception e) {
            e.printStackTrace();
            String path = resFile.getAbsolutePath();
            ResourceFiles.deleteRecursively(new File(path.substring(0, path.lastIndexOf("."))));
        }
        // The archive is deleted even when extraction failed partway; the half-filled folder is
        // removed above so that load downloads the resource again.
        resFile.delete();
    }

    /**
     * Appending the separator makes the prefix test exact: with base animres/abc, a target
     * animres/abc2/x does not match while animres/abc/x does. Canonical paths resolve any ..
     * segments before the comparison.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Scans only the top level of the resource folder plus its music and uilabel subfolders; when
     * several files share an extension the last one listed wins, and listing order is up to the
     * file system. Empty files are ignored except .mp3 files. If the folder is absent nothing is
     * reported, so callers whose download failed get no callback.
     */
    private void parseAndNotify() {
        String prefix = HashUtils.hash(resName);
        File dir = new File(animDir + File.separator + prefix);
        String animExportJson = null;
        String animName=null;
        String uiExportJson = null;
        String uiName = null;
        String musicPath = null;
        String c3bPath = null;
        String spineAtlas = null;
        String spineJson = null;
        String svgaPath=null;
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    if (f.getName().equalsIgnoreCase("music")) {
                        for (File file : f.listFiles()) {
                            if (file.getName().endsWith(".mp3")) {
                                musicPath = file.getAbsolutePath();
                            }
                        }
                    } else if (f.getName().equals("uilabel")) {
                        for (File file : f.listFiles()) {
                            if (file.length() > 0 && file.getName().endsWith(".ExportJson")) {
                                uiName = file.getName();
                                uiExportJson = file.getAbsolutePath();
                            }
                        }
                    }
                } else {
                    if (f.length() > 0) {
                        if (f.getName().endsWith(".ExportJson")) {
                            String fileName = f.getName();
                            animExportJson = f.getAbsolutePath();
                            // The base name drops the final extension, e.g. hero.ExportJson gives
                            // hero.
                            animName=fileName.substring(0,fileName.lastIndexOf("."));
                        } else if (f.getName().endsWith(".c3b")) {
                            c3bPath = f.getAbsolutePath();
                        } else if (f.getName().endsWith(".atlas")) {
                            spineAtlas = f.getAbsolutePath();
                        } else if (f.getName().endsWith(".json")) {
                            spineJson = f.getAbsolutePath();
                        }else if(f.getName().endsWith(".svga")){
                            svgaPath = f.getAbsolutePath();
                        }
                    }
                }
            }
            JSONObject info = new JSONObject();
            try {
                if (!TextUtils.isEmpty(animExportJson)) {
                    info.put("animation_exportJson", animExportJson);
                }
                if(!TextUtils.isEmpty(animName)){
                    info.put("animation_name",animName);
                }
                if (!TextUtils.isEmpty(uiName)) {
                    info.put("ui_name", uiName);
                }
                if (!TextUtils.isEmpty(uiExportJson)) {
                    info.put("ui_exportJson", uiExportJson);
                }
                if (!TextUtils.isEmpty(musicPath)) {
                    info.put("music_path", musicPath);
                }
                if (!TextUtils.isEmpty(c3bPath)) {
                    info.put("c3b_path", c3bPath);
                }
                if (!TextUtils.isEmpty(spineAtlas)) {
                    info.put("spine_atlas", spineAtlas);
                }
                if (!TextUtils.isEmpty(spineJson)) {
                    info.put("spine_json", spineJson);
                }
                if (!TextUtils.isEmpty(svgaPath)) {
                    info.put("svga", svgaPath);
                }
                // extraParams are added after all the path keys, so an extra entry with the same
                // key, such as animationType, replaces the value set here.
                info.put("animationType", this.animationType);
                if(this.extraParams!=null&&this.extraParams.size()>0){
                    for(Map.Entry<String,Object> entry:this.extraParams.entrySet()){
                        info.put(entry.getKey(),entry.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.listener.onAnimInfo(info);
        }
    }

    /**
     * Runs under the loadingTasks lock; in the cached case the listener is called synchronously on
     * the caller's thread while that lock is held.
     */
    public void load() {
        String prefix = HashUtils.hash(resName);
        File dir = new File(animDir + File.separator + prefix);
        synchronized (loadingTasks) {
            // A download for this URL is already pending, so this instance is queued and the task
            // will notify it too.
            if (loadingTasks.containsKey(this.resName)) {
                ArrayList<AnimResource> tasks = loadingTasks.get(this.resName);
                if (tasks != null) {
                    tasks.add(this);
                }
            } else if (!dir.exists()) {
                ArrayList<AnimResource> tasks = new ArrayList<AnimResource>();
                tasks.add(this);
                loadingTasks.put(this.resName, tasks);
                // resName is passed as the URL and comes back as the key that onPostExecute
                // removes.
                new ResDownloadTask().execute(resName);
            } else {
                parseAndNotify();
            }
        }
    }

    private class ResDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String resUrl = params[0];
            try {
                InputStream in = RequestHelper.openStreamAlt(resUrl, 30);
                if (in != null) {
                    // The stream goes to a temporary file first and is renamed to the .res name
                    // only when it holds data, so an empty download never reaches unzip.
                    File temp = new File(animDir + File.separator + HashUtils.hash(resUrl) + "temp.restemp");
                    if (temp.exists()) {
                        temp.delete();
                    }
                    FileUtils2.writeStream(in, temp);
                    if (temp.exists() && temp.length() > 0) {
                        File res = new File(animDir + File.separator + HashUtils.hash(resName) + ".res");
                        if (res.exists()) {
                            res.delete();
                        }
                        temp.renameTo(res);
                        // After a successful rename the temp file no longer exists, so this delete
                        // only matters when renameTo did not move it.
                        temp.delete();
                        unzip(res);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return resUrl;
        }

        @Override
        protected void onPostExecute(String resUrl) {
            synchronized (loadingTasks) {
                ArrayList<AnimResource> tasks = loadingTasks.get(resName);
                if (tasks != null) {
                    for (AnimResource iu : tasks) {
                        iu.parseAndNotify();
                    }
                }
                // resUrl equals resName here, so this clears the key read above and lets a later
                // load start a fresh download.
                loadingTasks.remove(resUrl);
            }
        }
    }

    public interface AnimInfoListener {
        void onAnimInfo(JSONObject animInfo);
    }
}
