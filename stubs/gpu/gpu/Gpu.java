// Stand-in for the device's GPU driver (EGL + OpenGL ES 2), not app code: hands the work to
// LWJGL's EGL and OpenGL ES bindings over Mesa's software renderer (llvmpipe), which renders
// off-screen with no display. One context per GL thread, drawing into a pbuffer surface.
package gpu;

import static org.lwjgl.egl.EGL10.*;
import static org.lwjgl.egl.EGL12.EGL_OPENGL_ES_API;
import static org.lwjgl.egl.EGL12.EGL_RENDERABLE_TYPE;
import static org.lwjgl.egl.EGL12.eglBindAPI;
import static org.lwjgl.egl.EGL13.EGL_CONTEXT_CLIENT_VERSION;
import static org.lwjgl.egl.EGL13.EGL_OPENGL_ES2_BIT;

import org.lwjgl.BufferUtils;
import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.egl.EGLCapabilities;
import org.lwjgl.opengles.GLES;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.JNI;

final class Gpu {
    private static final int EGL_PLATFORM_SURFACELESS_MESA = 0x31DD;
    private static long display;
    private static long config;
    // Whether this thread has a current context: GL calls without one do nothing, as on a phone.
    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();

    /** A context with its pbuffer surface, current on the thread that made it. */
    static final class Context {
        long context;
        long surface = EGL_NO_SURFACE;
        int width;
        int height;
    }

    private Gpu() {
    }

    static boolean current() {
        return CURRENT.get() != null;
    }

    static long config() {
        return config;
    }

    private static synchronized void init() {
        if (display != 0) {
            return;
        }
        // Each Robolectric sandbox has its own class loader, and a JNI library loads into one
        // class loader only: a later sandbox extracts LWJGL's natives into a folder of its own.
        String me = Integer.toHexString(System.identityHashCode(Gpu.class.getClassLoader()));
        String first = System.getProperty("gpu.lwjgl.loader");
        if (first == null) {
            System.setProperty("gpu.lwjgl.loader", me);
        } else if (!first.equals(me)) {
            Configuration.SHARED_LIBRARY_EXTRACT_DIRECTORY.set("lwjgl-gpu-" + me);
        }
        EGLCapabilities client = EGL.getCapabilities();
        long fn = client.eglGetPlatformDisplayEXT != 0 ? client.eglGetPlatformDisplayEXT : client.eglGetPlatformDisplay;
        // LWJGL's wrapper rejects the NULL native display that the surfaceless platform takes.
        long dpy = JNI.callPPP(EGL_PLATFORM_SURFACELESS_MESA, 0L, 0L, fn);
        int[] major = new int[1];
        int[] minor = new int[1];
        if (dpy == 0 || !eglInitialize(dpy, major, minor)) {
            throw new IllegalStateException("no EGL display (is Mesa's libegl-mesa0 installed?) 0x" + Integer.toHexString(eglGetError()));
        }
        EGL.createDisplayCapabilities(dpy, major[0], minor[0]);
        eglBindAPI(EGL_OPENGL_ES_API);
        // GLSurfaceView's default: 8 bits a colour and a 16 bit depth buffer.
        int[] attributes = {EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16, EGL_NONE};
        PointerBuffer configs = BufferUtils.createPointerBuffer(1);
        int[] count = new int[1];
        if (!eglChooseConfig(dpy, attributes, configs, count) || count[0] == 0) {
            throw new IllegalStateException("no EGL config for OpenGL ES 2");
        }
        config = configs.get(0);
        display = dpy;
    }

    /** A new context made current on this thread, with a surface of the given size. */
    static Context create(int clientVersion, int width, int height) {
        init();
        Context c = new Context();
        // A requested client version below 2 still gets an OpenGL ES 2 context, where a device's
        // EGL would make an ES 1 context for version 1.
        c.context = eglCreateContext(display, config, EGL_NO_CONTEXT, new int[]{EGL_CONTEXT_CLIENT_VERSION, Math.max(2, clientVersion), EGL_NONE});
        if (c.context == EGL_NO_CONTEXT) {
            throw new IllegalStateException("eglCreateContext failed 0x" + Integer.toHexString(eglGetError()));
        }
        resize(c, width, height);
        GLES.createCapabilities();
        CURRENT.set(c);
        return c;
    }

    /** Gives the context a new surface of the given size and makes it current. */
    static void resize(Context c, int width, int height) {
        long old = c.surface;
        // A width or height of 0 or less still gets a one-pixel surface, while the stored size
        // keeps the value asked for.
        c.surface = eglCreatePbufferSurface(display, config, new int[]{EGL_WIDTH, Math.max(1, width), EGL_HEIGHT, Math.max(1, height), EGL_NONE});
        if (c.surface == EGL_NO_SURFACE || !eglMakeCurrent(display, c.surface, c.surface, c.context)) {
            throw new IllegalStateException("pbuffer surface failed 0x" + Integer.toHexString(eglGetError()));
        }
        if (old != EGL_NO_SURFACE) {
            eglDestroySurface(display, old);
        }
        c.width = width;
        c.height = height;
    }

    static void destroy(Context c) {
        if (c == null) {
            return;
        }
        eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
        GLES.setCapabilities(null);
        CURRENT.remove();
        if (c.surface != EGL_NO_SURFACE) {
            eglDestroySurface(display, c.surface);
        }
        eglDestroyContext(display, c.context);
    }
}
