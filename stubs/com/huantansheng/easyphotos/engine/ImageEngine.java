/*
 * Stand-in for EasyPhotos (com.huantansheng.easyphotos), an album picker that Maven Central does
 * not serve. Only the members the app calls. The album is the system document picker here.
 */
package com.huantansheng.easyphotos.engine;

/** Loads the album's pictures; the system picker shows its own, so it is not called here. */
public interface ImageEngine {
}
