// Stand-in for android.opengl.GLES20 (the OpenGL ES 2.0 bindings of the device's GPU driver), not
// app code: a Robolectric shadow that hands every call to LWJGL's OpenGL ES over Mesa (see Gpu).
// java.nio buffers that live on the heap are copied to native memory and back; on a thread without
// a current context the calls do nothing and return 0, as on a phone.
package gpu;

import static org.lwjgl.system.MemoryUtil.memAddress;
import static org.lwjgl.system.MemoryUtil.memAlloc;
import static org.lwjgl.system.MemoryUtil.memFree;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed call first runs the same argument checks as Android's binding, then goes to LWJGL
 * only when Gpu reports a current context, so bad arguments throw even off the GL thread. Array
 * and heap-buffer arguments pass through Mem, whose native copy lives for one call and is freed by
 * try-with-resources; only glReadPixels copies results back into the caller's buffer. Texture and
 * framebuffer names go through the private gen and delete helpers, which share the array checks.
 */
@Implements(GLES20.class)
public class GpuGLES20 {

    private static boolean on() {
        return Gpu.current();
    }

    // ---- buffers and arrays in native memory ----

    static int bytes(Buffer b) {
        int n = b.remaining();
        if (b instanceof ByteBuffer) {
            return n;
        } else if (b instanceof ShortBuffer || b instanceof CharBuffer) {
            return n * 2;
        } else if (b instanceof LongBuffer || b instanceof DoubleBuffer) {
            return n * 8;
        }
        return n * 4;
    }

    private static ByteBuffer view(ByteBuffer raw, Buffer like, boolean copyIn) {
        Buffer d = like.duplicate();
        if (copyIn) {
            if (d instanceof ByteBuffer) raw.put((ByteBuffer) d);
            else if (d instanceof ShortBuffer) raw.asShortBuffer().put((ShortBuffer) d);
            else if (d instanceof CharBuffer) raw.asCharBuffer().put((CharBuffer) d);
            else if (d instanceof IntBuffer) raw.asIntBuffer().put((IntBuffer) d);
            else if (d instanceof FloatBuffer) raw.asFloatBuffer().put((FloatBuffer) d);
            else if (d instanceof LongBuffer) raw.asLongBuffer().put((LongBuffer) d);
            else if (d instanceof DoubleBuffer) raw.asDoubleBuffer().put((DoubleBuffer) d);
            raw.clear();
        } else {
            raw.clear();
            if (d instanceof ByteBuffer) ((ByteBuffer) d).put(raw);
            else if (d instanceof ShortBuffer) ((ShortBuffer) d).put(raw.asShortBuffer());
            else if (d instanceof CharBuffer) ((CharBuffer) d).put(raw.asCharBuffer());
            else if (d instanceof IntBuffer) ((IntBuffer) d).put(raw.asIntBuffer());
            else if (d instanceof FloatBuffer) ((FloatBuffer) d).put(raw.asFloatBuffer());
            else if (d instanceof LongBuffer) ((LongBuffer) d).put(raw.asLongBuffer());
            else if (d instanceof DoubleBuffer) ((DoubleBuffer) d).put(raw.asDoubleBuffer());
        }
        return raw;
    }

    /** Native memory for one call: a direct buffer is used in place, a heap one is copied. */
    static final class Mem implements AutoCloseable {
        private final Buffer user;
        private final ByteBuffer copy;
        final long address;

        Mem(Buffer b) {
            user = b;
            if (b == null) {
                copy = null;
                address = 0;
            } else if (b.isDirect()) {
                copy = null;
                address = memAddress(b);
            } else {
                copy = memAlloc(Math.max(1, bytes(b))).order(ByteOrder.nativeOrder());
                view(copy, b, true);
                address = memAddress(copy);
            }
        }

        /** The callers have checked the array against offset and n. */
        static Mem of(float[] a, int offset, int n) {
            return new Mem(FloatBuffer.wrap(a, offset, n));
        }

        /** Writes what GL wrote back into a heap buffer (its position stays). */
        void copyBack() {
            if (copy != null) {
                view(copy, user, false);
            }
        }

        @Override
        public void close() {
            if (copy != null) {
                memFree(copy);
            }
        }
    }

    // As on a phone: a null array, or one too short for the call, throws.
    private static void check(Object a, int offset, int n) {
        if (a == null) {
            throw new IllegalArgumentException("array == null");
        }
        if (offset < 0) {
            throw new IllegalArgumentException("offset < 0");
        }
        if (java.lang.reflect.Array.getLength(a) - offset < n) {
            throw new IllegalArgumentException("length - offset < needed");
        }
    }

    private static void gen(boolean framebuffers, int n, int[] a, int offset) {
        check(a, offset, n);
        if (!on()) {
            return;
        }
        int[] ids = new int[n];
        if (framebuffers) {
            org.lwjgl.opengles.GLES20.glGenFramebuffers(ids);
        } else {
            org.lwjgl.opengles.GLES20.glGenTextures(ids);
        }
        System.arraycopy(ids, 0, a, offset, n);
    }

    private static void delete(boolean framebuffers, int n, int[] a, int offset) {
        check(a, offset, n);
        if (!on()) {
            return;
        }
        int[] ids = new int[n];
        System.arraycopy(a, offset, ids, 0, n);
        if (framebuffers) {
            org.lwjgl.opengles.GLES20.glDeleteFramebuffers(ids);
        } else {
            org.lwjgl.opengles.GLES20.glDeleteTextures(ids);
        }
    }

    private static int[] ints(IntBuffer b, int n) {
        int[] a = new int[n];
        b.duplicate().get(a);
        return a;
    }

    // ---- state ----

    @Implementation
    protected static int glGetError() {
        return on() ? org.lwjgl.opengles.GLES20.glGetError() : 0;
    }

    @Implementation
    protected static void glDisable(int cap) {
        if (on()) org.lwjgl.opengles.GLES20.glDisable(cap);
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        if (on()) org.lwjgl.opengles.GLES20.glViewport(x, y, width, height);
    }

    @Implementation
    protected static void glPixelStorei(int pname, int param) {
        if (on()) org.lwjgl.opengles.GLES20.glPixelStorei(pname, param);
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        if (on()) org.lwjgl.opengles.GLES20.glClearColor(red, green, blue, alpha);
    }

    @Implementation
    protected static void glClear(int mask) {
        if (on()) org.lwjgl.opengles.GLES20.glClear(mask);
    }

    // ---- shaders and programs ----

    @Implementation
    protected static int glCreateShader(int type) {
        return on() ? org.lwjgl.opengles.GLES20.glCreateShader(type) : 0;
    }

    @Implementation
    protected static void glShaderSource(int shader, String string) {
        if (on()) org.lwjgl.opengles.GLES20.glShaderSource(shader, string);
    }

    @Implementation
    protected static void glCompileShader(int shader) {
        if (on()) org.lwjgl.opengles.GLES20.glCompileShader(shader);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        check(params, offset, 1);
        if (on()) params[offset] = org.lwjgl.opengles.GLES20.glGetShaderi(shader, pname);
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return on() ? org.lwjgl.opengles.GLES20.glGetShaderInfoLog(shader) : "";
    }

    @Implementation
    protected static void glDeleteShader(int shader) {
        if (on()) org.lwjgl.opengles.GLES20.glDeleteShader(shader);
    }

    @Implementation
    protected static int glCreateProgram() {
        return on() ? org.lwjgl.opengles.GLES20.glCreateProgram() : 0;
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        if (on()) org.lwjgl.opengles.GLES20.glAttachShader(program, shader);
    }

    @Implementation
    protected static void glLinkProgram(int program) {
        if (on()) org.lwjgl.opengles.GLES20.glLinkProgram(program);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        check(params, offset, 1);
        if (on()) params[offset] = org.lwjgl.opengles.GLES20.glGetProgrami(program, pname);
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return on() ? org.lwjgl.opengles.GLES20.glGetProgramInfoLog(program) : "";
    }

    @Implementation
    protected static void glUseProgram(int program) {
        if (on()) org.lwjgl.opengles.GLES20.glUseProgram(program);
    }

    @Implementation
    protected static void glDeleteProgram(int program) {
        if (on()) org.lwjgl.opengles.GLES20.glDeleteProgram(program);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return on() ? org.lwjgl.opengles.GLES20.glGetAttribLocation(program, name) : -1;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return on() ? org.lwjgl.opengles.GLES20.glGetUniformLocation(program, name) : -1;
    }

    // ---- uniforms ----

    @Implementation
    protected static void glUniform1f(int location, float x) {
        if (on()) org.lwjgl.opengles.GLES20.glUniform1f(location, x);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        if (on()) org.lwjgl.opengles.GLES20.glUniform2f(location, x, y);
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        if (on()) org.lwjgl.opengles.GLES20.glUniform1i(location, x);
    }

    private static void uniformfv(int size, int location, int count, Mem m) {
        try (m) {
            if (size == 2) {
                org.lwjgl.opengles.GLES20.nglUniform2fv(location, count, m.address);
            } else {
                org.lwjgl.opengles.GLES20.nglUniform4fv(location, count, m.address);
            }
        }
    }

    private static void needs(Buffer b, int n) {
        if (b == null) {
            throw new IllegalArgumentException("buffer == null");
        }
        if (b.remaining() < n) {
            throw new IllegalArgumentException("remaining() < needed");
        }
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] v, int offset) {
        check(v, offset, count * 2);
        if (on()) uniformfv(2, location, count, Mem.of(v, offset, count * 2));
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, FloatBuffer v) {
        needs(v, count * 2);
        if (on()) uniformfv(2, location, count, new Mem(v));
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, float[] v, int offset) {
        check(v, offset, count * 4);
        if (on()) uniformfv(4, location, count, Mem.of(v, offset, count * 4));
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, FloatBuffer v) {
        needs(v, count * 4);
        if (on()) uniformfv(4, location, count, new Mem(v));
    }

    private static void matrix4(int location, int count, boolean transpose, Mem m) {
        try (m) {
            org.lwjgl.opengles.GLES20.nglUniformMatrix4fv(location, count, transpose, m.address);
        }
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        check(value, offset, count * 16);
        if (on()) matrix4(location, count, transpose, Mem.of(value, offset, count * 16));
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
        needs(value, count * 16);
        if (on()) matrix4(location, count, transpose, new Mem(value));
    }

    // ---- vertex attributes and drawing ----

    @Implementation
    protected static void glEnableVertexAttribArray(int index) {
        if (on()) org.lwjgl.opengles.GLES20.glEnableVertexAttribArray(index);
    }

    @Implementation
    protected static void glDisableVertexAttribArray(int index) {
        if (on()) org.lwjgl.opengles.GLES20.glDisableVertexAttribArray(index);
    }

    // GL reads a client array when it draws, so (as on a phone) it must be a direct buffer, which
    // is used in place from its position.
    @Implementation
    protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
        if (ptr == null || !ptr.isDirect()) {
            throw new IllegalArgumentException("Must use a native order direct Buffer");
        }
        // Android's binding also passes ptr.remaining() on to its native call as a bound on the
        // attribute data; this stub passes only the address at the buffer's position.
        if (on()) org.lwjgl.opengles.GLES20.nglVertexAttribPointer(indx, size, type, normalized, stride, memAddress(ptr));
    }

    // With a bound GL_ARRAY_BUFFER: an offset into it.
    @Implementation
    protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        if (on()) org.lwjgl.opengles.GLES20.nglVertexAttribPointer(indx, size, type, normalized, stride, offset);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        if (on()) org.lwjgl.opengles.GLES20.glDrawArrays(mode, first, count);
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        if (indices == null) {
            throw new IllegalArgumentException("indices == null");
        }
        if (on()) {
            try (Mem m = new Mem(indices)) {
                // Android's binding first rejects an indices buffer with fewer than count elements
                // remaining; this stub hands any non-null buffer to GL unchecked.
                org.lwjgl.opengles.GLES20.nglDrawElements(mode, count, type, m.address);
            }
        }
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        if (on()) org.lwjgl.opengles.GLES20.nglDrawElements(mode, count, type, offset);
    }

    // ---- buffer objects ----

    // ---- textures ----

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        gen(false, n, textures, offset);
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        // Android's binding throws IllegalArgumentException for a null buffer or one with fewer
        // than n elements remaining; this stub checks neither, leaves the buffer untouched with no
        // current context, and throws NullPointerException or BufferOverflowException instead.
        if (on()) {
            int[] ids = new int[n];
            gen(false, n, ids, 0);
            textures.duplicate().put(ids);
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        delete(false, n, textures, offset);
    }

    @Implementation
    protected static void glDeleteTextures(int n, IntBuffer textures) {
        // A null or short buffer fails here with NullPointerException or BufferUnderflowException,
        // even with no current context, where Android's binding throws IllegalArgumentException.
        delete(false, n, ints(textures, n), 0);
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        if (on()) org.lwjgl.opengles.GLES20.glActiveTexture(texture);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        if (on()) org.lwjgl.opengles.GLES20.glBindTexture(target, texture);
    }

    @Implementation
    protected static void glTexParameterf(int target, int pname, float param) {
        if (on()) org.lwjgl.opengles.GLES20.glTexParameterf(target, pname, param);
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        if (on()) {
            try (Mem m = new Mem(pixels)) {
                org.lwjgl.opengles.GLES20.nglTexImage2D(target, level, internalformat, width, height, border, format, type, m.address);
            }
        }
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        if (pixels == null) {
            throw new IllegalArgumentException("pixels == null");
        }
        if (on()) {
            try (Mem m = new Mem(pixels)) {
                org.lwjgl.opengles.GLES20.nglReadPixels(x, y, width, height, format, type, m.address);
                m.copyBack();
            }
        }
    }

    // ---- frame buffers and render buffers ----

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        gen(true, n, framebuffers, offset);
    }

    @Implementation
    protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        delete(true, n, framebuffers, offset);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        if (on()) org.lwjgl.opengles.GLES20.glBindFramebuffer(target, framebuffer);
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        if (on()) org.lwjgl.opengles.GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    /** The frame buffer bound now (0: the surface). */
    static int boundFramebuffer() {
        return org.lwjgl.opengles.GLES20.glGetInteger(org.lwjgl.opengles.GLES20.GL_FRAMEBUFFER_BINDING);
    }
}
