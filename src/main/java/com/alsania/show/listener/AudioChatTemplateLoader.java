/*
 * Loads the chat phrase list for the current audio room from the server and tells a ChatListener
 * when the list has been refreshed. loadTemplates sends a signed GET request with the room ID, and
 * the reply handler fills chatTemplates and calls onRefresh. The request field holds the callback
 * of the latest load, so older replies, and any reply after release, are dropped.
 */
package com.alsania.show.listener;

import android.content.Context;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioChatTemplateLoader implements GlobalMsgObserver {

    public ArrayList<String> chatTemplates = new ArrayList<>();
    public ArrayList<ArrayList<String>> templateGroups = new ArrayList<>();

    private AudioShowActivity activity;
    private ChatListener listener;

    private OnRequestFinishListener request;

    /**
     * The context must be an AudioShowActivity or the cast throws; register() runs before activity
     * and listener are set.
     */
    public AudioChatTemplateLoader(Context context, ChatListener listener) {
        register();
        activity = (AudioShowActivity) context;
        this.listener = listener;
    }

    public void loadTemplates() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomId", activity.getRoomId());
        String url = ServerApi.getInstance().buildSignedUrl("v2/users/chat/template", params);
        RequestParams p = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        HttpRequest httpRequest = new HttpRequest(url, p, parser, activity);
        httpRequest.get(request = new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                // Ignores the reply if a newer load replaced this callback or release cleared it.
                if (AudioChatTemplateLoader.this.request != this) return;

                // A non-JSON response leaves the lists unchanged and skips onRefresh.
                if (!(response instanceof JSONObject)) return;

                // Both lists are emptied before parsing, so a nonzero statuscode or missing data
                // still ends with empty lists and an onRefresh call.
                chatTemplates.clear();
                templateGroups.clear();

                JSONObject json = (JSONObject) response;
                if (json.optInt("statuscode") == 0) {
                    JSONObject d = json.optJSONObject("data");
                    if (d != null) {
                        JSONArray e = d.optJSONArray("entities");
                        if (e != null && e.length() > 0) {
                            // Only the first entity's chatTemplate array is read, and each element
                            // is added as a string.
                            JSONObject indexData = e.optJSONObject(0);
                            if (indexData != null) {
                                JSONArray chatTemplate = indexData.optJSONArray("chatTemplate");
                                if (chatTemplate != null) {
                                    for (int i = 0; i < chatTemplate.length(); i++) {
                                        chatTemplates.add(chatTemplate.optString(i));
                                    }
                                }
                            }
                        }
                    }
                }

                listener.onRefresh();
            }
        });
    }

    @Override
    public void clear() {
        // Clearing reloads the list from the server rather than just emptying it.
        loadTemplates();
    }

    @Override
    public void release() {
        request = null;
    }
}
