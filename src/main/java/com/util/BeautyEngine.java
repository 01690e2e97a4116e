/*
 * Static accessors over one private preferences file: each double is saved as its raw 64-bit
 * pattern in a long entry, each getter names its own default for an absent key, and the filter
 * name is the only string value. Setters save with apply.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.ui.ShowSelfApp;

/**
 * 主播保存的美颜参数 (0~1) 与滤镜：存在 "beauty" 偏好文件里，开播时由 BeautyParams 读出。
 * 没有存过时，磨皮 0.6、美白 0.1、瘦脸 0.3、大眼 0.3、清晰 0.2，其它为 0，与重置后的值相同。
 */
public class BeautyEngine {

    /**
     * No caching here: every accessor repeats this lookup, and all keys below share this one file.
     */
    private static SharedPreferences prefs() {
        return ShowSelfApp.getAppContext().getSharedPreferences("beauty", Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences has no double type, so values travel as their bit pattern; the default is
     * encoded the same way, so an absent key decodes to exactly def, and a stored 0.6 reads back
     * as exactly 0.6.
     */
    private static double get(String key, double def) {
        // A key once written with another type, such as putFloat, would make getLong throw
        // ClassCastException, so these keys should be written only through set.
        return Double.longBitsToDouble(prefs().getLong(key, Double.doubleToLongBits(def)));
    }

    private static void set(String key, double value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        prefs().edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    /**
     * The key strings are the storage format: renaming one leaves saved values unreachable, and
     * its getter falls back to the default.
     */
    public static double getSmooth() { return get("smooth", 0.6); }
    public static void setSmooth(double v) { set("smooth", v); }
    public static double getWhiten() { return get("whiten", 0.1); }
    public static void setWhiten(double v) { set("whiten", v); }
    public static double getOverallDeform() { return get("overallDeform", 0.3); }
    public static void setOverallDeform(double v) { set("overallDeform", v); }
    public static double getEyeDeform() { return get("eyeDeform", 0.3); }
    public static void setEyeDeform(double v) { set("eyeDeform", v); }
    public static double getSharp() { return get("sharp", 0.2); }
    public static void setSharp(double v) { set("sharp", v); }
    /**
     * The int literal 0 widens to 0.0, so these defaults decode as exactly zero.
     */
    public static double getFaceDeform() { return get("faceDeform", 0); }
    public static void setFaceDeform(double v) { set("faceDeform", v); }
    public static double getCutFaceDeform() { return get("cutFaceDeform", 0); }
    public static void setCutFaceDeform(double v) { set("cutFaceDeform", v); }
    public static double getChinDeform() { return get("chinDeform", 0); }
    public static void setChinDeform(double v) { set("chinDeform", v); }
    public static double getForeheadDeform() { return get("foreheadDeform", 0); }
    public static void setForeheadDeform(double v) { set("foreheadDeform", v); }
    public static double getNoseDeform() { return get("noseDeform", 0); }
    public static void setNoseDeform(double v) { set("noseDeform", v); }
    public static double getMoveNoseDeform() { return get("moveNoseDeform", 0); }
    public static void setMoveNoseDeform(double v) { set("moveNoseDeform", v); }
    public static double getMouthZoom() { return get("mouthZoom", 0); }
    public static void setMouthZoom(double v) { set("mouthZoom", v); }
    public static double getSmileFolds() { return get("smileFolds", 0); }
    public static void setSmileFolds(double v) { set("smileFolds", v); }
    public static double getRemovePouch() { return get("removePouch", 0); }
    public static void setRemovePouch(double v) { set("removePouch", v); }
    public static double getJawboneZoom() { return get("jawboneZoom", 0); }
    public static void setJawboneZoom(double v) { set("jawboneZoom", v); }
    public static double getCheekboneZoom() { return get("cheekboneZoom", 0); }
    public static void setCheekboneZoom(double v) { set("cheekboneZoom", v); }
    public static double getRotateEye() { return get("rotateEye", 0); }
    public static void setRotateEye(double v) { set("rotateEye", v); }
    public static double getEyeSpacing() { return get("eyeSpacing", 0); }
    public static void setEyeSpacing(double v) { set("eyeSpacing", v); }
    public static double getEyeMove() { return get("eyeMove", 0); }
    public static void setEyeMove(double v) { set("eyeMove", v); }
    public static double getBrightenEye() { return get("brightenEye", 0); }
    public static void setBrightenEye(double v) { set("brightenEye", v); }
    public static double getWhitenTeeth() { return get("whitenTeeth", 0); }
    public static void setWhitenTeeth(double v) { set("whitenTeeth", v); }
    public static double getMoveMouth() { return get("moveMouth", 0); }
    public static void setMoveMouth(double v) { set("moveMouth", v); }
    public static double getMouthCorner() { return get("mouthCorner", 0); }
    public static void setMouthCorner(double v) { set("mouthCorner", v); }

    /** 选中的滤镜名，没有选时为空 */
    public static String getFilterName() { return prefs().getString("filterName", ""); }
    /**
     * Passing null removes the entry, as SharedPreferences treats a null string, so the getter
     * returns its empty default again.
     */
    public static void setFilterName(String name) { prefs().edit().putString("filterName", name).apply(); }
    /**
     * Kept under its own key, apart from the numbered levels below; nothing here keeps the two in
     * step.
     */
    public static double getFilterValue() { return get("filterValue", 0); }
    public static void setFilterValue(double v) { set("filterValue", v); }

    /** 各个滤镜 (列表中第 n 个) 的强度 */
    public static double getFilterLevel1() { return get("filterLevel1", 0.5); }
    /**
     * Each numbered level defaults to 0.5, the middle of the 0–1 range.
     */
    public static void setFilterLevel1(double v) { set("filterLevel1", v); }
    public static double getFilterLevel2() { return get("filterLevel2", 0.5); }
    public static void setFilterLevel2(double v) { set("filterLevel2", v); }
    public static double getFilterLevel3() { return get("filterLevel3", 0.5); }
    public static void setFilterLevel3(double v) { set("filterLevel3", v); }
    public static double getFilterLevel4() { return get("filterLevel4", 0.5); }
    public static void setFilterLevel4(double v) { set("filterLevel4", v); }
    public static double getFilterLevel5() { return get("filterLevel5", 0.5); }
    public static void setFilterLevel5(double v) { set("filterLevel5", v); }
    public static double getFilterLevel6() { return get("filterLevel6", 0.5); }
    public static void setFilterLevel6(double v) { set("filterLevel6", v); }
    public static double getFilterLevel7() { return get("filterLevel7", 0.5); }
    public static void setFilterLevel7(double v) { set("filterLevel7", v); }
    public static double getFilterLevel8() { return get("filterLevel8", 0.5); }
    public static double getFilterLevel9() { return get("filterLevel9", 0.5); }
    public static double getFilterLevel10() { return get("filterLevel10", 0.5); }
}
