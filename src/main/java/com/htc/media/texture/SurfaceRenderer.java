package com.htc.media.texture;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.htc.lucy.egl.EglUtil;

/**
 * An EGL context drawing into a codec's input Surface. The context is made current when it is
 * built, so GL objects can be created right after.
 */
public class SurfaceRenderer {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private Surface target;

    public SurfaceRenderer(Surface target) {
        if (target == null) {
            throw new NullPointerException();
        }
        this.target = target;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLConfig config = EglUtil.chooseConfig(display, EGL_RECORDABLE_ANDROID, 1);
        context = EglUtil.createContext(display, config);
        int[] surfaceAttribs = { EGL14.EGL_NONE };
        surface = EGL14.eglCreateWindowSurface(display, config, target, surfaceAttribs, 0);
        EglUtil.checkEglError("eglCreateWindowSurface");
        makeCurrent();
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, surface, surface, context);
        EglUtil.checkEglError("eglMakeCurrent");
    }

    public boolean swapBuffers() {
        boolean result = EGL14.eglSwapBuffers(display, surface);
        EglUtil.checkEglError("eglSwapBuffers");
        return result;
    }

    /** Stamps the next frame sent to the codec, in nanoseconds. */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
        EglUtil.checkEglError("eglPresentationTimeANDROID");
    }

    /** Destroys the EGL surface and context and releases the display. */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }
}
