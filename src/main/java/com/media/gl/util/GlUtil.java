/*
 * Small OpenGL ES 2.0 helpers that must run on a thread with a current GL context: they create a
 * linear, edge-clamped texture, wrap float arrays in direct buffers for GL calls, turn GL error
 * flags into exceptions and attach a texture to a new framebuffer.
 */
package com.media.gl.util;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {
    /**
     * The new texture stays bound to targetType on return.
     */
    public static int createTexture(int targetType) {
        int[] textures = new int[1];
        GLES20.glGenTextures(textures.length, textures, 0);
        int textureId = textures[0];
        GLES20.glBindTexture(targetType, textureId);
        GLES20.glTexParameterf(targetType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(targetType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(targetType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(targetType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("generateTexture");
        return textureId;
    }


    public static FloatBuffer toFloatBuffer(float[] src) {
        // Direct, native-order storage at 4 bytes per float, e.g. 8 floats take 32 bytes, so GL
        // can read it in place.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(src.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(src);
        ((Buffer) floatBuffer).position(0);
        return floatBuffer;
    }


    public static void checkGlError(String op) {
        // glGetError reports one pending flag per call, so this checks only the oldest outstanding
        // error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": GLES20 error: " + error);
        }
    }

    /**
     * Leaves the new framebuffer bound; textureId must be a 2D texture with storage allocated, or
     * the status check fails and -1 is returned.
     */
    public static int createFramebuffer(int textureId) {
        final int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        int frameBufferId = framebuffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            return -1;
        }
        // Only reached for a complete framebuffer.
        checkGlError("generateFrameBuffer");
        return frameBufferId;
    }
}
