/*
 * An immutable description of a face prop; getUrl returns the same bundlePath as getBundlePath, so
 * the bundle path also serves as the prop's address.
 */
package com.media.beauty.prop;

/**
 * 主播脸上的魔法道具 (贴纸/AR 特效包)：名字、特效包路径、最多识别的人脸数与类型。
 * 类型 0 表示取下道具 (路径为 "none")，1 表示戴上。特效包路径也是存起来的道具地址。
 */
public class FaceUnityProp {
    private String name;
    private String bundlePath;
    private int maxFace;
    /**
     * CameraLivingView.useFaceUnityProp treats id 0 as taking the prop off.
     */
    private int id;

    public FaceUnityProp(String name, String bundlePath, int maxFace, int id) {
        this.name = name;
        this.bundlePath = bundlePath;
        this.maxFace = maxFace;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public String getUrl() {
        return bundlePath;
    }

    public int getMaxFace() {
        return maxFace;
    }

    public int getId() {
        return id;
    }
}
