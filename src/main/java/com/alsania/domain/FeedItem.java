/*
 * Holds one feed entry, parsed from JSON by fromJson, which fills fields through setters.
 * formatDuration turns a count of seconds into display text at parse time, so only that text is
 * kept. equals and hashCode use the same six fields (category, dateline, imageUrl, mid, note,
 * url), so items that differ only in uid, counts, tags or nickname compare equal. formatDuration
 * writes through a static builder and formatter that are shared by every caller.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem implements Serializable {
    private long dateline;
    /**
     * Both statics are replaced with new instances on every formatDuration call and are not read
     * anywhere else here.
     */
    private static Formatter formatter = null;
    private static StringBuilder builder = null;
    /**
     * Stores the formatted text such as "05:30"; the raw seconds are not stored.
     */
    private String durationText;

    private int category;
    private String imageUrl;
    private int mid;
    private String url; // 点击跳转的url
    private String note; // 文字说明
    private int uid;
    private String avatar;
    private int gender;
    private String nickname;
    private int praiseNum;
    private String tags;
    private int commentNum;
    private int actionId;

    /**
     * 将JSON数据转换成FeedItem实例对象
     */
    public static FeedItem fromJson(String jsonData) {
        // Null input returns null. Malformed JSON also ends in null, because feed is created only
        // after the JSONObject constructor succeeds.
        if (jsonData == null) {
            return null;
        }
        JSONObject jsonObject;
        FeedItem feed = null;
        try {
            jsonObject = new JSONObject(jsonData);
            feed = new FeedItem();
            feed.setCategory(jsonObject.optInt("category"));
            feed.setMid(jsonObject.optInt("mid"));
            feed.setNote(jsonObject.optString("note"));
            // "imageurl" wins over "image_url". If both keys are absent or null, imageUrl stays
            // null, unlike the optString fields, which become "".
            if (!jsonObject.isNull("imageurl")) {
                feed.setImageUrl(jsonObject.optString("imageurl"));
            } else if (!jsonObject.isNull("image_url")) {
                feed.setImageUrl(jsonObject.optString("image_url"));
            }
            feed.setDateline(jsonObject.optLong("dateline"));
            feed.setUrl(jsonObject.optString("url"));
            feed.setTags(jsonObject.optString("tags"));
            // A missing "duration" gives 0, which formats as "00:00".
            feed.setDurationText(formatDuration(jsonObject.optInt("duration")));
            feed.setPraiseNum(jsonObject.optInt("praisenum"));
            feed.setCommentNum(jsonObject.optInt("commentnum"));
            feed.setUid(jsonObject.optInt("uid"));
            feed.setAvatar(jsonObject.optString("avatar"));
            feed.setGender(jsonObject.optInt("gender"));
            feed.setNickname(jsonObject.optString("nickname"));
            feed.setActionId(jsonObject.optInt("actionid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return feed;
    }

    /**
     * 将秒数转换为时间格式
     *
     * @param duration 秒
     * @return 时间字符串，如1:00:00或05:30
     */
    public static String formatDuration(int duration) {
        // Fresh objects on each call mean the text from earlier calls never leaks in; setLength(0)
        // then just starts the builder empty.
        builder = new StringBuilder();
        formatter = new Formatter(builder, Locale.getDefault());
        // Example: 3725 gives seconds 5, minutes 2, hours 1, so "1:02:05"; 330 gives hours 0, so
        // "05:30". Hours are not wrapped, so 90000 gives "25:00:00".
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        int hours = duration / 3600;
        builder.setLength(0);
        Object[] timeArgs = { hours, minutes, seconds };
        // Hours are shown without padding, while minutes and seconds are always two digits;
        // Formatter.toString returns the builder's contents.
        return hours > 0 ? formatter.format("%d:%02d:%02d", timeArgs)
                .toString() : formatter.format("%02d:%02d", minutes, seconds)
                .toString();
    }

    /**
     * @param dateline the dateline to set
     */
    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * @param avatar the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @param gender the gender to set
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * @param nickname the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @param praiseNum the praiseNum to set
     */
    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * @param commentNum the commentNum to set
     */
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * @param durationText the durationText to set
     */
    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    /**
     * @param actionId the actionId to set
     */
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @param mid the mid to set
     */
    public void setMid(int mid) {
        this.mid = mid;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }

        FeedItem other = (FeedItem) o;

        if (category != other.category) {
            return false;
        }

        if (dateline != other.dateline) {
            return false;
        }

        if (imageUrl == null) {
            if (other.imageUrl != null) {
                return false;
            }
        } else if (!imageUrl.equals(other.imageUrl)) {
            return false;
        }

        if (mid != other.mid) {
            return false;
        }

        if (note == null) {
            if (other.note != null) {
                return false;
            }
        } else if (!note.equals(other.note)) {
            return false;
        }

        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!url.equals(other.url)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal items always hash alike.
        final int prime = 31;

        int result = 1;

        result = prime * result + category;
        // Folds the 64-bit dateline into an int by XORing its high and low halves, the same result
        // as Long.hashCode.
        result = prime * result + (int) (dateline ^ (dateline >>> 32));
        result = prime * result + (imageUrl == null ? 0 : imageUrl.hashCode());
        result = prime * result + mid;
        result = prime * result + (note == null ? 0 : note.hashCode());
        result = prime * result + (url == null ? 0 : url.hashCode());

        return result;
    }

}
