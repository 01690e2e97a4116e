package com.alsania.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.alsania.ui.ShowSelfApp;

import java.util.List;

/**
 * Checks whether a service class is running by scanning ActivityManager's running services for its
 * fully qualified class name.
 */
public class ServiceUtils {

    /**
     * Whether a service of this app with that class is running.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        Context context = ShowSelfApp.getAppContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // MAX_VALUE puts no limit on the list; on newer Android releases the list holds only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
