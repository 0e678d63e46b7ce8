// Stand-in for the device's OpenGL ES 2.0 (host tests only): a Robolectric shadow of android.opengl.GLES20 that
// forwards every GLES20 signature libGDX's AndroidGL20 calls to LWJGL's org.lwjgl.opengles.GLES20 on Mesa
// (llvmpipe), on a context made lazily per thread over a surfaceless EGL pbuffer (1080x1920, or -Dglhost.width/height).
// Needs EGL_PLATFORM=surfaceless in the environment and a runner that keeps org.lwjgl. out of the sandbox (GlRunner).
// Unqualified GLES20 below is LWJGL's. Buffers must be direct (their position is honoured, as Android's JNI does).
package com.talrarel.coloringforadults.host;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL10;
import org.lwjgl.egl.EGL12;
import org.lwjgl.egl.EGL13;
import org.lwjgl.egl.EGL14;
import org.lwjgl.opengles.GLES;
import org.lwjgl.opengles.GLES20;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(android.opengl.GLES20.class)
public class ShadowGLES20Host {
    private static long display, config;
    /**
     * Unlike Android's GLES20, which makes no context and ignores calls from a thread that has
     * none current, each thread's first call here creates and makes current a context and pbuffer
     * of its own. These contexts share no objects, because they are created with EGL_NO_CONTEXT,
     * so a texture, buffer or shader made on one thread is unknown on another.
     */
    private static final ThreadLocal<Long> CONTEXT = ThreadLocal.withInitial(ShadowGLES20Host::createContext);

    private static void current() { CONTEXT.get(); }

    private static synchronized long createContext() {
        if (display == 0) {
            long d = EGL10.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (d == 0 || !EGL10.eglInitialize(d, new int[1], new int[1])) throw fail("eglInitialize (is EGL_PLATFORM=surfaceless set?)");
            try (MemoryStack s = MemoryStack.stackPush()) {
                PointerBuffer cfg = s.mallocPointer(1);
                int[] n = new int[1];
                int[] attribs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL12.EGL_RENDERABLE_TYPE, EGL13.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
                if (!EGL10.eglChooseConfig(d, attribs, cfg, n) || n[0] < 1) throw fail("eglChooseConfig");
                config = cfg.get(0);
            }
            display = d;
        }
        if (!EGL12.eglBindAPI(EGL12.EGL_OPENGL_ES_API)) throw fail("eglBindAPI");
        long surface = EGL10.eglCreatePbufferSurface(display, config, new int[] {
            EGL10.EGL_WIDTH, Integer.getInteger("glhost.width", 1080), EGL10.EGL_HEIGHT, Integer.getInteger("glhost.height", 1920), EGL10.EGL_NONE});
        if (surface == 0) throw fail("eglCreatePbufferSurface");
        long ctx = EGL10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[] {EGL13.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        if (ctx == 0) throw fail("eglCreateContext");
        if (!EGL10.eglMakeCurrent(display, surface, surface, ctx)) throw fail("eglMakeCurrent");
        // LWJGL loads its GL function pointers for whatever context is current, so this call must
        // follow eglMakeCurrent. Nothing on Android corresponds to this step.
        GLES.createCapabilities();
        return ctx;
    }

    private static IllegalStateException fail(String what) {
        return new IllegalStateException("host GL: " + what + " failed, EGL error 0x" + Integer.toHexString(EGL10.eglGetError()));
    }

    /**
     * Android's GLES20 also accepts non-direct buffers backed by arrays, but this stub throws
     * IllegalArgumentException for any non-direct buffer. Android throws IllegalArgumentException
     * when a buffer's remaining() is too small for the call; here no size is checked, and the bare
     * address is passed on. A null buffer becomes address 0.
     */
    private static long a(Buffer b) {
        if (b == null) return 0L;
        if (!b.isDirect()) throw new IllegalArgumentException("host GL needs direct buffers, got " + b);
        return MemoryUtil.memAddress(b);
    }

    private static IntBuffer ints(MemoryStack s, int[] v, int off, int n) { return s.mallocInt(n).put(v, off, n).flip(); }
    private static FloatBuffer floats(MemoryStack s, float[] v, int off, int n) { return s.mallocFloat(n).put(v, off, n).flip(); }

    /**
     * Android checks the offset and the array length before calling GL and throws
     * IllegalArgumentException. Here the names are generated first, and a negative offset or an
     * array too short for n fails only when they are copied back, with IndexOutOfBoundsException.
     * For example, n = 2 and offset = 3 on an int[4] generates two names, then throws.
     */
    private static void gen(int which, int n, int[] out, int off) {
        current();
        try (MemoryStack s = MemoryStack.stackPush()) {
            IntBuffer b = s.callocInt(n);
            long p = MemoryUtil.memAddress(b);
            switch (which) {
                case 0: GLES20.nglGenBuffers(n, p); break;
                case 1: GLES20.nglGenFramebuffers(n, p); break;
                case 2: GLES20.nglGenRenderbuffers(n, p); break;
                default: GLES20.nglGenTextures(n, p);
            }
            b.get(out, off, n);
        }
    }

    private static void delete(int which, int n, int[] in, int off) {
        current();
        try (MemoryStack s = MemoryStack.stackPush()) {
            long p = MemoryUtil.memAddress(ints(s, in, off, n));
            switch (which) {
                case 0: GLES20.nglDeleteBuffers(n, p); break;
                case 1: GLES20.nglDeleteFramebuffers(n, p); break;
                case 2: GLES20.nglDeleteRenderbuffers(n, p); break;
                default: GLES20.nglDeleteTextures(n, p);
            }
        }
    }

    /**
     * Android throws IllegalArgumentException when length, size, type or name is null or its
     * offset is out of range. Here a null output array is simply skipped. The name is copied for
     * at most bufsize bytes, or fewer if the array ends sooner, so a short name array is truncated
     * rather than rejected.
     */
    private static void active(boolean attrib, int program, int index, int bufsize, int[] length, int lengthOffset,
            int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        current();
        try (MemoryStack s = MemoryStack.stackPush()) {
            IntBuffer l = s.callocInt(1), sz = s.callocInt(1), t = s.callocInt(1);
            ByteBuffer nm = s.calloc(Math.max(bufsize, 1));
            long pl = MemoryUtil.memAddress(l), ps = MemoryUtil.memAddress(sz), pt = MemoryUtil.memAddress(t), pn = MemoryUtil.memAddress(nm);
            if (attrib) GLES20.nglGetActiveAttrib(program, index, bufsize, pl, ps, pt, pn);
            else GLES20.nglGetActiveUniform(program, index, bufsize, pl, ps, pt, pn);
            if (length != null) length[lengthOffset] = l.get(0);
            if (size != null) size[sizeOffset] = sz.get(0);
            if (type != null) type[typeOffset] = t.get(0);
            if (name != null) nm.get(name, nameOffset, Math.min(bufsize, name.length - nameOffset));
        }
    }

    /**
     * Like Android, this copies count * n values starting at offset, for example count 2 of vec3
     * reads 6 floats. A negative offset or too few values gives IndexOutOfBoundsException from the
     * copy, where Android gives IllegalArgumentException.
     */
    private static void uniformf(int n, int location, int count, float[] v, int offset) {
        current();
        try (MemoryStack s = MemoryStack.stackPush()) {
            long p = MemoryUtil.memAddress(floats(s, v, offset, count * n));
            switch (n) {
                case 1: GLES20.nglUniform1fv(location, count, p); break;
                case 2: GLES20.nglUniform2fv(location, count, p); break;
                case 3: GLES20.nglUniform3fv(location, count, p); break;
                default: GLES20.nglUniform4fv(location, count, p);
            }
        }
    }

    /**
     * Same as uniformf for int arrays: count * n values are copied, and a short array fails with
     * IndexOutOfBoundsException rather than Android's IllegalArgumentException.
     */
    private static void uniformi(int n, int location, int count, int[] v, int offset) {
        current();
        try (MemoryStack s = MemoryStack.stackPush()) {
            long p = MemoryUtil.memAddress(ints(s, v, offset, count * n));
            switch (n) {
                case 1: GLES20.nglUniform1iv(location, count, p); break;
                case 2: GLES20.nglUniform2iv(location, count, p); break;
                case 3: GLES20.nglUniform3iv(location, count, p); break;
                default: GLES20.nglUniform4iv(location, count, p);
            }
        }
    }

    /**
     * Copies count * n * n floats, for example 16 per mat4. A short array or bad offset fails with
     * IndexOutOfBoundsException here, while Android throws IllegalArgumentException.
     */
    private static void matrix(int n, int location, int count, boolean transpose, float[] v, int offset) {
        current();
        try (MemoryStack s = MemoryStack.stackPush()) {
            long p = MemoryUtil.memAddress(floats(s, v, offset, count * n * n));
            switch (n) {
                case 2: GLES20.nglUniformMatrix2fv(location, count, transpose, p); break;
                case 3: GLES20.nglUniformMatrix3fv(location, count, transpose, p); break;
                default: GLES20.nglUniformMatrix4fv(location, count, transpose, p);
            }
        }
    }

    // scalar calls
    @Implementation protected static void glActiveTexture(int a) { current(); GLES20.glActiveTexture(a); }
    @Implementation protected static void glAttachShader(int a, int b) { current(); GLES20.glAttachShader(a, b); }
    @Implementation protected static void glBindBuffer(int a, int b) { current(); GLES20.glBindBuffer(a, b); }
    @Implementation protected static void glBindFramebuffer(int a, int b) { current(); GLES20.glBindFramebuffer(a, b); }
    @Implementation protected static void glBindRenderbuffer(int a, int b) { current(); GLES20.glBindRenderbuffer(a, b); }
    @Implementation protected static void glBindTexture(int a, int b) { current(); GLES20.glBindTexture(a, b); }
    @Implementation protected static void glBlendColor(float a, float b, float c, float d) { current(); GLES20.glBlendColor(a, b, c, d); }
    @Implementation protected static void glBlendEquation(int a) { current(); GLES20.glBlendEquation(a); }
    @Implementation protected static void glBlendEquationSeparate(int a, int b) { current(); GLES20.glBlendEquationSeparate(a, b); }
    @Implementation protected static void glBlendFunc(int a, int b) { current(); GLES20.glBlendFunc(a, b); }
    @Implementation protected static void glBlendFuncSeparate(int a, int b, int c, int d) { current(); GLES20.glBlendFuncSeparate(a, b, c, d); }
    @Implementation protected static int glCheckFramebufferStatus(int a) { current(); return GLES20.glCheckFramebufferStatus(a); }
    @Implementation protected static void glClear(int a) { current(); GLES20.glClear(a); }
    @Implementation protected static void glClearColor(float a, float b, float c, float d) { current(); GLES20.glClearColor(a, b, c, d); }
    @Implementation protected static void glClearDepthf(float a) { current(); GLES20.glClearDepthf(a); }
    @Implementation protected static void glClearStencil(int a) { current(); GLES20.glClearStencil(a); }
    @Implementation protected static void glColorMask(boolean a, boolean b, boolean c, boolean d) { current(); GLES20.glColorMask(a, b, c, d); }
    @Implementation protected static void glCompileShader(int a) { current(); GLES20.glCompileShader(a); }
    @Implementation protected static void glCopyTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h) { current(); GLES20.glCopyTexImage2D(a, b, c, d, e, f, g, h); }
    @Implementation protected static void glCopyTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h) { current(); GLES20.glCopyTexSubImage2D(a, b, c, d, e, f, g, h); }
    @Implementation protected static int glCreateProgram() { current(); return GLES20.glCreateProgram(); }
    @Implementation protected static int glCreateShader(int a) { current(); return GLES20.glCreateShader(a); }
    @Implementation protected static void glCullFace(int a) { current(); GLES20.glCullFace(a); }
    @Implementation protected static void glDeleteProgram(int a) { current(); GLES20.glDeleteProgram(a); }
    @Implementation protected static void glDeleteShader(int a) { current(); GLES20.glDeleteShader(a); }
    @Implementation protected static void glDepthFunc(int a) { current(); GLES20.glDepthFunc(a); }
    @Implementation protected static void glDepthMask(boolean a) { current(); GLES20.glDepthMask(a); }
    @Implementation protected static void glDepthRangef(float a, float b) { current(); GLES20.glDepthRangef(a, b); }
    @Implementation protected static void glDetachShader(int a, int b) { current(); GLES20.glDetachShader(a, b); }
    @Implementation protected static void glDisable(int a) { current(); GLES20.glDisable(a); }
    @Implementation protected static void glDisableVertexAttribArray(int a) { current(); GLES20.glDisableVertexAttribArray(a); }
    @Implementation protected static void glDrawArrays(int a, int b, int c) { current(); GLES20.glDrawArrays(a, b, c); }
    @Implementation protected static void glEnable(int a) { current(); GLES20.glEnable(a); }
    @Implementation protected static void glEnableVertexAttribArray(int a) { current(); GLES20.glEnableVertexAttribArray(a); }
    @Implementation protected static void glFinish() { current(); GLES20.glFinish(); }
    @Implementation protected static void glFlush() { current(); GLES20.glFlush(); }
    @Implementation protected static void glFramebufferRenderbuffer(int a, int b, int c, int d) { current(); GLES20.glFramebufferRenderbuffer(a, b, c, d); }
    @Implementation protected static void glFramebufferTexture2D(int a, int b, int c, int d, int e) { current(); GLES20.glFramebufferTexture2D(a, b, c, d, e); }
    @Implementation protected static void glFrontFace(int a) { current(); GLES20.glFrontFace(a); }
    @Implementation protected static void glGenerateMipmap(int a) { current(); GLES20.glGenerateMipmap(a); }
    @Implementation protected static int glGetError() { current(); return GLES20.glGetError(); }
    @Implementation protected static void glHint(int a, int b) { current(); GLES20.glHint(a, b); }
    @Implementation protected static boolean glIsBuffer(int a) { current(); return GLES20.glIsBuffer(a); }
    @Implementation protected static boolean glIsEnabled(int a) { current(); return GLES20.glIsEnabled(a); }
    @Implementation protected static boolean glIsFramebuffer(int a) { current(); return GLES20.glIsFramebuffer(a); }
    @Implementation protected static boolean glIsProgram(int a) { current(); return GLES20.glIsProgram(a); }
    @Implementation protected static boolean glIsRenderbuffer(int a) { current(); return GLES20.glIsRenderbuffer(a); }
    @Implementation protected static boolean glIsShader(int a) { current(); return GLES20.glIsShader(a); }
    @Implementation protected static boolean glIsTexture(int a) { current(); return GLES20.glIsTexture(a); }
    @Implementation protected static void glLineWidth(float a) { current(); GLES20.glLineWidth(a); }
    @Implementation protected static void glLinkProgram(int a) { current(); GLES20.glLinkProgram(a); }
    @Implementation protected static void glPixelStorei(int a, int b) { current(); GLES20.glPixelStorei(a, b); }
    @Implementation protected static void glPolygonOffset(float a, float b) { current(); GLES20.glPolygonOffset(a, b); }
    @Implementation protected static void glReleaseShaderCompiler() { current(); GLES20.glReleaseShaderCompiler(); }
    @Implementation protected static void glRenderbufferStorage(int a, int b, int c, int d) { current(); GLES20.glRenderbufferStorage(a, b, c, d); }
    @Implementation protected static void glSampleCoverage(float a, boolean b) { current(); GLES20.glSampleCoverage(a, b); }
    @Implementation protected static void glScissor(int a, int b, int c, int d) { current(); GLES20.glScissor(a, b, c, d); }
    @Implementation protected static void glStencilFunc(int a, int b, int c) { current(); GLES20.glStencilFunc(a, b, c); }
    @Implementation protected static void glStencilFuncSeparate(int a, int b, int c, int d) { current(); GLES20.glStencilFuncSeparate(a, b, c, d); }
    @Implementation protected static void glStencilMask(int a) { current(); GLES20.glStencilMask(a); }
    @Implementation protected static void glStencilMaskSeparate(int a, int b) { current(); GLES20.glStencilMaskSeparate(a, b); }
    @Implementation protected static void glStencilOp(int a, int b, int c) { current(); GLES20.glStencilOp(a, b, c); }
    @Implementation protected static void glStencilOpSeparate(int a, int b, int c, int d) { current(); GLES20.glStencilOpSeparate(a, b, c, d); }
    @Implementation protected static void glTexParameterf(int a, int b, float c) { current(); GLES20.glTexParameterf(a, b, c); }
    @Implementation protected static void glTexParameteri(int a, int b, int c) { current(); GLES20.glTexParameteri(a, b, c); }
    @Implementation protected static void glUniform1f(int a, float b) { current(); GLES20.glUniform1f(a, b); }
    @Implementation protected static void glUniform1i(int a, int b) { current(); GLES20.glUniform1i(a, b); }
    @Implementation protected static void glUniform2f(int a, float b, float c) { current(); GLES20.glUniform2f(a, b, c); }
    @Implementation protected static void glUniform2i(int a, int b, int c) { current(); GLES20.glUniform2i(a, b, c); }
    @Implementation protected static void glUniform3f(int a, float b, float c, float d) { current(); GLES20.glUniform3f(a, b, c, d); }
    @Implementation protected static void glUniform3i(int a, int b, int c, int d) { current(); GLES20.glUniform3i(a, b, c, d); }
    @Implementation protected static void glUniform4f(int a, float b, float c, float d, float e) { current(); GLES20.glUniform4f(a, b, c, d, e); }
    @Implementation protected static void glUniform4i(int a, int b, int c, int d, int e) { current(); GLES20.glUniform4i(a, b, c, d, e); }
    @Implementation protected static void glUseProgram(int a) { current(); GLES20.glUseProgram(a); }
    @Implementation protected static void glValidateProgram(int a) { current(); GLES20.glValidateProgram(a); }
    @Implementation protected static void glVertexAttrib1f(int a, float b) { current(); GLES20.glVertexAttrib1f(a, b); }
    @Implementation protected static void glVertexAttrib2f(int a, float b, float c) { current(); GLES20.glVertexAttrib2f(a, b, c); }
    @Implementation protected static void glVertexAttrib3f(int a, float b, float c, float d) { current(); GLES20.glVertexAttrib3f(a, b, c, d); }
    @Implementation protected static void glVertexAttrib4f(int a, float b, float c, float d, float e) { current(); GLES20.glVertexAttrib4f(a, b, c, d, e); }
    @Implementation protected static void glViewport(int a, int b, int c, int d) { current(); GLES20.glViewport(a, b, c, d); }

    // strings
    @Implementation protected static void glBindAttribLocation(int program, int index, String name) { current(); GLES20.glBindAttribLocation(program, index, name); }
    @Implementation protected static int glGetAttribLocation(int program, String name) { current(); return GLES20.glGetAttribLocation(program, name); }
    @Implementation protected static int glGetUniformLocation(int program, String name) { current(); return GLES20.glGetUniformLocation(program, name); }
    @Implementation protected static String glGetProgramInfoLog(int program) { current(); return GLES20.glGetProgramInfoLog(program); }
    @Implementation protected static String glGetShaderInfoLog(int shader) { current(); return GLES20.glGetShaderInfoLog(shader); }
    @Implementation protected static String glGetString(int name) { current(); return GLES20.glGetString(name); }
    @Implementation protected static void glShaderSource(int shader, String string) { current(); GLES20.glShaderSource(shader, string); }

    // buffers and offsets
    @Implementation protected static void glBufferData(int target, int size, Buffer data, int usage) { current(); GLES20.nglBufferData(target, size, a(data), usage); }
    @Implementation protected static void glBufferSubData(int target, int offset, int size, Buffer data) { current(); GLES20.nglBufferSubData(target, offset, size, a(data)); }
    @Implementation protected static void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) { current(); GLES20.nglCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, a(data)); }
    @Implementation protected static void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, Buffer data) { current(); GLES20.nglCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format, imageSize, a(data)); }
    @Implementation protected static void glDrawElements(int mode, int count, int type, int offset) { current(); GLES20.nglDrawElements(mode, count, type, (long) offset); }
    @Implementation protected static void glDrawElements(int mode, int count, int type, Buffer indices) { current(); GLES20.nglDrawElements(mode, count, type, a(indices)); }
    @Implementation protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) { current(); GLES20.nglReadPixels(x, y, width, height, format, type, a(pixels)); }
    @Implementation protected static void glShaderBinary(int n, IntBuffer shaders, int binaryformat, Buffer binary, int length) { current(); GLES20.nglShaderBinary(n, a(shaders), binaryformat, a(binary), length); }
    @Implementation protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) { current(); GLES20.nglTexImage2D(target, level, internalformat, width, height, border, format, type, a(pixels)); }
    @Implementation protected static void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels) { current(); GLES20.nglTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, a(pixels)); }
    @Implementation protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) { current(); GLES20.nglVertexAttribPointer(indx, size, type, normalized, stride, (long) offset); }
    @Implementation protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) { current(); GLES20.nglVertexAttribPointer(indx, size, type, normalized, stride, a(ptr)); }

    // getters into buffers
    @Implementation protected static void glGetAttachedShaders(int program, int maxcount, IntBuffer count, IntBuffer shaders) { current(); GLES20.nglGetAttachedShaders(program, maxcount, a(count), a(shaders)); }
    @Implementation protected static void glGetBooleanv(int pname, IntBuffer params) { current(); GLES20.nglGetBooleanv(pname, a(params)); }
    @Implementation protected static void glGetBufferParameteriv(int target, int pname, IntBuffer params) { current(); GLES20.nglGetBufferParameteriv(target, pname, a(params)); }
    @Implementation protected static void glGetFloatv(int pname, FloatBuffer params) { current(); GLES20.nglGetFloatv(pname, a(params)); }
    @Implementation protected static void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, IntBuffer params) { current(); GLES20.nglGetFramebufferAttachmentParameteriv(target, attachment, pname, a(params)); }
    @Implementation protected static void glGetIntegerv(int pname, IntBuffer params) { current(); GLES20.nglGetIntegerv(pname, a(params)); }
    @Implementation protected static void glGetProgramiv(int program, int pname, IntBuffer params) { current(); GLES20.nglGetProgramiv(program, pname, a(params)); }
    @Implementation protected static void glGetRenderbufferParameteriv(int target, int pname, IntBuffer params) { current(); GLES20.nglGetRenderbufferParameteriv(target, pname, a(params)); }
    @Implementation protected static void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) { current(); GLES20.nglGetShaderPrecisionFormat(shadertype, precisiontype, a(range), a(precision)); }
    @Implementation protected static void glGetShaderiv(int shader, int pname, IntBuffer params) { current(); GLES20.nglGetShaderiv(shader, pname, a(params)); }
    @Implementation protected static void glGetTexParameterfv(int target, int pname, FloatBuffer params) { current(); GLES20.nglGetTexParameterfv(target, pname, a(params)); }
    @Implementation protected static void glGetTexParameteriv(int target, int pname, IntBuffer params) { current(); GLES20.nglGetTexParameteriv(target, pname, a(params)); }
    @Implementation protected static void glGetUniformfv(int program, int location, FloatBuffer params) { current(); GLES20.nglGetUniformfv(program, location, a(params)); }
    @Implementation protected static void glGetUniformiv(int program, int location, IntBuffer params) { current(); GLES20.nglGetUniformiv(program, location, a(params)); }
    @Implementation protected static void glGetVertexAttribfv(int index, int pname, FloatBuffer params) { current(); GLES20.nglGetVertexAttribfv(index, pname, a(params)); }
    @Implementation protected static void glGetVertexAttribiv(int index, int pname, IntBuffer params) { current(); GLES20.nglGetVertexAttribiv(index, pname, a(params)); }
    @Implementation protected static void glTexParameterfv(int target, int pname, FloatBuffer params) { current(); GLES20.nglTexParameterfv(target, pname, a(params)); }
    @Implementation protected static void glTexParameteriv(int target, int pname, IntBuffer params) { current(); GLES20.nglTexParameteriv(target, pname, a(params)); }
    @Implementation protected static void glVertexAttrib1fv(int indx, FloatBuffer values) { current(); GLES20.nglVertexAttrib1fv(indx, a(values)); }
    @Implementation protected static void glVertexAttrib2fv(int indx, FloatBuffer values) { current(); GLES20.nglVertexAttrib2fv(indx, a(values)); }
    @Implementation protected static void glVertexAttrib3fv(int indx, FloatBuffer values) { current(); GLES20.nglVertexAttrib3fv(indx, a(values)); }
    @Implementation protected static void glVertexAttrib4fv(int indx, FloatBuffer values) { current(); GLES20.nglVertexAttrib4fv(indx, a(values)); }

    // names: buffer and array forms
    @Implementation protected static void glGenBuffers(int n, IntBuffer buffers) { current(); GLES20.nglGenBuffers(n, a(buffers)); }
    @Implementation protected static void glGenFramebuffers(int n, IntBuffer framebuffers) { current(); GLES20.nglGenFramebuffers(n, a(framebuffers)); }
    @Implementation protected static void glGenRenderbuffers(int n, IntBuffer renderbuffers) { current(); GLES20.nglGenRenderbuffers(n, a(renderbuffers)); }
    @Implementation protected static void glGenTextures(int n, IntBuffer textures) { current(); GLES20.nglGenTextures(n, a(textures)); }
    @Implementation protected static void glDeleteBuffers(int n, IntBuffer buffers) { current(); GLES20.nglDeleteBuffers(n, a(buffers)); }
    @Implementation protected static void glDeleteFramebuffers(int n, IntBuffer framebuffers) { current(); GLES20.nglDeleteFramebuffers(n, a(framebuffers)); }
    @Implementation protected static void glDeleteRenderbuffers(int n, IntBuffer renderbuffers) { current(); GLES20.nglDeleteRenderbuffers(n, a(renderbuffers)); }
    @Implementation protected static void glDeleteTextures(int n, IntBuffer textures) { current(); GLES20.nglDeleteTextures(n, a(textures)); }
    @Implementation protected static void glGenBuffers(int n, int[] buffers, int offset) { gen(0, n, buffers, offset); }
    @Implementation protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) { gen(1, n, framebuffers, offset); }
    @Implementation protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) { gen(2, n, renderbuffers, offset); }
    @Implementation protected static void glGenTextures(int n, int[] textures, int offset) { gen(3, n, textures, offset); }
    @Implementation protected static void glDeleteBuffers(int n, int[] buffers, int offset) { delete(0, n, buffers, offset); }
    @Implementation protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) { delete(1, n, framebuffers, offset); }
    @Implementation protected static void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) { delete(2, n, renderbuffers, offset); }
    @Implementation protected static void glDeleteTextures(int n, int[] textures, int offset) { delete(3, n, textures, offset); }

    @Implementation protected static void glGetActiveAttrib(int program, int index, int bufsize, int[] length, int lengthOffset, int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        active(true, program, index, bufsize, length, lengthOffset, size, sizeOffset, type, typeOffset, name, nameOffset);
    }
    @Implementation protected static void glGetActiveUniform(int program, int index, int bufsize, int[] length, int lengthOffset, int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        active(false, program, index, bufsize, length, lengthOffset, size, sizeOffset, type, typeOffset, name, nameOffset);
    }

    // uniforms: buffer and array forms
    @Implementation protected static void glUniform1fv(int location, int count, FloatBuffer v) { current(); GLES20.nglUniform1fv(location, count, a(v)); }
    @Implementation protected static void glUniform2fv(int location, int count, FloatBuffer v) { current(); GLES20.nglUniform2fv(location, count, a(v)); }
    @Implementation protected static void glUniform3fv(int location, int count, FloatBuffer v) { current(); GLES20.nglUniform3fv(location, count, a(v)); }
    @Implementation protected static void glUniform4fv(int location, int count, FloatBuffer v) { current(); GLES20.nglUniform4fv(location, count, a(v)); }
    @Implementation protected static void glUniform1iv(int location, int count, IntBuffer v) { current(); GLES20.nglUniform1iv(location, count, a(v)); }
    @Implementation protected static void glUniform2iv(int location, int count, IntBuffer v) { current(); GLES20.nglUniform2iv(location, count, a(v)); }
    @Implementation protected static void glUniform3iv(int location, int count, IntBuffer v) { current(); GLES20.nglUniform3iv(location, count, a(v)); }
    @Implementation protected static void glUniform4iv(int location, int count, IntBuffer v) { current(); GLES20.nglUniform4iv(location, count, a(v)); }
    @Implementation protected static void glUniformMatrix2fv(int location, int count, boolean transpose, FloatBuffer value) { current(); GLES20.nglUniformMatrix2fv(location, count, transpose, a(value)); }
    @Implementation protected static void glUniformMatrix3fv(int location, int count, boolean transpose, FloatBuffer value) { current(); GLES20.nglUniformMatrix3fv(location, count, transpose, a(value)); }
    @Implementation protected static void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) { current(); GLES20.nglUniformMatrix4fv(location, count, transpose, a(value)); }
    @Implementation protected static void glUniform1fv(int location, int count, float[] v, int offset) { uniformf(1, location, count, v, offset); }
    @Implementation protected static void glUniform2fv(int location, int count, float[] v, int offset) { uniformf(2, location, count, v, offset); }
    @Implementation protected static void glUniform3fv(int location, int count, float[] v, int offset) { uniformf(3, location, count, v, offset); }
    @Implementation protected static void glUniform4fv(int location, int count, float[] v, int offset) { uniformf(4, location, count, v, offset); }
    @Implementation protected static void glUniform1iv(int location, int count, int[] v, int offset) { uniformi(1, location, count, v, offset); }
    @Implementation protected static void glUniform2iv(int location, int count, int[] v, int offset) { uniformi(2, location, count, v, offset); }
    @Implementation protected static void glUniform3iv(int location, int count, int[] v, int offset) { uniformi(3, location, count, v, offset); }
    @Implementation protected static void glUniform4iv(int location, int count, int[] v, int offset) { uniformi(4, location, count, v, offset); }
    @Implementation protected static void glUniformMatrix2fv(int location, int count, boolean transpose, float[] value, int offset) { matrix(2, location, count, transpose, value, offset); }
    @Implementation protected static void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) { matrix(3, location, count, transpose, value, offset); }
    @Implementation protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) { matrix(4, location, count, transpose, value, offset); }
}
