/*
 * Builds a share action record from a JSON object string, copying seventeen keys into string
 * fields that each have a getter and setter. fromJson is the only place in the class that reads
 * JSON. Every field is a String, so counts such as praise_num stay text, and a key that is absent
 * or JSON null leaves its field null rather than empty.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only strings and has no equality or validation of its own; fields not set by fromJson or a
 * setter are null.
 */
public class ShareAction {
    /**
     * actionType and actionSubType are free text; nothing here restricts them to known values.
     */
    private String actionType;
    private String actionSubType;
    private String content;
    private String firstButton;
    private String fuid;
    private String avatar;
    private String nickname;
    private String actId;
    private String actTitle;
    private String actRule;
    private String actStatus;
    private String pid;
    private String bigUrl;
    /**
     * praiseNum and commentNum hold the counts as read, with no numeric parsing, so callers
     * convert them.
     */
    private String praiseNum;
    private String commentNum;
    /**
     * isPrise keeps the is_prise value as text, unchanged.
     */
    private String isPrise;
    private String gender;

    /**
     * Returns null only for null input; text that is not valid JSON is printed as an error and
     * still yields a ShareAction with every field null.
     */
    public static ShareAction fromJson(String json) {
        ShareAction friendShareAction = null;
        if (json != null) {
            friendShareAction = new ShareAction();
            try {
                JSONObject obj = new JSONObject(json);
                // isNull is true for both a missing key and an explicit JSON null, so getString is
                // reached only for present values and the field otherwise keeps null.
                if (!obj.isNull("action_type")) {
                    friendShareAction.setActionType(obj.getString("action_type"));
                }
                if (!obj.isNull("action_sub_type")) {
                    friendShareAction.setActionSubType(obj.getString("action_sub_type"));
                }
                if (!obj.isNull("content")) {
                    friendShareAction.setContent(obj.getString("content"));
                }
                if (!obj.isNull("first_button")) {
                    friendShareAction.setFirstButton(obj.getString("first_button"));
                }
                // For input {"fuid":"12","nickname":null}, fuid becomes "12" while nickname stays
                // null, as do the other fifteen fields.
                if (!obj.isNull("fuid")) {
                    friendShareAction.setFuid(obj.getString("fuid"));
                }
                if (!obj.isNull("avatar")) {
                    friendShareAction.setAvatar(obj.getString("avatar"));
                }
                if (!obj.isNull("nickname")) {
                    friendShareAction.setNickname(obj.getString("nickname"));
                }
                if (!obj.isNull("act_id")) {
                    friendShareAction.setActId(obj.getString("act_id"));
                }
                if (!obj.isNull("act_title")) {
                    friendShareAction.setActTitle(obj.getString("act_title"));
                }
                if (!obj.isNull("act_rule")) {
                    friendShareAction.setActRule(obj.getString("act_rule"));
                }
                if (!obj.isNull("act_status")) {
                    friendShareAction.setActStatus(obj.getString("act_status"));
                }
                if (!obj.isNull("pid")) {
                    friendShareAction.setPid(obj.getString("pid"));
                }
                // The JSON key is bigurl in lower case, stored as bigUrl.
                if (!obj.isNull("bigurl")) {
                    friendShareAction.setBigUrl(obj.getString("bigurl"));
                }
                if (!obj.isNull("praise_num")) {
                    friendShareAction.setPraiseNum(obj.getString("praise_num"));
                }
                if (!obj.isNull("comment_num")) {
                    friendShareAction.setCommentNum(obj.getString("comment_num"));
                }
                if (!obj.isNull("is_prise")) {
                    friendShareAction.setIsPrise(obj.getString("is_prise"));
                }
                if (!obj.isNull("gender")) {
                    friendShareAction.setGender(obj.getString("gender"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The result may be partly filled; callers that need a field must test it for null.
        return friendShareAction;
    }


    public String getActionType() {
        return actionType;
    }

    public String getActionSubType() {
        return actionSubType;
    }


    public void setActionType(String actionType) {
        this.actionType = actionType;
    }


    public String getContent() {
        return content;
    }


    public void setActionSubType(String actionSubType) {
        this.actionSubType = actionSubType;
    }


    public String getFirstButton() {
        return firstButton;
    }


    public void setContent(String content) {
        this.content = content;
    }


    public String getFuid() {
        return fuid;
    }


    public void setFirstButton(String firstButton) {
        this.firstButton = firstButton;
    }


    public String getAvatar() {
        return avatar;
    }


    public void setFuid(String fuid) {
        this.fuid = fuid;
    }


    public String getNickname() {
        return nickname;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public String getActId() {
        return actId;
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public String getActTitle() {
        return actTitle;
    }


    public void setActId(String actId) {
        this.actId = actId;
    }


    public String getActRule() {
        return actRule;
    }


    public void setActTitle(String actTitle) {
        this.actTitle = actTitle;
    }


    public String getActStatus() {
        return actStatus;
    }


    public void setActRule(String actRule) {
        this.actRule = actRule;
    }


    public String getPid() {
        return pid;
    }

    public void setActStatus(String actStatus) {
        this.actStatus = actStatus;
    }


    public String getBigUrl() {
        return bigUrl;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }


    public String getCommentNum() {
        return commentNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }


    public String getIsPrise() {
        return isPrise;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }


    public String getGender() {
        return gender;
    }

    public void setIsPrise(String isPrise) {
        this.isPrise = isPrise;
    }

    /**
     * Setters store the given value as is, null included, with no trimming or checks.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

}
