package com.htc.lucy.egl;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.htc.lucy.util.GlUtils;
import com.htc.media.texture.GlRenderer;

/**
 * GL on one thread for reading video frames back: an EGL context drawing into a SurfaceTexture
 * of the frame size, a texture for the decoder's output, and a read-back of what was drawn.
 */
public class GLHelper {
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private GlRenderer renderer;

    /** Creates the context with target as its surface and makes it current. */
    public void setup(SurfaceTexture target) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLConfig config = EglUtil.chooseConfig(display, EGL14.EGL_ALPHA_SIZE, 8);
        context = EglUtil.createContext(display, config);
        surface = EGL14.eglCreateWindowSurface(display, config, target, new int[] { EGL14.EGL_NONE }, 0);
        EglUtil.checkEglError("eglCreateWindowSurface");
        EGL14.eglMakeCurrent(display, surface, surface, context);
        EglUtil.checkEglError("eglMakeCurrent");
    }

    /** A texture for a decoder's SurfaceTexture; returns its id. */
    public int createTexture() {
        renderer = new GlRenderer();
        renderer.init();
        return renderer.getTextureId();
    }

    /** Latches the newest image of st and draws it. */
    public void updateTexImage(SurfaceTexture st, int textureId) {
        st.updateTexImage();
        if (renderer != null && renderer.getTextureId() == textureId) {
            renderer.drawFrame(st);
        }
    }

    /** What was drawn last, as a width x height bitmap. */
    public Bitmap getBitmap(int width, int height) {
        return GlUtils.readPixelsToBitmap(0, 0, width, height);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
        renderer = null;
    }
}
