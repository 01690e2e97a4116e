/*
 * Builds the data a beauty panel works from: a list of face adjustments, a list of filter entries,
 * and one flat map holding every level. Each face adjustment pairs a label with a BeautyParams
 * value and an on icon and an off icon. Each method reads the BeautyParams static fields when it
 * is called and returns a newly built collection, so nothing is cached between calls. The face
 * items and the first 23 map keys use the same fields in the same order, so an adjustment added to
 * one method needs a matching change in the other.
 */
package com.garreza;

import com.sjmedia.R;

import com.model.BeautyItem;
import com.media.beauty.BeautyParams;
import com.media.beauty.bean.FilterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyConfig {

    /**
     * 美颜参数
     */
    public List<BeautyItem> getFaceBeautyList() {

        // A new list is built on each call, so the caller may reorder or edit it without affecting
        // the next call. It ends with 23 items, and each item's list index follows the order of
        // the add calls below.
        List<BeautyItem> faceBeautyList = new ArrayList<BeautyItem>();

        // Each item takes a label, the BeautyParams field it shows, the icon for its on state and
        // the icon for its off state. The value passed is the field's value at this call.
        faceBeautyList.add(new BeautyItem("磨皮", BeautyParams.smooth,
                R.drawable.beauty_face_blur_on,
                R.drawable.beauty_face_blur_off));
        faceBeautyList.add(new BeautyItem("美白", BeautyParams.whiten,
                R.drawable.beauty_face_white_on,
                R.drawable.beauty_face_white_off));
        faceBeautyList.add(new BeautyItem("瘦脸", BeautyParams.overallDeform,
                R.drawable.beauty_face_thine_face_on,
                R.drawable.beauty_face_thine_face_off));
        faceBeautyList.add(new BeautyItem("大眼", BeautyParams.eyeDeform,
                R.drawable.beauty_face_big_eye_on,
                R.drawable.beauty_face_big_eye_off));
        faceBeautyList.add(new BeautyItem("清晰", BeautyParams.sharp,
                R.drawable.beauty_face_clear_on,
                R.drawable.beauty_face_clear_off));
        faceBeautyList.add(new BeautyItem("小脸", BeautyParams.faceDeform,
                R.drawable.beauty_face_little_face_on,
                R.drawable.beauty_face_little_face_off));
        faceBeautyList.add(new BeautyItem("窄脸", BeautyParams.cutFaceDeform,
                R.drawable.beauty_face_thine_narrow_on,
                R.drawable.beauty_face_thine_narrow_off));
        faceBeautyList.add(new BeautyItem("瘦颧骨", BeautyParams.cheekboneZoom,
                R.drawable.beauty_sai_on,
                R.drawable.beauty_sai_off));
        faceBeautyList.add(new BeautyItem("瘦下颌骨", BeautyParams.jawboneZoom,
                R.drawable.beauty_hegu_on,
                R.drawable.beauty_hegu_off));
        faceBeautyList.add(new BeautyItem("瘦鼻", BeautyParams.noseDeform,
                R.drawable.beauty_face_thine_nose_on,
                R.drawable.beauty_face_thine_nose_off));
        faceBeautyList.add(new BeautyItem("长鼻", BeautyParams.moveNoseDeform,
                R.drawable.beauty_face_long_nose_on,
                R.drawable.beauty_face_long_nose_off));
        faceBeautyList.add(new BeautyItem("嘴型", BeautyParams.mouthZoom,
                R.drawable.beauty_face_mouth_on,
                R.drawable.beauty_face_mouth_off));
        faceBeautyList.add(new BeautyItem("下巴", BeautyParams.chinDeform,
                R.drawable.beauty_face_jaw_on,
                R.drawable.beauty_face_jaw_off));
        faceBeautyList.add(new BeautyItem("额头", BeautyParams.foreheadDeform,
                R.drawable.beauty_face_forhead_on,
                R.drawable.beauty_face_forhead_off));
        // Labels and field names do not always read alike, so match items to map keys by field.
        // Here removePouch is the value behind this label, and getBeautyParams stores it under
        // mBlackEyeLevel.
        faceBeautyList.add(new BeautyItem("黑眼圈", BeautyParams.removePouch,
                R.drawable.beauty_black_eye_on,
                R.drawable.beauty_black_eye_off));
        faceBeautyList.add(new BeautyItem("法令纹", BeautyParams.smileFolds,
                R.drawable.beauty_fa_ling_wen_on,
                R.drawable.beauty_fa_ling_wen_off));
        faceBeautyList.add(new BeautyItem("眼角度", BeautyParams.rotateEye,
                R.drawable.beauty_yan_jiao_on,
                R.drawable.beauty_yan_jiao_off));
        faceBeautyList.add(new BeautyItem("眼距", BeautyParams.eyeSpacing,
                R.drawable.beauty_yan_ju_on,
                R.drawable.beauty_yan_ju_off));
        faceBeautyList.add(new BeautyItem("眼移动", BeautyParams.eyeMove,
                R.drawable.beauty_eye_move_on,
                R.drawable.beauty_eye_move_off));
        faceBeautyList.add(new BeautyItem("亮眼", BeautyParams.brightenEye,
                R.drawable.beauty_bright_eye_on,
                R.drawable.beauty_bright_eye_off));
        faceBeautyList.add(new BeautyItem("白牙", BeautyParams.whitenTeeth,
                R.drawable.beauty_bai_ya_on,
                R.drawable.beauty_bai_ya_off));
        faceBeautyList.add(new BeautyItem("缩人中", BeautyParams.moveMouth,
                R.drawable.beauty_ren_zhong_on,
                R.drawable.beauty_ren_zhong_off));
        faceBeautyList.add(new BeautyItem("嘴角", BeautyParams.mouthCorner,
                R.drawable.beauty_zui_jiao_on,
                R.drawable.beauty_zui_jiao_off));
        return faceBeautyList;
    }

    /**
     * 滤镜参数
     */
    public ArrayList<FilterItem> getFilterList() {
        // A fresh ArrayList is built on each call and returned as the concrete type; it holds
        // eight entries.
        ArrayList<FilterItem> filterList = new ArrayList<>();
        // Index 0 is the no-filter choice. Its level is fixed at 0f instead of being read from
        // BeautyParams, which puts filter n at list index n; for example, index 3 reads
        // filterLevel3.
        filterList.add(new FilterItem(
                "",
                R.drawable.beauty_fielter_none_selected,
                R.drawable.beauty_fielter_none_un_selected,
                "无",
                1, 0f));
        // Each entry reads the level of its list position: this one filterLevel1, the next ones
        // filterLevel2 to filterLevel7, as the panel's seek bar writes them.
        filterList.add(new FilterItem(
                "Filter_01_38",
                R.drawable.beauty_fielter_selected,
                R.drawable.beauty_fielter_un_selected,
                "柔白",
                1, (float) BeautyParams.filterLevel1));
        filterList.add(new FilterItem(
                "Filter_28_Po6",
                R.drawable.beauty_fielter_selected,
                R.drawable.beauty_fielter_un_selected,
                "soft",
                1, (float) BeautyParams.filterLevel2));
        filterList.add(new FilterItem(
                "Filter_03_20",
                R.drawable.beauty_fielter_selected,
                R.drawable.beauty_fielter_un_selected,
                "氧气",
                1, (float) BeautyParams.filterLevel3));
        filterList.add(new FilterItem(
                "Filter_05_10",
                R.drawable.beauty_fielter_selected,
                R.drawable.beauty_fielter_un_selected,
                "洛丽塔",
                1, (float) BeautyParams.filterLevel4));
        filterList.add(new FilterItem(
                "Filter_23_Po1",
                R.drawable.beauty_fielter_selected,
                R.drawable.beauty_fielter_un_selected,
                "温柔",
                1, (float) BeautyParams.filterLevel5));
        filterList.add(new FilterItem(
                "Filter_11_09",
                R.drawable.beauty_fielter_selected,
                R.drawable.beauty_fielter_un_selected,
                "物语",
                1, (float) BeautyParams.filterLevel6));
        // This is the last entry, at index 7. getBeautyParams carries one key for each filter
        // level from 1 to 7, so a filter added after this one has no map key until a key is added
        // there.
        filterList.add(new FilterItem(
                "Filter_13_02",
                R.drawable.beauty_fielter_selected,
                R.drawable.beauty_fielter_un_selected,
                "日杂",
                1, (float) BeautyParams.filterLevel7));
        return filterList;
    }

    /**
     * Collects every current level into one map of 31 entries: the 23 face values, the seven
     * filter levels and a fixed type entry. A HashMap keeps no insertion order, so the order of
     * the put calls has no effect on the result; for instance, filterLevel3 going in before
     * filterLevel2 changes nothing.
     */
    public Map<String, Object> getBeautyParams() {
        Map<String, Object> filterMapJson = new HashMap<>();
        // The 23 face keys follow the order of getFaceBeautyList, so the key at position n here
        // holds the field shown by item n there. For example, mThinCheekbone holds cheekboneZoom,
        // which is item index 7 in the list.
        filterMapJson.put("mFaceBeautyBlurLevel", BeautyParams.smooth);
        filterMapJson.put("mFaceBeautyColorLevel", BeautyParams.whiten);
        filterMapJson.put("mFaceBeautyCheekThin", BeautyParams.overallDeform);
        filterMapJson.put("mFaceBeautyEnlargeEye", BeautyParams.eyeDeform);
        filterMapJson.put("mClear", BeautyParams.sharp);
        filterMapJson.put("mFaceBeautyCheekLittle", BeautyParams.faceDeform);
        filterMapJson.put("mFaceBeautyCheekNarrow", BeautyParams.cutFaceDeform);
        filterMapJson.put("mThinCheekbone", BeautyParams.cheekboneZoom);
        filterMapJson.put("mThinJawbone", BeautyParams.jawboneZoom);
        filterMapJson.put("mThinNoseLevel", BeautyParams.noseDeform);
        filterMapJson.put("mLongNose", BeautyParams.moveNoseDeform);
        filterMapJson.put("mMouthShape", BeautyParams.mouthZoom);
        filterMapJson.put("mChinLevel", BeautyParams.chinDeform);
        filterMapJson.put("mForeheadLevel", BeautyParams.foreheadDeform);
        filterMapJson.put("mBlackEyeLevel", BeautyParams.removePouch);
        filterMapJson.put("mFaLingWenLevel", BeautyParams.smileFolds);
        filterMapJson.put("mEyeAngle", BeautyParams.rotateEye);
        filterMapJson.put("mYanJu", BeautyParams.eyeSpacing);
        filterMapJson.put("mEyeMove", BeautyParams.eyeMove);
        filterMapJson.put("mBrightEyesLevel", BeautyParams.brightenEye);
        filterMapJson.put("mBeautyTeethLevel", BeautyParams.whitenTeeth);
        filterMapJson.put("mSuoRenZhong", BeautyParams.moveMouth);
        filterMapJson.put("mMouthSmile", BeautyParams.mouthCorner);
        // Each filter level gets its own key. The no-filter entry of getFilterList has no key,
        // since its level is the constant 0f.
        filterMapJson.put("beautyFilterRouHe", BeautyParams.filterLevel1);
        filterMapJson.put("beautyFilterQingYang", BeautyParams.filterLevel3);
        filterMapJson.put("beautyFilterSoft", BeautyParams.filterLevel2);
        filterMapJson.put("beautyFilterWenRou", BeautyParams.filterLevel5);
        filterMapJson.put("beautyFilterLuoLiTa", BeautyParams.filterLevel4);
        filterMapJson.put("beautyFilterWuYu", BeautyParams.filterLevel6);
        filterMapJson.put("beautyFilterRiZa", BeautyParams.filterLevel7);
        // This value is a constant, read from no BeautyParams field, so it is 1 on every call.
        filterMapJson.put("type", 1);
        return filterMapJson;
    }
}
