/*
 * Holds the encode settings and starts at the normal tier. setQuality overwrites only the video
 * fields and the preset, either from a JSON object or from a tier name. A JSON key that is absent
 * keeps whatever value the field holds, which is the normal tier on a fresh object. The audio
 * bitrate, channel count and key frame interval have no setter and always keep their initial
 * values.
 */
package com.media.laifeng;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开播的编码参数，由房间的 param_quality 决定。param_quality 可以是档位名
 * (low、normal、high、super)，也可以是 JSON，如 {"width":540,"height":960,"fps":15,"bitrate":800000}，
 * 其中没给的键取 normal 档的值。
 */
public class EncodeSettings {
    private int width = 540;
    private int height = 960;
    private int fps = 15;
    private int videoBitrate = 800000;
    private int avConfigPreset = 2;
    private int audioBitrate = 48000;
    private int audioChannelCount = 1;
    private int keyFrameInterval = 2;

    public void setQuality(String quality) {
        // A null or empty quality leaves every field as it is.
        if (TextUtils.isEmpty(quality)) {
            return;
        }
        String text = quality.trim();
        // Text is trimmed first, so leading spaces before the brace still count as JSON.
        if (text.startsWith("{")) {
            try {
                // The constructor throws before any field is assigned, so malformed JSON leaves
                // every field unchanged; a non-numeric value for a key makes optInt fall back to
                // the current value.
                JSONObject json = new JSONObject(text);
                width = json.optInt("width", width);
                height = json.optInt("height", height);
                fps = json.optInt("fps", fps);
                videoBitrate = json.optInt("bitrate", videoBitrate);
                // The JSON may also carry "preset", which sets the Zego tier number directly.
                avConfigPreset = json.optInt("preset", avConfigPreset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Zego 的档位：1 低、2 普通、3 高、5 超高
        switch (text) {
            case "low":
                setPreset(1, 360, 640, 15, 400000);
                break;
            // Example: "high" gives preset 3, 720x1280, 20 fps and a 1,200,000 video bitrate.
            case "high":
                setPreset(3, 720, 1280, 20, 1200000);
                break;
            case "super":
                setPreset(5, 1080, 1920, 25, 2000000);
                break;
            // "normal", any other unknown name, and any differently cased name all get the normal
            // tier.
            default:
                setPreset(2, 540, 960, 15, 800000);
                break;
        }
    }

    private void setPreset(int preset, int width, int height, int fps, int bitrate) {
        this.avConfigPreset = preset;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.videoBitrate = bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAvConfigPreset() {
        return avConfigPreset;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getAudioChannelCount() {
        return audioChannelCount;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }
}
