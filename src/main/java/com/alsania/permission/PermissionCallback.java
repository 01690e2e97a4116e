package com.alsania.permission;

/**
 * @description : 权限申请回调
 */
public interface PermissionCallback {
    /**
     * 全部权限已授予
     */
    void onGranted();

    /**
     * @param deniedPermissions 被拒绝的权限说明
     */
    void onDenied(String deniedPermissions);
}
