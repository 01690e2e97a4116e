/*
 * Looks up configuration values, text styles, gift data and other resource rows from a single
 * shared resource provider, and turns them into strings, numbers, flags, beans and styled text
 * fragments. Single-value lookups go through getStringValue or getIntValue, which build a small
 * JSON query naming a table, a match field and value, and the property to return, then hand it to
 * the provider. List lookups read raw rows from the provider's data maps and map each row into the
 * requested bean type. Shared state is the lazily cached provider and one reused white-style text
 * fragment.
 */
package com.alsania.image;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.galvavik.themeservice.api.resolver.ResolvedMessage.Fragment;
import com.alsania.domain.Myotee;
import com.alsania.domain.resource.CardWandsInfo;
import com.alsania.domain.resource.ResourceGiftInfo;
import com.alsania.domain.resource.TimeStyle;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.rsparser.MessageDataParse;
import com.alsania.ui.ShowSelfApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 资源配置表类
 * 提供配置参数、样式、礼物信息的读取
 */
public class ResourceConstants {
    /**
     * Built lazily by initWhiteFragment and reused by getValueFragment, so every caller of
     * getValueFragment gets this same object back.
     */
    public static Fragment whiteFragment;
    /**
     * Cached result of DefaultResourceProvider.getInstance(), filled on first use by
     * getResourceProvider; read it through that method rather than directly.
     */
    private static DefaultResourceProvider resourceProvider;

    /**
     * 获取资源值。无则返回空串
     *
     * @param resource  资源名。如"styles"
     * @param match     配置值。辅助查值
     * @param value     主键值。用于定位结果
     * @param returnKey 返回字段。取哪个字段的值
     */
    public static String getStringValue(final String resource, final String match, final Object value, final String returnKey) {
        // The result is "" when the guards reject the key or the provider finds nothing; a null
        // value passes both guards and is written into the query as the text null.
        String result;
        if (value instanceof Intent && (Integer) value < 0) {
            return "";
        } else if (value instanceof String) {
            // Skips the provider for an empty String key, so for example getGiftUrl("") returns ""
            // at once.
            if (TextUtils.isEmpty((String) value)) {
                return "";
            }
        }
        Object object = queryResource(resource, match, value, returnKey);
        if (object != null) {
            // A non-null result is cast to String, so the property asked for must hold text in the
            // resource table.
            result = (String) object;
        } else {
            result = "";
        }
        return result;
    }

    /**
     * 获取资源值。无则返回-1
     *
     * @param resource  资源名。如"styles"
     * @param match     配置值。辅助查值
     * @param value     主键值。用于定位结果
     * @param returnKey 返回字段。取哪个字段的值
     */
    public static int getIntValue(String resource, String match, Object value, String returnKey) {
        // Starts at -1, the value returned for a rejected key, a missing row or an unparseable
        // value.
        int result = -1;
        if (value instanceof Intent && (Integer) value < 0) {
            return result;
        } else if (value instanceof String) {
            if (TextUtils.isEmpty((String) value)) {
                return result;
            }
        }
        Object object = queryResource(resource, match, value, returnKey);
        try {
            // Integer is used as is, any other Number is truncated with intValue, and a String is
            // parsed as a double and then truncated, so "12.9" gives 12; any other type leaves -1.
            if (object != null) {
                if (object instanceof Integer) {
                    result = (Integer) object;
                } else if (object instanceof Number) {
                    result = ((Number) object).intValue();
                } else if (object instanceof String) {
                    result = (int) Double.parseDouble((String) object);
                }
            }
        } catch (NumberFormatException e) {
            // Only a failed String parse lands here, for example "abc", which resets the result to
            // -1.
            result = -1;
        }
        return result;
    }

    /**
     * Builds the query text from the four arguments: ("gifts", "giftid", "12", "url") gives
     * {"res":"gifts", "cons":{"giftid":"12"},"property":"url"}. The value is appended with its
     * toString form, so numeric keys become quoted text. Any exception returns null, which
     * getStringValue turns into "" and getIntValue into -1.
     */
    private static <T> Object queryResource(String resource, String field, T value, String returnKey) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"res\":\"").append(resource).append("\", \"cons\":{\"").append(field).append("\":\"").append(value).append("\"},\"property\":\"").append(returnKey).append("\"}");
            String data = sb.toString();
            return getResource2(data);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Passes the query text straight to the cached provider and returns whatever object it
     * resolves, possibly null.
     */
    public static Object getResource2(String key) {
        DefaultResourceProvider provider = getResourceProvider();
        return provider.getResource(key);
    }

    public static DefaultResourceProvider getResourceProvider() {
        if (resourceProvider == null) {
            // Double-checked locking: the outer null check avoids taking the lock once the
            // provider is cached, and the inner check stops two threads that both passed the outer
            // check from fetching it twice.
            synchronized (DefaultResourceProvider.class) {
                if (resourceProvider == null) {
                    resourceProvider = DefaultResourceProvider.getInstance();
                }
            }
        }
        return resourceProvider;
    }

    /**
     * Reads the rows stored under the resource name in the provider's main resource map and
     * converts each with MessageDataParse.of. The result is never null: a missing data map, a
     * missing name or an empty row list all give an empty list.
     */
    public static <T> List<T> getResourceList(Class<T> T, String resource) {
        List<T> list = new ArrayList<T>();
        Map<String, List<Map<String, Object>>> m = getResourceProvider().getResourceMap().getDataLists();
        if (m == null) {
            return list;
        }
        List<Map<String, Object>> dataList = m.get(resource);
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                list.add(MessageDataParse.of(dataList.get(i), T));
            }
        }
        return list;
    }

    /**
     * Same row-to-bean mapping as getResourceList, but over the provider's PC resource map, so the
     * same resource name can give different rows here.
     */
    public static <T> List<T> getPcResourceList(Class<T> T, String resource) {
        List<T> list = new ArrayList<>();
        Map<String, List<Map<String, Object>>> m = getResourceProvider().getPcresourceMap().getDataLists();
        if (m == null) {
            return list;
        }
        List<Map<String, Object>> dataList = m.get(resource);
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                list.add(MessageDataParse.of(dataList.get(i), T));
            }
        }
        return list;
    }

    /**
     * Reads the same main resource map as getResourceList, but fetches the provider through
     * getInstance directly and converts each row by serialising it to JSON with fastjson and
     * parsing it back into the bean type, so fastjson's field mapping rules apply instead of
     * MessageDataParse.
     */
    public static <T> List<T> getJsonResourceList(Class<T> T, String resource) {
        List<T> list = new ArrayList<T>();
        Map<String, List<Map<String, Object>>> m = DefaultResourceProvider.getInstance().getResourceMap().getDataLists();
        if (m == null) {
            return list;
        }
        List<Map<String, Object>> dataList = m.get(resource);
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                list.add(JSON.parseObject(JSON.toJSONString(dataList.get(i)), T));
            }
        }
        return list;
    }

    /**
     * 拼接多个解析结果
     *
     * @param template  json串
     * @param themeName 主题匹配标识，关联.进行主题匹配
     */
    public static List<ResolvedMessage> resolveMessages(String template, String themeName) {
        // A new resolver is made on each call but shares the cached provider, so resolving reads
        // the same resource data as the other lookups.
        MessageResolver resolver = new MessageResolver();
        resolver.setResourceProvider(getResourceProvider());
        Map<String, Object> map = JsonUtil.fromJson(template, Map.class);
        // Only a template object with a "templates" key is resolved; any other JSON object gives
        // an empty list.
        if (map.containsKey("templates")) {
            return resolver.resolve(map, themeName);
        }
        return new ArrayList<>();
    }

    /**
     * 资源实体转换*/
    public static Map<String, Object> toFieldMap(Object obj) throws IllegalAccessException {
        // Copies only the fields declared on the object's own class, static ones included, keyed
        // by field name; inherited fields are not read. obj must not be null.
        Map<String, Object> map = new HashMap<String, Object>();
        Class clazz = obj.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            String fieldName = field.getName();
            Object value = field.get(obj);
            map.put(fieldName, value);
        }
        return map;
    }

    /**
     * 获取白色字体样式的文本片段
     */
    public static Fragment getValueFragment(String value) {
        // Builds the shared fragment on first use only; later calls reuse its style and type.
        if (whiteFragment == null) {
            initWhiteFragment();
        }
        // The shared fragment's value is overwritten in place, so a fragment returned earlier now
        // shows the newest value too. Callers that must keep two values at once should use
        // createTimeStyleFragment.
        whiteFragment.setValue(value);
        return whiteFragment;
    }

    public static void initWhiteFragment() {
        if (whiteFragment == null) {
            whiteFragment = new Fragment();
        }
        // Looks for the "styles" row named "timeStyle" with theme "white". With several matches
        // the last one wins; with none the style stays null.
        List<TimeStyle> styleList = getResourceList(TimeStyle.class, "styles");
        Map<String, Object> style = null;
        if (styleList != null) {
            for (TimeStyle timeStyle : styleList) {
                if (timeStyle.getName().equals("timeStyle") && timeStyle.getTheme().equals("white")) {
                    try {
                        style = toFieldMap(timeStyle);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs on every call, so calling this again reloads the style from current resource data
        // into the existing fragment.
        whiteFragment.setStyle(style);
        whiteFragment.setType(FragmentType.of("Text"));
    }

    /**
     * 创建富文本
     *
     * @param value 显示值
     * @param theme 文本样式主题。如"white"
     */
    public static Fragment createTimeStyleFragment(String value, String theme) {
        Fragment fragment = new Fragment();
        // Same style search as initWhiteFragment but for any theme, and it returns a new fragment
        // each time, so returned fragments never share state.
        List<TimeStyle> styleList = getResourceList(TimeStyle.class, "styles");
        Map<String, Object> style = null;
        if (styleList != null) {
            for (TimeStyle timeStyle : styleList) {
                // With several rows matching the theme, the last match sets the style; if none
                // match, the fragment carries a null style.
                if (timeStyle.getName().equals("timeStyle") && timeStyle.getTheme().equals(theme)) {
                    try {
                        style = toFieldMap(timeStyle);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        fragment.setStyle(style);
        fragment.setType(FragmentType.of("Text"));
        fragment.setValue(value);
        return fragment;
    }

    /**
     * 读取礼物配置
     *
     * @param giftId 礼物id
     * @return 礼物实体
     */
    public static GiftBean getGiftBean(int giftId) {
        GiftBean bean;
        // Scans the "gifts" rows in order and converts the first whose gift id matches; id and
        // price become strings, for example price 100 becomes "100". Returns null when no row
        // matches.
        List<ResourceGiftInfo> resourceList = getResourceList(ResourceGiftInfo.class, "gifts");
        for (ResourceGiftInfo gift : resourceList) {
            if (giftId == gift.getGiftid()) {
                bean = new GiftBean();
                bean.setId(gift.getGiftid() + "");
                bean.setName(gift.getName());
                bean.setNote(gift.getNote());
                bean.setPic_url(gift.getUrl());
                bean.setPrice(gift.getPrice() + "");
                return bean;
            }
        }
        return null;
    }


    /**
     * 获取萌主配置信息
     *
     * @param id 索引
     */
    public static Myotee getMyoteeById(int id) {
        // Reads the "res" rows from the PC resource map and returns the first row whose id
        // matches, or null.
        List<Myotee> list = getPcResourceList(Myotee.class, "res");
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (id == list.get(i).getId()) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    public static String getWandIcon(int adminPropType, int adminPropIconNum) {
        List<CardWandsInfo> list = getResourceList(CardWandsInfo.class, "wands");
        String url = "";
        if (list != null && list.size() > 0) {
            for (CardWandsInfo info : list) {
                // Needs both the prop id and the icon number to match; with several matching rows
                // the last icon wins, and no match leaves "".
                if (info.getAdminPropId() == adminPropType && info.getNumber() == adminPropIconNum) {
                    url = info.getIcon();
                }
            }
        }
        return url;
    }

    /**
     * 礼物URL
     */
    public static String getGiftUrl(String giftId) {
        // Looks up the "url" property of the "gifts" row whose giftid equals the given text.
        return getStringValue("gifts", "giftid", giftId, "url");
    }

    /**
     * 系统配置 key
     */
    public static String getConstantValueByKey(String key) {
        return getStringValue("constants", "key", key, "value");
    }

    /**
     * 系统配置 key
     */
    public static int getConstantInt(String key) {
        // Returns -1 when the key is empty, missing, or its value does not parse as a number.
        return getIntValue("constants", "key", key, "value");
    }

    /**
     * 系统配置 key
     */
    public static String getConstantByKey(String key) {
        return getConstantValueByKey(key);
    }

    /**
     * 预加载每日下载上限（MB）
     */
    public static int getPreloadCacheLimitMb() {
        // Gives -1 when the key is not configured, so callers should treat negative values as "no
        // limit set".
        return getConstantInt("preload.cache.limit");
    }

    /**
     * 系统配置 key
     */
    public static String getConstantByKeyAlt(String key) {
        return getStringValue("constants", "key", key, "value");
    }

    /**
     * 解析数值型字段
     */
    public static Integer toInteger(Object value) {
        // Converts like getIntValue but defaults to 0: null, an unsupported type or an unparseable
        // String gives 0, and "3.7" gives 3.
        int result = 0;
        if (value != null) {
            if (value instanceof Integer) {
                result = (Integer) value;
            } else if (value instanceof Number) {
                result = ((Number) value).intValue();
            } else if (value instanceof String) {
                try {
                    result = (int) Double.parseDouble((String) value);
                } catch (NumberFormatException e) {
                }
            }
        }
        return result;
    }

    public static boolean isSpaceTrackEnabled() {
        // Enabled only when the value is exactly "1"; empty or any other text means off.
        return "1".equals(getStringValue("constants", "key", "space.track.enabled", "value"));
    }

    public static String getCPositionRunUrl() {
        return getConstantByKeyAlt("c.position.run.url");
    }

    public static String getCPositionRuleUrl() {
        return getConstantByKeyAlt("c.position.rule.url");
    }

    public static String getPkGradeName(int index) {
        // The index is appended to the key, so index 2 reads "pk.grade.name.2".
        return getStringValue("constants", "key", "pk.grade.name." + index, "value");
    }

    public static String getPkGradeIconB(int index) {
        return getStringValue("constants", "key", "pk.grade.icon.b." + index, "value");
    }

    public static int getPkType0BaseCoinAmount() {
        return getConstantInt("pk.type.0.base.coin.amount");
    }

    public static int getPkType1BaseCoinAmount() {
        return getConstantInt("pk.type.1.base.coin.amount");
    }

    public static int getPkTimeOption() {
        return getConstantInt("pk.time.option");
    }

    public static JSONArray getHomepageTopPosters() {
        // An empty or malformed value makes the JSONArray constructor throw JSONException, which
        // is caught, so the method returns null rather than an empty array.
        String val = getStringValue("constants", "key", "homepage.top.posters", "value");
        try {
            return new JSONArray(val);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONArray getHomepageMidPosters() {
        String val = getStringValue("constants", "key", "homepage.mid.posters", "value");
        try {
            return new JSONArray(val);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getVideoMaxDurationMillis() {
        String val = getConstantByKeyAlt("video.max.duration");
        // The value is read in seconds and scaled to milliseconds: "90" gives 90000. Decimal text
        // is truncated first, so "1.5" gives 1000.
        long millis = toLong(val) * 1000l;
        // Zero or negative results, which includes a missing or unparseable value, fall back to
        // 120000 milliseconds.
        return millis > 0 ? millis : 120000;
    }

    public static Long toLong(Object value) {
        // Long conversion with the same rules as toInteger: null, an unsupported type or
        // unparseable text gives 0, and "12.8" gives 12.
        long result = 0L;
        if (value != null) {
            if (value instanceof Long) {
                result = (Long) value;
            } else if (value instanceof Number) {
                result = ((Number) value).longValue();
            } else if (value instanceof String) {
                try {
                    result = (long) Double.parseDouble((String) value);
                } catch (NumberFormatException e) {
                }
            }
        }
        return Long.valueOf(result);
    }

    public static int getCustomerServiceUidMax() {
        // Returns -1 when the value is empty or not a whole number such as "1.5";
        // getCustomerServiceUidMin below uses the same rule.
        String val = getStringValue("constants", "key", "user.customer.service.uid.max", "value");
        if (!TextUtils.isEmpty(val)) {
            try {
                return Integer.parseInt(val);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public static int getCustomerServiceUidMin() {
        String val = getStringValue("constants", "key", "user.customer.service.uid.min", "value");
        if (!TextUtils.isEmpty(val)) {
            try {
                return Integer.parseInt(val);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public static boolean isSystemPreLoadEnabled() {
        // Opt-out flag: only the exact text "false" disables it, so a missing value counts as
        // enabled, unlike the two "true" flags below that need the value set.
        return "false".equals(getStringValue("constants", "key", "system.pre.load.enable", "value")) ? false : true;
    }

    public static boolean isSystemPreLoadEnterRoom() {
        return "true".equals(getStringValue("constants", "key", "system.pre.load.enter.room", "value"));
    }

    public static boolean isSystemPreLoad4gEnabled() {
        return "true".equals(getStringValue("constants", "key", "system.pre.load.4g.enable", "value"));
    }

    public static int getSystemPreLoadMaxPerDay() {
        String value = getStringValue("constants", "key", "system.pre.load.max.per.day", "value");
        // toInteger truncates decimals and gives 0 for non-numeric text, so "2.5" gives 2 and
        // "abc" gives 0.
        return StringUtils.isEmpty(value) ? 0 : toInteger(value);
    }

    public static boolean isUserProfileVipH5() {
        return "1".equals(getStringValue("constants", "key", "user.profile.vip.h5", "value"));
    }

    public static int getRoomMessageLengthLimit() {
        String length = getStringValue("constants", "key", "room.message.length.limit", "value");
        if (!TextUtils.isEmpty(length)) {
            // Unlike the guarded parsers above, a non-numeric value is not caught here, so
            // NumberFormatException reaches the caller; the fly message parsers below behave the
            // same way.
            return Integer.parseInt(length);
        }
        return 0;
    }

    public static String getAudioRoomManagerIcon() {
        return getStringValue("constants", "key", "audio.room.manager.icon.1", "value");
    }

    public static String getAudioRoomPkHeat(int level) {
        return getStringValue("constants", "key", "audio.room.pk.heat." + level, "value");
    }


    public static boolean isH5MallAvailable() {
        return "1".equals(getStringValue("constants", "key", "h5.mall.available", "value"));
    }

    public static String getH5MallUrl() {
        return getStringValue("constants", "key", "h5.mall", "value");
    }

    public static int getFlyMessageDefaultLevel() {
        String level = getStringValue("constants", "key", "fly.message.default.level", "value");
        if (!TextUtils.isEmpty(level)) {
            return Integer.parseInt(level);
        }
        return 0;
    }

    public static String getFlyMessageClosedChannels() {
        return getStringValue("constants", "key", "fly.message.closed.channels", "value");
    }

    public static int getFlyMessageExpireSeconds() {
        String seconds = getStringValue("constants", "key", "fly.message.expire.seconds", "value");
        if (!TextUtils.isEmpty(seconds)) {
            return Integer.parseInt(seconds);
        }
        return 0;
    }

    public static float getFlyMessageSuperRatio() {
        String ratio = getStringValue("constants", "key", "fly.message.super.ratio", "value");
        if (!TextUtils.isEmpty(ratio)) {
            // Parsed as a float, so "0.5" gives 0.5; an empty value gives 0.
            return Float.parseFloat(ratio);
        }
        return 0;
    }

    public static int getFlyMessageSuperRunSeconds() {
        String seconds = getStringValue("constants", "key", "fly.message.super.run.seconds", "value");
        if (!TextUtils.isEmpty(seconds)) {
            return Integer.parseInt(seconds);
        }
        return 0;
    }

    /**
     * 房间刷新操作时间
     */
    public static int getUserRoomDelaySecond() {
        // 15 is the default used for both a missing and an unparseable value.
        int result = 15;
        String val = getStringValue("constants", "key", "user.room.delay.second", "value");
        if (!TextUtils.isEmpty(val)) {
            try {
                result = Integer.parseInt(val);
            } catch (Exception e) {
                result = 15;
            }
        }
        return result;
    }

    public static boolean isCocosAnimationSoundEnabled() {
        return "1".equals(getStringValue("constants", "key", "audio.room.cocos.animation.sound.state", "value"));
    }

    public static String getPkTimeConfig() {
        return getStringValue("constants", "key", "audio.room.pk.time.config", "value");
    }

    public static String getManagerPermissionConfig() {
        return getStringValue("constants", "key", "audio.room.manager.permission.config", "value");
    }

    public static boolean isTalkFlyScreenDefault() {
        return "1".equals(getStringValue("constants", "key", "room.user.talk.fly.screen.default", "value"));
    }

    public static String getRedPacketSendH5Url() {
        return getConstantByKeyAlt("new.red.packet.h5.send");
    }

    public static String getRedPacketListH5Url() {
        return getConstantByKeyAlt("new.red.packet.h5.list");
    }

    public static String getRedPacketDetailH5Url() {
        return getConstantByKeyAlt("new.red.packet.h5.detail");
    }

    public static String getRedPacketResultH5Url() {
        return getConstantByKeyAlt("new.red.packet.h5.result");
    }

    public static int getFollowReminderHideContinuousTimes() {
        String times = getStringValue("constants", "key", "system.follow.reminder.hide.continuous.times", "value");
        // Empty gives 0; non-empty text goes to Integer.parseInt without a catch, and the four
        // reminder getters below follow the same pattern.
        return StringUtils.isEmpty(times) ? 0 : Integer.parseInt(times);
    }

    public static int getFollowReminderHideMaxUsers() {
        String maxUsers = getStringValue("constants", "key", "system.follow.reminder.hide.max.users", "value");
        return StringUtils.isEmpty(maxUsers) ? 0 : Integer.parseInt(maxUsers);
    }

    public static int getFollowReminderNewUserHours() {
        String hours = getStringValue("constants", "key", "system.follow.reminder.new.user.hours", "value");
        return StringUtils.isEmpty(hours) ? 0 : Integer.parseInt(hours);
    }

    public static int getFollowReminderDisplaySeconds() {
        String seconds = getStringValue("constants", "key", "system.follow.reminder.display.seconds", "value");
        return StringUtils.isEmpty(seconds) ? 0 : Integer.parseInt(seconds);
    }

    public static int getFollowReminderStaySeconds() {
        String seconds = getStringValue("constants", "key", "system.follow.reminder.stay.seconds", "value");
        return StringUtils.isEmpty(seconds) ? 0 : Integer.parseInt(seconds);
    }

    /**
     * Any exception, such as a null map, lands in the catch and counts as enabled, so the only way
     * to get false is a present key whose value is not "1", for example "0".
     */
    public static boolean isFlagEnabled(Map<String, String> map, String key) {
        try {
            // 默认为开启
            if (!map.containsKey(key)) {
                return true;
            }
            // 为空,说明接口未返回 默认为开启
            if (map.get(key) == null) {
                return true;
            }
            // 其他情况,则判断值是否为“1”，为“1”则为开启，否则为关闭
            return map.get(key).equals("1");
        } catch (Exception e) {
            // 兼容异常
            return true;
        }
    }


    public static int getCoopenDisplaySeconds() {
        String seconds = getStringValue("constants", "key", "coopen.display.seconds", "value");
        // 3 is the fallback for both a missing value and a value that is not a whole number.
        if (StringUtils.isEmpty(seconds)) return 3;
        try {
            return Integer.parseInt(seconds);
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
    }


    public static boolean isDefaultMainIcon() {
        String value = getStringValue("constants", "key", "main.icons.default", "value");
        if (StringUtils.isEmpty(value))
            return false;
        else {
            // Returns true only for the exact value "0"; empty and any other value give false.
            return value.equals("0");
        }
    }

    public static String getHomepageIconUrl(boolean isChoose) {
        String key;
        // The flag picks the "on" or "off" variant of the key, so true reads
        // "main.icons.homepage.on"; the other icon getters use the same suffix rule.
        if (isChoose) key = "on";
        else key = "off";
        return getStringValue("constants", "key", "main.icons.homepage." + key, "value");
    }

    public static String getRankIconUrl(boolean isChoose) {
        String key;
        if (isChoose) key = "on";
        else key = "off";
        return getStringValue("constants", "key", "main.icons.rank." + key, "value");
    }

    public static String getArmyIconUrl(boolean isChoose) {
        String key;
        if (isChoose) key = "on";
        else key = "off";
        return getStringValue("constants", "key", "main.icons.army." + key, "value");
    }

    public static String getMineIconUrl(boolean isChoose) {
        String key;
        if (isChoose) key = "on";
        else key = "off";
        return getStringValue("constants", "key", "main.icons.mine." + key, "value");
    }

    public static String getDiscoveryIconUrl(boolean isChoose) {
        String key;
        if (isChoose) key = "on";
        else key = "off";
        return getStringValue("constants", "key", "main.icons.discovery." + key, "value");
    }

    public static int getFontColor(boolean isChoose) {
        String key;
        if (isChoose) key = "on";
        else key = "off";
        String color = getStringValue("constants", "key", "main.icons.fonts." + key, "value");
        try {
            // Color.parseColor throws for an empty or unrecognised color string, which is caught
            // and gives 0, the fully transparent color int.
            return Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getShallUserGradeIcon(int value) {
        // The grade is passed as an Integer, so it skips the empty-String guard and is written
        // into the query as its decimal text.
        return getStringValue("shallUserGrades", "grade", value, "ext1Image");
    }

    //获取标题
    public static String getHomepageContent() {
        String display = getStringValue("constants", "key", "main.homepage.display", "value");
        if (StringUtils.isEmpty(display)) return null;
        else {
            // The title text is read only when the display flag is exactly "0"; an empty flag or
            // any other value gives null. The rank, army and discovery getters below apply the
            // same rule.
            if (display.equals("0")) {
                return getStringValue("constants", "key", "main.homepage.content", "value");
            } else {
                return null;
            }
        }
    }

    public static String getRankContent() {
        String display = getStringValue("constants", "key", "main.rank.display", "value");
        if (StringUtils.isEmpty(display)) return null;
        else {
            if (display.equals("0")) {
                return getStringValue("constants", "key", "main.rank.content", "value");
            } else {
                return null;
            }
        }
    }

    public static String getArmyContent() {
        String display = getStringValue("constants", "key", "main.army.display", "value");
        if (StringUtils.isEmpty(display)) return null;
        else {
            if (display.equals("0")) {
                return getStringValue("constants", "key", "main.army.content", "value");
            } else {
                return null;
            }
        }
    }

    public static String getDiscoveryContent() {
        String display = getStringValue("constants", "key", "main.discovery.display", "value");
        if (StringUtils.isEmpty(display)) return null;
        else {
            if (display.equals("0")) {
                return getStringValue("constants", "key", "main.discovery.content", "value");
            } else {
                return null;
            }
        }
    }

    public static String getGuardRoomUrl() {
        return getStringValue("constants", "key", "h5.guard.guardRoom", "value");
    }

    public static String getGuardMyConfigUrl() {
        return getStringValue("constants", "key", "h5.guard.myConfig", "value");
    }

    public static boolean isGuardH5Enabled() {
        String value = getStringValue("constants", "key", "user.profile.guard.h5", "value");
        return value != null && value.equals("1");
    }

    public static String getCornMark(String name) {
        return getStringValue("constants", "key", "cornMark." + name, "value");
    }

    public static boolean isVehicleH5Enabled() {
        String value = getStringValue("constants", "key", "user.profile.vehicle.h5", "value");
        return value != null && value.equals("1");
    }

    public static String getVehicleH5Url(boolean isSelf) {
        String key;
        if (isSelf) key = "self";
        else key = "others";
        return getStringValue("constants", "key", "h5.vehicle." + key, "value");
    }


    public static String getVehicleRoomMallUrl() {

        return getStringValue("constants", "key", "h5.vehicle.roomMall", "value");
    }

    public static String getVideoPkWinTimesUrl(int winTimes) {
        // Win counts above 100 are capped, so 150 fills the {winTimes} placeholder with "100"; an
        // empty template stays "".
        return getStringValue("constants", "key", "videopk.winTimes.url", "value").replace("{winTimes}", (winTimes > 100 ? 100 : winTimes) + "");
    }

    public static String getRoomThemePublicMessageBg(String theme) {
        return getStringValue("constants", "key", "room.theme.public.message.bg." + theme, "value");
    }

    public static String getRoomThemeNoble1Bg(String theme) {
        return getStringValue("constants", "key", "room.theme.noble1.bg." + theme, "value");
    }

    public static String getRoomThemeNoble2Bg(String theme) {
        return getStringValue("constants", "key", "room.theme.noble2.bg." + theme, "value");
    }

    public static String getRoomThemeNoble3Bg(String theme) {
        return getStringValue("constants", "key", "room.theme.noble3.bg." + theme, "value");
    }

    public static String getThemeUrl(String theme) {
        return getStringValue("constants", "key", "room.theme.bg." + theme, "value");
    }

    public static float getRoomThemeScale(String theme) {
        // A missing or unparseable scale falls back to 1.15.
        String scale = getStringValue("constants", "key", "room.theme.scale." + theme, "value");
        if (!TextUtils.isEmpty(scale)) {
            try {
                return Float.parseFloat(scale);
            } catch (Exception e) {
                return 1.15F;
            }
        }
        return 1.15F;
    }

    public static long getRoomThemeScaleDuration(String theme) {
        String duration = getStringValue("constants", "key", "room.theme.scale.duration." + theme, "value");
        if (!TextUtils.isEmpty(duration)) {
            try {
                // A missing value or one that is not a whole number falls back to 2000.
                return Long.parseLong(duration);
            } catch (Exception e) {
                return 2000L;
            }
        }
        return 2000L;
    }

    public static String getPersonalMyVipUrl() {
        return getStringValue("constants", "key", "h5.personal.myVip", "value");
    }

    public static String getPersonalTongjiUrl() {
        return getStringValue("constants", "key", "h5.personal.tongji", "value");
    }

    public static boolean isIdcardValidEnabled() {
        return "1".equals(getStringValue("constants", "key", "user.idcard.valid.enable", "value"));
    }

    public static String getIdcardValidUrl() {
        return getStringValue("constants", "key", "user.idcard.valid.url", "value");
    }

    public static String getIdcardUnbindValidUrl() {
        return getStringValue("constants", "key", "user.idcard.unbind.valid.url", "value");
    }

    public static String getPersonalRealNameUrl() {
        return getStringValue("constants", "key", "h5.personal.realNameId", "value");
    }


    public static Map<String, String> getPersonalItemsMap() {
        Map<String, String> map = new HashMap<>();
        try {
            // A package name with no dot makes the split index throw, which is caught and leaves
            // the map empty.
            String packageName = ShowSelfApp.getAppContext().getPackageName();
            // The config key uses the second dot-separated segment of the package name. For
            // example, "com.alsania.x" gives "showself".
            String itemKeys = getStringValue("constants", "key", "android.personal.items.keys." + packageName.split("\\.")[1], "value");
            String ensbledArr = getStringValue("constants", "key", "android.personal.items.enabled." + packageName.split("\\.")[1], "value");
            // Keys and enabled values are paired by position, so "a,b" with "1,0" gives a=1 and
            // b=0. If the enabled list is shorter, the index error is caught and the pairs already
            // added are kept. Two empty values give one entry with an empty key and value.
            String[] keys = itemKeys.split(",");
            String[] strs = ensbledArr.split(",");
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i], strs[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getPersonalClothesH5Url() {
        return getStringValue("constants", "key", "h5.personal.clothes", "value");
    }

    public static String buildReportH5Url(int targetUid, int sowNumber) {
        String reportH5Url = getStringValue("constants", "key", "showself.report.h5.url", "value");
        // Adds the parameters with "&" when the URL already has a query string, otherwise with
        // "?". An empty URL therefore gives a bare "?uid=...&roomId=..." string.
        if (!TextUtils.isEmpty(reportH5Url) && reportH5Url.contains("?")) {
            return reportH5Url + "&uid=" + targetUid + "&roomId=" + sowNumber;
        } else {
            return reportH5Url + "?uid=" + targetUid + "&roomId=" + sowNumber;
        }
    }
}
