/*
 * Sends the delete, comment and praise requests for the dynamic space and hands each parsed reply
 * back through a ResultCallback. Each method builds a URL with ServerApi, pairs the request with
 * the matching parser, and casts the parser output to a HashMap before passing it on. Delete
 * forwards the map whatever it holds. Posting forwards it only when it is non-null. Praising
 * unwraps just the PraiseEntry on success.
 */
package com.alsania.dynamicspace.mvp.model;

import com.alsania.domain.PraiseEntry;
import com.alsania.dynamicspace.callback.ResultCallback;
import com.alsania.dynamicspace.parser.CommentListParser;
import com.alsania.dynamicspace.parser.DeleteResultParser;
import com.alsania.dynamicspace.parser.PraiseParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.ui.ShowSelfApp;

import java.util.HashMap;

/**
 * 与动态空间有关的网络请求
 */

public class DynamicSpaceApi {

    /*删除动态*/
    public void deleteComment(int commentId, final ResultCallback callback){
        RequestParams params = new RequestParams();
        // The id is appended to the path, so commentId 7 yields the relative path
        // dynspacemsg/delete/7 before buildUrl completes it.
        String url = ServerApi.getInstance().buildUrl(String.format("dynspacemsg/delete/%s", commentId + ""));
        DeleteResultParser deleteResultParser = new DeleteResultParser();
        HttpRequest httpRequest = new HttpRequest(url, params, deleteResultParser, ShowSelfApp.getAppContext());

        httpRequest.sendPost(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object result) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) result;
                callback.onResult(hashMap);
            }
        });
    }

    /*发布评论*/
    public void postComment(int ridType, String comment, int commentId, int praiseId, final ResultCallback callback){
        RequestParams params = new RequestParams();

        params.put("rid", ridType);
        params.put("comment", comment);
        // A commentId of 0 leaves the field out of the request entirely, while praiseId is sent
        // under the roomId key.
        if (commentId != 0) params.put("commentId", commentId);
        params.put("roomId", praiseId);

        String url = ServerApi.getInstance().buildUrl(String.format("dynspacemsg/commentphote"));
        ResponseParser parser = new CommentListParser();
        HttpRequest request = new HttpRequest(url, params, parser, ShowSelfApp.getAppContext());
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object o) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) o;
                if (null != hashMap)
                callback.onResult(hashMap);
            }
        });
    }

    /*点赞动态*/
    public void praiseDynamic(int id, final ResultCallback callback){
        RequestParams params = new RequestParams();
        params.put("objectId", id);
        // The id goes both into the path and into the objectId parameter, so id 42 gives
        // dynspacemsg/42/praisephote.
        String url = ServerApi.getInstance().buildUrl(String.format("dynspacemsg/%s/praisephote", id+""));
        ResponseParser parser = new PraiseParser();
        HttpRequest request = new HttpRequest(url, params, parser, ShowSelfApp.getAppContext());
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object o) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) o;
                // The callback fires only when the status equals ApiPaths.lastStatus. It may then
                // receive null if the reply held no praise entry, and the presenter ignores that
                // case.
                if (hashMap != null && (int)hashMap.get(ApiPaths.statusCodeKey) == ApiPaths.lastStatus) {
                    PraiseEntry entry = hashMap.get("dynamicPraiseInfo") != null?
                            (PraiseEntry)hashMap.get("dynamicPraiseInfo") : null;
                    callback.onResult(entry);
                }
            }
        });
    }
}
