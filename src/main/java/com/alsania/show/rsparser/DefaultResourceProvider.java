/*
 * Holds two table sets, the app's and the PC suite's, each in memory and in its own file in the
 * app's files directory. Loading reads a file into its set. Version and data requests go through
 * RequestHelper, and a data reply is merged over the set already in memory before the whole set is
 * written back. So the stored set must be loaded before merging; otherwise a reply against a
 * nonzero base is laid over nothing and the file keeps only the changed tables. load and merge
 * share this instance's lock.
 */
package com.alsania.show.rsparser;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.image.RequestHelper;
import com.alsania.ui.ShowSelfApp;
import com.galvavik.themeservice.api.resolver.ResourceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's resource tables (gifts, styles, message templates, constants …) and the PC suite's,
 * each kept in a file with its version. The server names the current version at
 * v2/resource/version and gives the tables of version N, as changed since a base version, at
 * v2/resource/N?version=base (base 0: all tables); a table in the reply replaces the stored one.
 */
public class DefaultResourceProvider implements ResourceProvider {

    /**
     * Receives readVersion's result: for {"statuscode":0,"data":{"version":12}} it gets 12.
     */
    public interface GetVersionCallBack {
        /** The server's version, or -1 when it could not be read. */
        void callBackVersion(int version);
    }

    /**
     * Called after each data reply is handled, whether or not merge applied it. It carries no sign
     * of success; comparing getVersion() with the requested version tells.
     */
    public interface GetDataCallBack {
        void callBackData();
    }

    /**
     * switchRsModeAsync calls callBackSuccess with an empty string and never callBackFail.
     */
    public interface GetModeCallBack {
        void callBackFail(String e);

        void callBackSuccess(String s);
    }

    /**
     * One set of tables: table name to rows, null until something was loaded.
     */
    public static class ResourceMap {
        /**
         * The version of the loaded or merged tables. It stays 0 until load finds a file or merge
         * accepts a reply.
         */
        private long version;
        private Map<String, List<Map<String, Object>>> dataLists;

        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }

        public Map<String, List<Map<String, Object>>> getDataLists() {
            return dataLists;
        }
    }

    private static DefaultResourceProvider instance;

    /**
     * The app set, served by getResources. pcresourceMap is loaded and merged the same way, but
     * only through the PC methods and its own file.
     */
    private final ResourceMap resourceMap = new ResourceMap();
    private final ResourceMap pcresourceMap = new ResourceMap();

    public static synchronized DefaultResourceProvider getInstance() {
        if (instance == null) {
            instance = new DefaultResourceProvider();
        }
        return instance;
    }

    public ResourceMap getResourceMap() {
        return resourceMap;
    }

    public ResourceMap getPcresourceMap() {
        return pcresourceMap;
    }

    @Override
    public List<Map<String, Object>> getResources(String name) {
        // Null both when nothing was ever loaded and when the table is absent, and the result does
        // not tell the two apart.
        Map<String, List<Map<String, Object>>> lists = resourceMap.getDataLists();
        return lists == null ? null : lists.get(name);
    }

    /**
     * query is {"res":table, "cons":{field:value, …}, "property":name}: the named field of the
     * first row of the table whose fields equal all the given values, or null.
     */
    public Object getResource(String query) {
        JSONObject json = JSON.parseObject(query);
        List<Map<String, Object>> rows = getResources(json.getString("res"));
        if (rows == null) {
            return null;
        }
        JSONObject cons = json.getJSONObject("cons");
        for (Map<String, Object> row : rows) {
            boolean match = true;
            // With no "cons", the first row of the table is taken.
            if (cons != null) {
                for (Map.Entry<String, Object> entry : cons.entrySet()) {
                    Object value = row.get(entry.getKey());
                    // Values are compared as strings, so a row's 5 matches a condition of "5" or
                    // 5. A row that lacks the field, or holds null in it, never matches.
                    if (value == null || !String.valueOf(value).equals(String.valueOf(entry.getValue()))) {
                        match = false;
                        break;
                    }
                }
            }
            // Rows are searched in list order, and the first full match wins even if later rows
            // match too.
            if (match) {
                return row.get(json.getString("property"));
            }
        }
        return null;
    }

    /** Reads the stored tables again and gives their version (0 when none are stored). */
    public int refreshAndgetVersion() {
        // When no file can be read, load changes nothing and the map's current version is
        // returned.
        load(resourceMap, "resources.json");
        return (int) resourceMap.getVersion();
    }

    public int refreshAndgetPCVersion() {
        load(pcresourceMap, "pcresources.json");
        return (int) pcresourceMap.getVersion();
    }

    public void getRsVersion(final GetVersionCallBack callBack) {
        RequestHelper.checkResourceVersion(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                // readVersion turns any failed or malformed reply into -1, so the callback always
                // gets an int and never the raw result.
                callBack.callBackVersion(readVersion(result));
            }
        });
    }

    public void getPCRsVersion(final GetVersionCallBack callBack) {
        RequestHelper.checkPcSuiteVersion(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                callBack.callBackVersion(readVersion(result));
            }
        });
    }

    /**
     * On success, version becomes the map's version whatever the reply holds; baseVersion is only
     * passed on to the request.
     */
    public void getRsData(final int version, int baseVersion, final GetDataCallBack callBack) {
        RequestHelper.loadResourceVersion(version, baseVersion, new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                merge(resourceMap, "resources.json", version, result);
                callBack.callBackData();
            }
        });
    }

    public void getPCRsData(final int version, int baseVersion, final GetDataCallBack callBack) {
        RequestHelper.loadPcSuiteResourceVersion(version, baseVersion, new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                // Same flow as getRsData, but into the PC suite set and its own file, so the two
                // sets never overwrite each other.
                merge(pcresourceMap, "pcresources.json", version, result);
                callBack.callBackData();
            }
        });
    }

    public void getRsVersionAsync(GetVersionCallBack callBack) {
        getRsVersion(callBack);
    }

    public void getRsDataAsync(int version, int baseVersion, GetDataCallBack callBack) {
        getRsData(version, baseVersion, callBack);
    }

    /**
     * mode 1 is the dark resource mode, 0 the light one. The tables are the same in both (the
     * theme is picked when a message is resolved), so there is nothing to reload here.
     */
    public void switchRsModeAsync(int mode, GetModeCallBack callBack) {
        callBack.callBackSuccess("");
    }

    private static int readVersion(Object result) {
        // Anything but an org.json JSONObject, null included, gives -1.
        if (result instanceof org.json.JSONObject) {
            org.json.JSONObject json = (org.json.JSONObject) result;
            org.json.JSONObject data = json.optJSONObject("data");
            // A missing statuscode reads as -1 and fails the check. {"statuscode":0,"data":{}}
            // also gives -1, because version is absent.
            if (json.optInt("statuscode", -1) == 0 && data != null && data.has("version")) {
                return data.optInt("version");
            }
        }
        return -1;
    }

    /**
     * A reply with statuscode 0 replaces the tables it holds; the map then has the given version
     * and is written to its file. Any other reply leaves the map as it was.
     */
    @SuppressWarnings("unchecked")
    private synchronized void merge(ResourceMap map, String fileName, int version, Object result) {
        if (!(result instanceof org.json.JSONObject)) {
            return;
        }
        org.json.JSONObject json = (org.json.JSONObject) result;
        org.json.JSONObject data = json.optJSONObject("data");
        if (json.optInt("statuscode", -1) != 0 || data == null) {
            return;
        }
        // A fresh map seeded with the current tables, so tables absent from the reply are kept and
        // those in it replace the old ones. With {gift, style} at version 10 and a reply for
        // version 12 holding only gift, the result is the new gift, the old style and version 12.
        Map<String, List<Map<String, Object>>> lists = new HashMap<String, List<Map<String, Object>>>();
        if (map.dataLists != null) {
            lists.putAll(map.dataLists);
        }
        JSONObject tables = JSON.parseObject(data.toString());
        Iterator<String> names = tables.keySet().iterator();
        while (names.hasNext()) {
            String name = names.next();
            Object rows = tables.get(name);
            // Entries that are not arrays are skipped, so they neither replace nor remove a stored
            // table.
            if (rows instanceof List) {
                lists.put(name, (List<Map<String, Object>>) rows);
            }
        }
        map.dataLists = lists;
        map.version = version;
        // The file always gets the whole merged set, not just the reply, so load reads back the
        // same tables.
        JSONObject stored = new JSONObject();
        stored.put("version", version);
        stored.put("dataLists", lists);
        write(fileName, JSON.toJSONString(stored));
    }

    @SuppressWarnings("unchecked")
    private synchronized void load(ResourceMap map, String fileName) {
        String text = read(fileName);
        if (text == null) {
            return;
        }
        try {
            JSONObject stored = JSON.parseObject(text);
            map.version = stored.getLongValue("version");
            JSONObject lists = stored.getJSONObject("dataLists");
            if (lists != null) {
                Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();
                for (String name : lists.keySet()) {
                    Object rows = lists.get(name);
                    if (rows instanceof List) {
                        result.put(name, (List<Map<String, Object>>) rows);
                    }
                }
                map.dataLists = result;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static File file(String fileName) {
        Context context = ShowSelfApp.getAppContext();
        return new File(context.getFilesDir(), fileName);
    }

    private static String read(String fileName) {
        File f = file(fileName);
        if (!f.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            // The buffer is sized from the file length at open time. The loop reads until the
            // buffer is full or the stream ends, and only the bytes actually read are decoded as
            // UTF-8.
            byte[] bytes = new byte[(int) f.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void write(String fileName, String text) {
        OutputStream out = null;
        try {
            // FileOutputStream without append truncates the file, so each write replaces the
            // previous contents whole.
            out = new FileOutputStream(file(fileName));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
