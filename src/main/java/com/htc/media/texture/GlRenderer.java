/*
 * Draws the current image of a SurfaceTexture, bound as an external OES texture, as a quad
 * covering the whole current surface. init() must run once with the GL context current; until then
 * getTextureId() returns -1. It builds the shader program, looks up its attribute and uniform
 * handles, and generates and configures the texture. drawFrame() then clears to opaque black and
 * draws that texture, applying the SurfaceTexture's transform matrix to the texture coordinates.
 * Each checked GL step throws a RuntimeException through GlErrorChecker when an error is pending.
 */
package com.htc.media.texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.htc.lucy.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the image of a SurfaceTexture (an external OES texture) over the whole current surface.
 */
public class GlRenderer {
    /**
     * The vertex shader passes positions through unchanged and multiplies each texture coordinate
     * by uSTMatrix, the matrix drawFrame reads from the SurfaceTexture for every frame.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * Sampling needs samplerExternalOES and the image_external extension because the texture is
     * bound to GL_TEXTURE_EXTERNAL_OES, not GL_TEXTURE_2D.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    // x, y, u, v of a strip covering the surface
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final FloatBuffer quad;
    private final float[] stMatrix = new float[16];
    private final GlErrorChecker errorChecker = new GlErrorChecker();
    private int program;
    private int textureId = -1;
    private int positionHandle;
    private int textureCoordHandle;
    private int stMatrixHandle;

    public GlRenderer() {
        // The buffer is direct and in native byte order, 4 bytes per float, because
        // glVertexAttribPointer hands it to native code; position(0) rewinds it after the put.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    public int getTextureId() {
        return textureId;
    }

    /** Builds the program and the texture; the GL context must be current. */
    public void init() {
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            throw new RuntimeException("failed creating program");
        }
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        checkGlError("glBindTexture");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
    }

    public void checkGlError(String op) {
        errorChecker.checkError(op);
    }

    public void drawFrame(SurfaceTexture st) {
        // The matrix is read again on every draw so that the transform matching the latest image
        // is used.
        st.getTransformMatrix(stMatrix);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        checkGlError("glUseProgram");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        // Both attributes read the same interleaved buffer with a 16-byte stride (4 floats per
        // vertex). Positions start at float 0 and texture coordinates at float 2, so the position
        // must be set before each pointer call.
        quad.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);

        // Four vertices drawn as a triangle strip make two triangles spanning -1 to 1 on both
        // axes, which is the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
