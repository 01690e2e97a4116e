/*
 * Parses one grab-center-spot message into an object whose fields are set only inside
 * parseFromJson, since the class has no setters.
 */
package com.alsania.domain;

import org.json.JSONObject;

/**
 * 抢C位消息：type 1 显示抢C位按钮，2 隐藏按钮，3 滑出C位横幅 (送礼人头像、主播头像、礼物图标、数量和倒计时)。
 */
public class RobCenterInfo {
    private int type;
    private String avatarUrl;
    private String closeImageUrl;
    private String iconUrl;
    private int count;
    private int countdownSeconds;

    /**
     * Null input gives null; missing fields stay 0 or "".
     */
    public static RobCenterInfo parseFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        RobCenterInfo info = new RobCenterInfo();
        // optInt gives 0 for a missing or non-numeric type, which is outside the types 1 to 3.
        info.type = json.optInt("type");
        info.avatarUrl = json.optString("avatar");
        // closeImageUrl comes from the "anchorAvatar" key, the anchor's avatar in the slide-in
        // banner.
        info.closeImageUrl = json.optString("anchorAvatar");
        info.iconUrl = json.optString("giftIcon");
        info.count = json.optInt("giftNum");
        // Countdown is in seconds; an absent key gives 0.
        info.countdownSeconds = json.optInt("countdown");
        return info;
    }

    public int getType() {
        return type;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCloseImageUrl() {
        return closeImageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getCount() {
        return count;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }
}
