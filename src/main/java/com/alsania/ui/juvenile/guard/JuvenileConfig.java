/*
 * Reads supervision settings from the ResourceConstants string table, looking each one up in the
 * constants group by key and reading its value field. All integer settings go through one parser
 * that turns any missing, blank or non-numeric entry into 0, so callers can treat 0 as unset. The
 * enable flag is true only for the exact lowercase string true.
 */
package com.alsania.ui.juvenile.guard;

import android.app.Activity;
import android.text.TextUtils;

import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.image.ResourceConstants;

public class JuvenileConfig {

    private static int getConfigInt(String key){
        String value = ResourceConstants.getStringValue("constants","key",key,"value");
        if(!TextUtils.isEmpty(value)){
            // The value is trimmed before the second emptiness check so that a whitespace-only
            // value also ends at 0. For example, " 22 " parses to 22, while "abc" logs a stack
            // trace and returns 0.
            value = value.trim();
            if(!TextUtils.isEmpty(value)){
                try{
                    return Integer.parseInt(value);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
    /**
     * 获取未成年投诉邮箱提示文字
     */
    public static String getSupervisionEmailText(Activity activity) {
        String s = ResourceConstants.getStringValue("constants", "key", "user.supervision.email.text", "value");
        if(!TextUtils.isEmpty(s)) {
            // The {showid} placeholder becomes the logged-in user's show id, and a fixed app-name
            // literal is replaced with the app_name resource. If the setting is empty, it is
            // returned unchanged.
            String showId = PrefsHelper.loadLoginUser(activity).getShowId() + "";
            s = s.replace("{showid}", showId);
            s = s.replaceAll("星河视界", activity.getString(R.string.app_name));
        }
        return s;
    }
    /***
     * 是否开启敏感模块
     */
    public static boolean isSupervisionEnabled(){
        return "true".equals(ResourceConstants.getStringValue("constants", "key", "user.supervision.enable", "value"));
    }

    public static int getTagId(){
        return getConfigInt("user.supervision.tag.id");
    }

    public static int getMinCredit(){
        return getConfigInt("user.supervision.min.credit");
    }

    public static int getFirstHour(){
        return getConfigInt("user.supervision.first.hour");
    }

    public static int getLastHour(){
        return getConfigInt("user.supervision.last.hour");
    }

    public static int getMaxMins(){
        return getConfigInt("user.supervision.max.mins");
    }

}
