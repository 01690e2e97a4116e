/*
 * Collects watermarks under one tag, in the order they were added; getWaterMarks hands out the
 * live list, so whatever a caller adds or removes there shows here too.
 */
package com.media.laifeng.video.watermark;

import java.util.ArrayList;
import java.util.List;

/**
 * 叠在推流画面上的一组水印；tag 用来认出同一个水印，新的会替换旧的
 */
public class WaterMarkFilter {
    private String tag;
    private final List<BitmapWaterMark> waterMarks = new ArrayList<>();

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void addWaterMark(BitmapWaterMark waterMark) {
        waterMarks.add(waterMark);
    }

    public List<BitmapWaterMark> getWaterMarks() {
        return waterMarks;
    }
}
