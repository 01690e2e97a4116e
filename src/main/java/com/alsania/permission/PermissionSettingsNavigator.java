/*
 * Opens this app's page in system settings, picking the intent by API level. It also shows a
 * dialog that lists the denied permissions and offers a button to that page; the string passed in
 * is the text that onDenied provides.
 */
package com.alsania.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.alsania.ui.ShowSelfApp;
import com.bradavio.ui.R;

/**
 * @description : 设置权限, 跳转当前APP的设置页
 */
public class PermissionSettingsNavigator {
    private Activity activity;
    private final String logTag = "PermissionPageManager";
    private String appPackage = "com.alsania.ui";

    public PermissionSettingsNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * 启动应用的设置
     */
    public void openAppSettings() {
        Intent settingsIntent = null;
        // From Honeycomb on, the standard app-details action is used with a package URI built from
        // this app's package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else {
            settingsIntent = new Intent();
            // The older intents get a new-task flag, unlike the branch above.
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                settingsIntent.setAction(Intent.ACTION_VIEW);
                settingsIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                settingsIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
            }
        }
        // Started for a result with code 10000, so the activity can check permissions again when
        // the user comes back.
        activity.startActivityForResult(settingsIntent, 10000);
    }

    public void showPermissionDeniedDialog(String permissions) {
        // The format gets the app name first and the denied-permission notes second.
        String message = String.format(activity.getString(R.string.permission_denied_note), ShowSelfApp.getAppContext().getString(R.string.app_name), permissions);
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings();
                    }
                })
                .create();
        // A tap outside does not dismiss the dialog; the button that opens settings is its only
        // action.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
