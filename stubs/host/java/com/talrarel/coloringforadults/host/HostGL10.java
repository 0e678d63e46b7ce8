// Stand-in for the GL10 that the device's GLSurfaceView hands to its Renderer (host tests only): libGDX reads the
// GL version from GL10.glGetString, so that one answers from android.opengl.GLES20 (the ShadowGLES20Host, i.e. the
// host's real GL). glViewport goes there too: AndroidGraphics sets the viewport only through GL10, and without
// it the viewport stays the whole host pbuffer. Every other GL10 call does nothing.
package com.talrarel.coloringforadults.host;

import android.opengl.GLES20;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;

public final class HostGL10 {
    private HostGL10() {}

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(HostGL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "glGetString": return GLES20.glGetString((Integer) args[0]);
                case "glViewport": GLES20.glViewport((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]); return null;
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "HostGL10";
            }
            // Unlike a device GL10, these calls draw nothing and only return false, 0 or null.
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        });
    }
}
