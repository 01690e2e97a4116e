/*
 * Helpers for runtime permissions. getDeniedPermissions narrows a list to those not yet granted.
 * The two requestPermissions overloads ask for permissions from an activity or a fragment, whose
 * own permission-result callback then receives requestCode.
 */
package com.alsania.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @description : 权限工具
 */
public class PermissionUtils {

    /**
     * 返回尚未授予的权限
     */
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        // Keeps the given order; an empty array means every permission is granted.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
