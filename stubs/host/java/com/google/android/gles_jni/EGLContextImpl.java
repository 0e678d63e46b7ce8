// Stand-in for android-all's com.google.android.gles_jni.EGLContextImpl (host tests only): the real getGL()
// builds the native GLImpl. This one hands out a GL10 that does nothing; real drawing goes through the
// android.opengl.GLES20 shadow (com.talrarel.coloringforadults.host.ShadowGLES20Host).
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) { mEGLContext = ctx; }

    @Override public GL getGL() {
        return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : "HostGL";
            // glGetError always gives 0 and glGetString null, unlike the real GLImpl.
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        });
    }

    @Override public boolean equals(Object o) { return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext; }
    @Override public int hashCode() { return Long.hashCode(mEGLContext); }
}
