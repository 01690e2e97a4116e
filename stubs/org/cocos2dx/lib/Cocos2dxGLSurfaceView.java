/*
 * Stand-in for the cocos2d-x engine's Android library (org.cocos2dx.lib), which Maven Central does
 * not serve. Only the members the app calls. The engine's game view: there is no GL here, so no GL
 * thread either (GLSurfaceView.setRenderer would start one): the renderer's surface callbacks and
 * the events queued for the GL thread run on the main thread, once the view is in a window.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler glThread = new Handler(Looper.getMainLooper());
    private Cocos2dxRenderer renderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, getWidth(), getHeight());
            }
        });
    }

    @Override
    public void queueEvent(Runnable r) {
        glThread.post(r);
    }
}
