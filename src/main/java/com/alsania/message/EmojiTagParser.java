/*
 * Reads the stored input-emoji JSON and copies its emoji_list entries into one EmojiTagBean, using
 * the span builder to resolve a local path for each emoji code. A null bean, empty preferences, or
 * a missing data object or list each leave the bean unchanged; malformed JSON is logged and stops
 * the parse.
 */
package com.alsania.message;

import android.text.TextUtils;

import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.emoji.EmojiResources;
import com.alsania.show.emoji.EmojiSpanBuilder;
import com.alsania.utils.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiTagParser {

    public static void parseEmojiTags(EmojiSpanBuilder spans, EmojiTagBean bean) {
        if (bean == null) {
            return;
        }
        String bemoji = PrefsHelper.getInputEmojiJson();
        if (TextUtils.isEmpty(bemoji)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(bemoji);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONArray emoji_list = data.optJSONArray("emoji_list");
            if (emoji_list == null) {
                return;
            }
            // The same bean is written for every entry, so after the loop it holds the fields of
            // the last non-null entry.
            for (int i = 0; i < emoji_list.length(); i++) {
                JSONObject tag = emoji_list.optJSONObject(i);
                if (tag != null) {
                    bean.setName(tag.optString("name"));
                    bean.setCategory(tag.optInt("category"));
                    bean.setUrl(tag.optString("url"));
                    // These fields may be strings holding ints. A missing or non-numeric value
                    // falls back to 0.
                    bean.setWand(tag.optInt("wand"));
                    bean.setVip(tag.optInt("vip"));
                    bean.setGrade(tag.optInt("grade"));
                    bean.setDescription(tag.optString("description"));
                    // Only category 1 entries get the common flag and an emoji list. The list is
                    // capped at the shorter of commonEmojiNames and the emoji array, so 40 names
                    // and 50 codes give at most 40 beans; null items are skipped but still count
                    // toward the cap.
                    if (bean.getCategory() == 1) {
                        bean.setCommonEmoji(true);
                        String[] emojis = EmojiResources.commonEmojiNames;
                        JSONArray array = tag.optJSONArray("emoji");
                        if (array != null) {
                            ArrayList<EmojiBean> EmojiBeans = new ArrayList<>();
                            for (int j = 0; j < emojis.length && j < array.length(); j++) {
                                JSONObject emoji_code = array.optJSONObject(j);
                                if (emoji_code != null) {
                                    EmojiBean EmojiBean = new EmojiBean();
                                    // A missing code gives an empty string, which still gets a
                                    // bean.
                                    String code = emoji_code.optString("code");
                                    EmojiBean.setCode(code);
                                    EmojiBean.setUrl(spans.getEmojiPath(code));
                                    EmojiBeans.add(EmojiBean);
                                }
                            }
                            bean.setEmojiBean(EmojiBeans);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
