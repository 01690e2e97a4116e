/*
 * Callbacks ImageSaver posts through its Handler when a save starts, succeeds or fails.
 */
package com.alsania.imagesave;

public interface ImageSaveListener {
    void onStart();
    void onSuccess();
    void onFailure();
}
