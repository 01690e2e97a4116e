/*
 * Parses the reply to a comment post into a HashMap that DynamicSpaceApi forwards and the
 * presenter reads. The literal reply fail sets connect to 1 and nothing else. Otherwise connect is
 * 0, and the status code and message are stored under the ApiPaths keys. A status of 0 also adds
 * the parsed DynamicComment under dynamicCommentInfo.
 */
package com.alsania.dynamicspace.parser;

import com.alsania.domain.DynamicComment;
import com.alsania.dynamicspace.model.ReplyUser;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析发布评论请求返回的评论
 *
 */

public class CommentListParser extends ResponseParser {

    public CommentListParser() {
        super(2);
    }

    public static HashMap<Object, Object> parseCommentList(String response) {
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        if (response.equals("fail")) {
            hashMap.put("connect", 1);
        } else {
            hashMap.put("connect", 0);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject statusObject = jsonObject.getJSONObject(ResponseParser.STATUS_KEY);

                if (statusObject == null) return null;
                //头条评论网络请求的状态码是statuscode，不是statusCode。。。
                int statusCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                hashMap.put(ApiPaths.statusCodeKey, statusCode);
                hashMap.put(ApiPaths.messageKey, message);

                if (statusCode == 0) {
                    jsonObject = jsonObject.getJSONObject(ResponseParser.DATA_KEY);

                    // With an absent or empty "entities" array, no comment
                    // is added.
                    JSONArray dataArray = jsonObject.optJSONArray("entities");
                    if (dataArray != null && !dataArray.isNull(0))
                        for (int i = 0; i < dataArray.length(); i++) {
                            DynamicComment dynamicComment = new DynamicComment();
                            JSONObject dataObject = dataArray.optJSONObject(i);

                            // optInt, optLong and optString return defaults for missing fields
                            // instead of throwing, so a sparse entity still yields a comment, and
                            // numeric fields default to 0.
                            dynamicComment.setCommentId(dataObject.optInt("commentId"));
                            dynamicComment.setText(dataObject.optString("ctext"));
                            dynamicComment.setDateline(dataObject.optLong("dateline"));

                            ReplyUser commenter = new ReplyUser();
                            commenter.setRoomId(dataObject.optInt("croomId"));
                            commenter.setName(dataObject.optString("cnickname"));
                            commenter.setHeadUrl(dataObject.optString("cavatar"));
                            commenter.setId(dataObject.optInt("cuid"));

                            dynamicComment.setCommenter(commenter);

                            // A replyTo user is attached to every parsed comment. The presenter's
                            // comment type decides whether the rebuilt comment keeps it.
                            ReplyUser replyTo = new ReplyUser();
                            replyTo.setId(dataObject.optInt("replyUid"));
                            replyTo.setName(dataObject.optString("replyNickname"));
                            replyTo.setRoomId(dataObject.optInt("replyRoomId"));
                            dynamicComment.setReplyTo(replyTo);

                            hashMap.put("dynamicCommentInfo", dynamicComment);
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        // mResponse is the raw reply held by the base parser. A null reply gives a null map, which
        // DynamicSpaceApi.postComment does not pass on.
        return (mResponse != null) ? parseCommentList(mResponse) : null;
    }
}
