/*
 * Fetches chat templates for a conversation with the user toUid and reports each refresh to a
 * ChatListener. The reply's first entity supplies two parts. A top array of objects becomes
 * ChatItem entries. A privateMsgTemplate object, whose keys each name a list of strings, becomes
 * TemplateGroup entries. The request field ties each reply to the most recent load, and cancel
 * clears it so a pending reply is ignored.
 */
package com.alsania.show.listener;

import android.content.Context;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.show.event.ChatItem;
import com.alsania.show.event.TemplateGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTemplateLoader {

    public ArrayList<ChatItem> topTemplates = new ArrayList<>();
    public ArrayList<TemplateGroup> privateTemplates = new ArrayList<>();

    private ChatListener callback;
    private Context context;
    private int toUid;

    private OnRequestFinishListener request;

    public ChatTemplateLoader(Context context, int toUid, ChatListener callback) {
        this.context = context;
        this.toUid = toUid;
        this.callback = callback;
    }

    public void loadTemplates() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("toUid", toUid);
        String url = ServerApi.getInstance().buildSignedUrl("v2/users/chat/template", params);
        RequestParams p = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        HttpRequest httpRequest = new HttpRequest(url, p, parser, context);
        httpRequest.get(request = new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                // Drops replies from superseded loads and any reply that arrives after cancel.
                if (ChatTemplateLoader.this.request != this) return;

                // If the response is not a JSONObject, the lists keep their previous contents and
                // no callback is made.
                if (!(response instanceof JSONObject)) return;

                // Cleared before parsing, so an error statuscode leaves both lists empty but still
                // triggers onRefresh.
                topTemplates.clear();
                privateTemplates.clear();

                JSONObject json = (JSONObject) response;
                if (json.optInt("statuscode") == 0) {
                    JSONObject d = json.optJSONObject("data");
                    if (d != null) {
                        JSONArray e = d.optJSONArray("entities");
                        if (e != null && e.length() > 0) {
                            JSONObject indexData = e.optJSONObject(0);
                            if (indexData != null) {
                                JSONArray top = indexData.optJSONArray("top");
                                if (top != null) {
                                    for (int i = 0; i < top.length(); i++) {
                                        JSONObject item = top.optJSONObject(i);
                                        if (item != null) {
                                            // optString yields an empty string for a missing chat
                                            // or url key, so an entry is still added; items that
                                            // are not objects are skipped.
                                            topTemplates.add(new ChatItem(item.optString("chat"), item.optString("url")));
                                        }
                                    }
                                }

                                JSONObject privateMsgTemplate = indexData.optJSONObject("privateMsgTemplate");
                                if (privateMsgTemplate != null) {
                                    // Groups follow the order the keys iterator yields, and a key
                                    // whose value is not an array is skipped. For example
                                    // {"greet":["hi","hello"]} adds one group named greet holding
                                    // two strings.
                                    Iterator<String> ite = privateMsgTemplate.keys();
                                    while (ite.hasNext()) {
                                        String key = ite.next();
                                        JSONArray array = privateMsgTemplate.optJSONArray(key);
                                        if (array != null) {
                                            ArrayList<String> subs = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                String item = array.optString(i);
                                                subs.add(item);
                                            }
                                            privateTemplates.add(new TemplateGroup(key, subs));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs for every JSON reply that got past the checks above, even when nothing was
                // parsed.
                callback.onRefresh();
            }
        });
    }

    public void cancel() {
        request = null;
    }
}
