/*
 * Stand-in for the cocos2d-x engine's Android library (org.cocos2dx.lib), which Maven Central does
 * not serve. Only the members the app calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/** Holds the activity that runs the game, as the engine does after init. */
public class Cocos2dxHelper {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
