/*
 * Turns a JSON response into DynamicPost records, each holding one post with its author, media,
 * counts, praise entries and comments. parseList reads the array named by the caller and fills a
 * post from each element through its setters. It then builds PraiseEntry objects from praiseList
 * and DynamicComment objects, each with two ReplyUser records, from commentList. Posts come back
 * in array order, and an element whose parsing throws JSONException is left out while the rest are
 * still read. visible, pinned and locked are not read from JSON, so they stay false unless set.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.dynamicspace.model.ReplyUser;

public class DynamicPost implements Serializable {
    private int rid; // 动态 id
    private int uid; // 发表人UID
    private int roomId;
    private int liveStatus;
    private int relationStatus; // 关注粉丝状态
    private String avatar; // 发表人头像
    private String nickname; // 发表人名称
    private String gradeImage;//等级
    private String thumbUrl; // 缩略图
    private String ridUrl; // 动态资源地址
    private String note; // 内容
    private int width;
    private int height;
    private long dateline; // 发表时间
    private String datelineStr; // 发表时间文字
    private String locationCN; // 地址
    private int praiseNum; // 点赞数量
    private int commentNum; // 评论量
    /**
     * Holds the isPraised value as an int, exactly as received, with no conversion to boolean.
     */
    private int praised;//用户是否赞过本条动态
    /**
     * Stays null when a parsed post has no praiseList array, unlike commentList.
     */
    private ArrayList<PraiseEntry> praiseList; // 点赞列表
    /**
     * parseList always sets this, and sets it to an empty list when the post has no commentList
     * array.
     */
    private ArrayList<DynamicComment> commentList; //评论列表
    private boolean visible; // 是否仅自己可见
    private boolean pinned; // 是否已置顶true
    private boolean locked; // 是否已锁定true

    /**
     * The caller passes the key of the post array, so one method serves any response that lists
     * posts under some name. The result is an empty list, never null, when the response is null or
     * the key holds no array.
     */
    public static ArrayList<DynamicPost> parseList(JSONObject response, String listName) {
        ArrayList<DynamicPost> dynamicPosts = new ArrayList<DynamicPost>();
        if (response != null) {
            // optJSONArray yields null both for a missing key and for a non-array value, and
            // either case ends with the empty list.
            JSONArray postArray = response.optJSONArray(listName);
            if (postArray != null) {
                for (int i = 0; i < postArray.length(); i++) {
                    // The try sits inside the loop so that a failure ends only the current post,
                    // and posts before and after it are kept.
                    try {
                        DynamicPost dynamicPost = new DynamicPost();
                        // getJSONObject throws JSONException when element i is not an object,
                        // which skips this post.
                        JSONObject object = postArray.getJSONObject(i);
                        // Missing numeric keys read as 0 and missing string keys as an empty
                        // string, so a post is filled even from a sparse element.
                        dynamicPost.setUid(object.optInt("uid"));
                        dynamicPost.setRoomId(object.optInt("roomId"));
                        dynamicPost.setDateline(object.optLong("dateline"));
                        dynamicPost.setDatelineStr(object.optString("datelineStr"));
                        dynamicPost.setGradeImage(object.optString("gradeImage"));
                        dynamicPost.setCommentNum(object.optInt("commentNum"));
                        dynamicPost.setLiveStatus(object.optInt("liveStatus"));
                        dynamicPost.setLocationCN(object.optString("locationCN"));
                        dynamicPost.setNickname(object.optString("nickname"));
                        dynamicPost.setNote(object.optString("note"));
                        dynamicPost.setPraiseNum(object.optInt("praiseNum"));
                        dynamicPost.setRelationStatus(object.optInt("relationStatus"));
                        dynamicPost.setRid(object.optInt("rid"));
                        dynamicPost.setRidUrl(object.optString("ridUrl"));
                        dynamicPost.setThumbUrl(object.optString("thumbUrl"));
                        dynamicPost.setWidth(object.optInt("width"));
                        dynamicPost.setHeight(object.optInt("height"));
                        dynamicPost.setAvatar(object.optString("avatar"));
                        // The JSON key is isPraised while the setter is setPraised.
                        dynamicPost.setPraised(object.optInt("isPraised"));

                        // praiseList is assigned only inside this branch, so a post without the
                        // array keeps a null list.
                        JSONArray praiseArray = object.optJSONArray("praiseList");//点赞列表
                        if (praiseArray != null) {
                            ArrayList<PraiseEntry> praiseList = new ArrayList<PraiseEntry>();
                            for (int index = 0; index < praiseArray.length(); index++) {
                                JSONObject praiseInfo = praiseArray.optJSONObject(index);
                                PraiseEntry praiseEntry = new PraiseEntry();
                                // Praise keys carry a p prefix: puid, pavatar and proomId.
                                praiseEntry.setUid(praiseInfo.optInt("puid"));
                                praiseEntry.setAvatar(praiseInfo.optString("pavatar"));
                                praiseEntry.setRoomId(praiseInfo.optInt("proomId"));
                                praiseList.add(praiseEntry);
                            }
                            dynamicPost.setPraiseList(praiseList);
                        }
                        JSONArray commentArray = object.optJSONArray("commentList");//评论列表
                        // The list is created before the null check so the post always gets one;
                        // e.g. a post element without commentList gives getCommentList().size() ==
                        // 0.
                        ArrayList<DynamicComment> commentList = new ArrayList<>();
                        if (commentArray != null) {
                            for (int j = 0; j < commentArray.length(); j++) {
                                JSONObject commentInfo = commentArray.optJSONObject(j);
                                DynamicComment commentEntry = new DynamicComment();
                                commentEntry.setCommentId(commentInfo.optInt("commentId"));
                                // Comment text is read from the ctext key, and the commenter below
                                // from c-prefixed keys.
                                commentEntry.setText(commentInfo.optString("ctext"));
                                commentEntry.setDateline(commentInfo.optLong("dateline"));

                                ReplyUser commoner = new ReplyUser();
                                commoner.setHeadUrl(commentInfo.optString("cavatar"));
                                commoner.setName(commentInfo.optString("cnickname"));
                                commoner.setId(commentInfo.optInt("cuid"));
                                commoner.setRoomId(commentInfo.optInt("croomId"));
                                commentEntry.setCommenter(commoner);

                                // Only name, id and room number are read for the replied-to user,
                                // so its head URL stays unset.
                                ReplyUser replyer = new ReplyUser();
                                replyer.setName(commentInfo.optString("replyNickname"));
                                replyer.setId(commentInfo.optInt("replyUid"));
                                replyer.setRoomId(commentInfo.optInt("replyRoomId"));
                                commentEntry.setReplyTo(replyer);

                                commentList.add(commentEntry);
                            }
                        }

                        dynamicPost.setCommentList(commentList);

                        // A post is added only after its praise and comment lists are built, so a
                        // partly parsed post never reaches the result.
                        dynamicPosts.add(dynamicPost);
                    } catch (JSONException e) {
                        // The exception is printed and the loop moves on to element i + 1.
                        e.printStackTrace();
                    }
                }
            }
        }
        return dynamicPosts;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setPraiseList(ArrayList<PraiseEntry> praiseList) {
        this.praiseList = praiseList;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getWidth() {
        return width;
    }

    public void setCommentList(ArrayList<DynamicComment> commentList) {
        this.commentList = commentList;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setGradeImage(String gradeImage) {
        this.gradeImage = gradeImage;
    }

    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    public int getRelationStatus() {
        return relationStatus;
    }

    public void setRidUrl(String ridUrl) {
        this.ridUrl = ridUrl;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLocationCN(String locationCN) {
        this.locationCN = locationCN;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setDatelineStr(String datelineStr) {
        this.datelineStr = datelineStr;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGradeImage() {
        return gradeImage;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getRid() {
        return rid;
    }

    public String getRidUrl() {
        return ridUrl;
    }

    public long getDateline() {
        return dateline;
    }

    public String getNote() {
        return note;
    }

    public String getLocationCN() {
        return locationCN;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public ArrayList<PraiseEntry> getPraiseList() {
        return praiseList;
    }

    public ArrayList<DynamicComment> getCommentList() {
        return commentList;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getDatelineStr() {
        return datelineStr;
    }


    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getAvatar() {
        return avatar;
    }
}
