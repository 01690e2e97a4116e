/*
 * An immutable value for CameraLivingView.setBeautyParam, which stores intensity under nodePath +
 * "/" + nodeKey; that class's applyBeauty reads only the smooth and whiten entries.
 */
package com.media.effect.sdk.model;

/**
 * 一个美颜参数：特效节点路径、节点里的键与强度 (0~1)
 */
public class BeautyParam {
    private final String nodePath;
    private final String nodeKey;
    private final double intensity;

    public BeautyParam(String nodePath, String nodeKey, double intensity) {
        this.nodePath = nodePath;
        this.nodeKey = nodeKey;
        this.intensity = intensity;
    }

    public String getNodePath() {
        return nodePath;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public double getIntensity() {
        return intensity;
    }
}
