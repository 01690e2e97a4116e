package com.alsania.utils;

import android.app.Activity;

/**
 * Started by the home screens once they are set up. Nothing in this tree says which entities it
 * should fetch (no request, path or reader of its results exists), so load has nothing to do.
 */
public class EntityLoader {
    private static EntityLoader instance;

    public static synchronized EntityLoader getInstance() {
        if (instance == null) {
            instance = new EntityLoader();
        }
        return instance;
    }

    public void load(Activity activity) {
    }
}
