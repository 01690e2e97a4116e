/*
 * Stand-in for the cocos2d-x engine's Android library (org.cocos2dx.lib), which Maven Central does
 * not serve. Only the members the app calls. A plain engine stand-in: there is no game engine
 * here, so the renderer draws nothing into the frames it is given; once its surface is created the
 * engine has started the game, which tells the app it is ready (Cocos2dxJavascriptJavaBridge).
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Cocos2dxJavascriptJavaBridge.gameReady();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
