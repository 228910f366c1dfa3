package com.htc.media.texture;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Throws on a pending GL error, naming the operation that preceded it.
 */
public class GlErrorChecker {
    public void checkError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GlErrorChecker", op + ": glError 0x" + Integer.toHexString(error));
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
