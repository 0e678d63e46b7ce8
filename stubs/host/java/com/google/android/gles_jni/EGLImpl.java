// Stand-in for android-all's com.google.android.gles_jni.EGLImpl (host tests only): the real class is native.
// javax.microedition.khronos.egl.EGLContext.getEGL() builds it outside Robolectric's sandbox, so a shadow cannot
// reach it; this plain class wins over android-all on the test classpath. One display, one config
// (RGBA8, depth 16, stencil 8, ES2), window/pbuffer surfaces and contexts as handles, no drawing.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final EGLDisplayImpl DISPLAY = new EGLDisplayImpl(1);
    private static final EGLConfigImpl CONFIG = new EGLConfigImpl(1);
    private static long handles = 1;
    private static volatile int initCount;
    private EGLContext mContext = EGL_NO_CONTEXT;
    private EGLDisplay mDisplay = EGL_NO_DISPLAY;
    private EGLSurface mSurface = EGL_NO_SURFACE;

    public EGLImpl() {}

    private static synchronized long next() { return ++handles; }
    private static void put(int[] a, int v) { if (a != null && a.length > 0) a[0] = v; }

    /**
     * Reports version 1.4 for any display and counts the call, where a real EGL reports the
     * implementation's own version.
     */
    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        if (major_minor != null && major_minor.length >= 2) { major_minor[0] = 1; major_minor[1] = 4; }
        synchronized (EGLImpl.class) { initCount++; }
        return true;
    }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        put(value, attribute == 0x3098 /* EGL_CONTEXT_CLIENT_VERSION */ ? 2 : attribute == EGL_CONFIG_ID ? 1 : 0);
        return true;
    }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        put(value, attribute == EGL_CONFIG_ID ? 1 : 0);
        return true;
    }
    public boolean eglReleaseThread() { return true; }
    /**
     * The attribute list is ignored and the single config always matches, where a real EGL filters
     * configs by those attributes.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        int n = configs != null && config_size > 0 ? 1 : 0;
        if (n > 0) configs[0] = CONFIG;
        put(num_config, configs == null ? 1 : n);
        return true;
    }
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        int v;
        switch (attribute) {
            case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE: v = 8; break;
            case EGL_BUFFER_SIZE: v = 32; break;
            case EGL_DEPTH_SIZE: v = 16; break;
            case EGL_STENCIL_SIZE: v = 8; break;
            case EGL_CONFIG_ID: v = 1; break;
            case EGL_SURFACE_TYPE: v = EGL_WINDOW_BIT | EGL_PBUFFER_BIT; break;
            case EGL_RENDERABLE_TYPE: v = 4; break; // EGL_OPENGL_ES2_BIT
            case EGL_COLOR_BUFFER_TYPE: v = EGL_RGB_BUFFER; break;
            default: v = 0;
        }
        put(value, v);
        return true;
    }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
        return eglChooseConfig(display, null, configs, config_size, num_config);
    }
    /**
     * Always success here; a real EGL returns the error of the last failed call on the thread.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    /**
     * The current context and surfaces are kept per instance, not per thread as in EGL.
     */
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        mDisplay = display; mSurface = draw; mContext = context;
        return true;
    }
    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_VENDOR ? "host stand-in" : name == EGL_VERSION ? "1.4 host stand-in" : "";
    }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
    /**
     * Ignores the display: the count covers eglInitialize calls on any display.
     */
    public static int getInitCount(EGLDisplay display) { return initCount; }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        return new EGLContextImpl(next());
    }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
        return new EGLSurfaceImpl(next());
    }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
        return new EGLSurfaceImpl(next());
    }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        return new EGLSurfaceImpl(next());
    }
    public synchronized EGLDisplay eglGetDisplay(Object native_display) { return DISPLAY; }
    public synchronized EGLContext eglGetCurrentContext() { return mContext; }
    public synchronized EGLDisplay eglGetCurrentDisplay() { return mDisplay; }
    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) { return mSurface; }
}
