/*
 * Collects what one HttpRequest sends: a key/value map for the JSON body or form parts, a list of
 * file uploads, and an optional raw JSON body that buildJsonBody starts from.
 */
package com.alsania.http;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class RequestParams {
    /**
     * A non-static inner class, so each entry holds a reference to its RequestParams.
     */
    public class FileEntry{
        public String fieldName;
        public String fileName;
        public  String filePath;
        public String mimeType;
    }

    /**
     * Every put overload writes into this single map, so a later put with the same key replaces
     * the earlier value. Null values are stored, but the body builders skip them.
     */
    private HashMap<String, Object> params;
    private LinkedList<FileEntry> fileParams;
    private String jsonBody;

    public RequestParams() {
        super();
        params = new HashMap<String, Object>();
        fileParams = new LinkedList<FileEntry>();
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setJsonBody(String jsonBody){
        this.jsonBody = jsonBody;
    }

    public void put(String key, double value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, value);
    }

    public void put(String key, long value) {
        params.put(key, value);
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void addFile(String fieldName, String fileName, String filePath, String mimeType){
        FileEntry fileEntry = new FileEntry();
        fileEntry.fieldName = fieldName;
        fileEntry.fileName = fileName;
        fileEntry.filePath = filePath;
        fileEntry.mimeType = mimeType;

        fileParams.add(fileEntry);
    }

    // 根据JSONArray 参数
    public void put(String key, JSONArray value) {
        params.put(key, value);
    }

    public void put(String key, boolean value) {
        params.put(key, value);
    }

    public String getJsonBody() {
        return jsonBody;
    }

    /**
     * Returns the live list, not a copy, in the order files were added.
     */
    public List<FileEntry> getFileParams() {
        return fileParams;
    }
}
