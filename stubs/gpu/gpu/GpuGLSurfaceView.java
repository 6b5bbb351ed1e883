// Stand-in for android.opengl.GLSurfaceView's GL thread and window surface, not app code: a
// Robolectric shadow. As on a phone, setRenderer starts one GL thread per view; once the view is on a
// window and laid out, that thread makes an OpenGL ES context current (Gpu: LWJGL over Mesa's
// llvmpipe) with a surface of the view's size and calls onSurfaceCreated, onSurfaceChanged and
// onDrawFrame; queueEvent runs on it; onPause drops the context (unless preserved) and onResume
// brings it back. After each frame the surface's pixels are read back, and the view draws the last
// frame (waiting for a frame still being drawn), so View.draw(Canvas) and screenshots show it.
package gpu;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.opengles.GLES20;
import org.lwjgl.system.MemoryUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The shadow owns one GlThread at a time, created by start and kept in the static THREADS list so
 * that reset, or a view started under a later application, can end it. The view's fields hold the
 * renderer, client version and size that the thread reads when it draws. Callers and the thread
 * share state under the thread's monitor: callers set flags and notify, loop takes one event or
 * one frame per pass, and awaitFrame waits while busy or while work is pending.
 */
@Implements(GLSurfaceView.class)
public class GpuGLSurfaceView extends GpuSurfaceView {
    // How long the view waits for a frame being drawn before it shows the previous one.
    private static final long FRAME_WAIT_MS = 20000;
    private static final List<GlThread> THREADS = new ArrayList<>();

    @RealObject
    GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private GlThread thread;
    private int clientVersion;
    private volatile boolean preserveContext;
    private boolean detached;
    private int width;
    private int height;

    @Implementation
    protected void setEGLContextClientVersion(int version) {
        checkRenderThreadState();
        clientVersion = version;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        checkRenderThreadState();
        this.renderer = renderer;
        start(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    private void checkRenderThreadState() {
        if (thread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    private void start(int renderMode) {
        thread = new GlThread(this, renderMode);
        synchronized (THREADS) {
            // GL threads left by an earlier test (another application instance) end here.
            for (int i = THREADS.size() - 1; i >= 0; i--) {
                if (THREADS.get(i).app != thread.app) {
                    THREADS.remove(i).exit();
                }
            }
            THREADS.add(thread);
        }
        thread.start();
        if (width > 0 && height > 0 && !detached) {
            thread.setSurfaceSize(width, height);
        }
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        if (renderMode < GLSurfaceView.RENDERMODE_WHEN_DIRTY || renderMode > GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            throw new IllegalArgumentException("renderMode");
        }
        thread.setRenderMode(renderMode);
    }

    @Implementation
    protected int getRenderMode() {
        return thread.renderMode;
    }

    @Implementation
    protected void requestRender() {
        thread.requestRender();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        thread.queueEvent(r);
    }

    @Implementation
    protected void onPause() {
        // Android's onPause blocks until the GL thread has paused, and onResume until it has
        // resumed; here both only set the flag and return, so the pause takes effect whenever the
        // thread next checks it.
        thread.pause(true);
    }

    @Implementation
    protected void onResume() {
        thread.pause(false);
    }

    @Implementation
    protected void setPreserveEGLContextOnPause(boolean preserveOnPause) {
        preserveContext = preserveOnPause;
    }

    @Implementation
    protected boolean getPreserveEGLContextOnPause() {
        return preserveContext;
    }

    @Implementation
    protected void onDetachedFromWindow() {
        // Off the window the surface goes, and the GL thread with its context.
        if (thread != null) {
            thread.exitAndWait();
        }
        detached = true;
        reflector(GLSurfaceViewReflector.class, view).onDetachedFromWindow();
    }

    @Override
    void attached() {
        if (detached && renderer != null) {
            start(thread.renderMode);
        }
        detached = false;
    }

    @Override
    void sized(int width, int height) {
        this.width = width;
        this.height = height;
        if (thread != null && !detached && thread.setSurfaceSize(width, height)) {
            // As a window's draw waits for its surfaces' redraw: the first frame at this size.
            thread.awaitFrame(FRAME_WAIT_MS);
        }
    }

    @Override
    void drawSurface(Canvas canvas) {
        if (thread == null) {
            return;
        }
        Bitmap frame = thread.awaitFrame(FRAME_WAIT_MS);
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, view.getWidth(), view.getHeight()), null);
        }
    }

    @Resetter
    public static void reset() {
        List<GlThread> all;
        synchronized (THREADS) {
            all = new ArrayList<>(THREADS);
            THREADS.clear();
        }
        for (GlThread t : all) {
            t.exitAndWait();
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }

    /** The GL thread of one view: runs queued events and draws frames with its context current. */
    static final class GlThread extends Thread {
        private static int count;
        private final GpuGLSurfaceView owner;
        final Object app = RuntimeEnvironment.getApplication();
        private final GLSurfaceView.Renderer renderer;
        private final List<Runnable> events = new ArrayList<>();
        /**
         * If that class cannot be built, instance returns null and renderers get a null GL10 in
         * this stub, while Android always passes a GL10 object.
         */
        private final GL10 gl = instance("com.google.android.gles_jni.GLImpl");
        volatile int renderMode;
        private boolean exit;
        private boolean exited;
        private boolean paused;
        private boolean requested = true;
        private boolean sizeChanged;
        private boolean busy;
        private int width;
        private int height;
        private Gpu.Context context;
        private volatile Bitmap frame;
        private volatile Throwable crash;

        GlThread(GpuGLSurfaceView owner, int renderMode) {
            super("GLThread " + nextId());
            setDaemon(true);
            this.owner = owner;
            this.renderer = owner.renderer;
            this.renderMode = renderMode;
        }

        private static synchronized int nextId() {
            return ++count;
        }

        @SuppressWarnings("unchecked")
        private static <T> T instance(String name, Object... args) {
            try {
                if (args.length == 0) {
                    return (T) Class.forName(name).getConstructor().newInstance();
                }
                java.lang.reflect.Constructor<?> c = Class.forName(name).getDeclaredConstructor(long.class);
                c.setAccessible(true);
                return (T) c.newInstance(args);
            } catch (Throwable t) {
                return null;
            }
        }

        synchronized void setRenderMode(int mode) {
            renderMode = mode;
            notifyAll();
        }

        synchronized void requestRender() {
            requested = true;
            notifyAll();
        }

        synchronized void queueEvent(Runnable r) {
            events.add(r);
            notifyAll();
        }

        synchronized boolean setSurfaceSize(int w, int h) {
            if (w == width && h == height) {
                return false;
            }
            width = w;
            height = h;
            sizeChanged = true;
            notifyAll();
            return true;
        }

        synchronized void pause(boolean pause) {
            if (paused != pause) {
                paused = pause;
                // Back from a pause the window has a new surface.
                sizeChanged |= !pause;
                notifyAll();
            }
        }

        synchronized void exit() {
            exit = true;
            notifyAll();
        }

        void exitAndWait() {
            exit();
            if (Thread.currentThread() != this) {
                try {
                    join(FRAME_WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private boolean ready() {
            return !paused && width > 0 && height > 0;
        }

        private boolean pending() {
            return !events.isEmpty() || (ready() && (requested || sizeChanged || context == null || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY));
        }

        /** The last frame, once the events and frame asked for so far are done (or after a while). */
        synchronized Bitmap awaitFrame(long timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            boolean continuous = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
            try {
                while (!exited && (busy || (!continuous && pending())) && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (crash != null) {
                Throwable t = crash;
                crash = null;
                throw new RuntimeException("GL thread crashed", t);
            }
            return frame;
        }

        @Override
        public void run() {
            try {
                loop();
            } catch (Throwable t) {
                // On a phone this ends the app; here the view's next draw rethrows it.
                crash = t;
                t.printStackTrace();
            } finally {
                synchronized (this) {
                    Gpu.destroy(context);
                    context = null;
                    exited = true;
                    busy = false;
                    notifyAll();
                }
            }
        }

        private void loop() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean changed;
                int w;
                int h;
                synchronized (this) {
                    while (true) {
                        if (exit) {
                            return;
                        }
                        if (!events.isEmpty()) {
                            event = events.remove(0);
                            break;
                        }
                        if (paused && context != null && !owner.preserveContext) {
                            Gpu.destroy(context);
                            context = null;
                        }
                        if (ready() && pending()) {
                            break;
                        }
                        notifyAll();
                        wait(ready() && renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY ? 16 : 0);
                    }
                    changed = sizeChanged || context == null;
                    requested = false;
                    sizeChanged = false;
                    w = width;
                    h = height;
                    busy = true;
                }
                try {
                    if (event != null) {
                        event.run();
                    } else {
                        draw(changed, w, h);
                    }
                } finally {
                    synchronized (this) {
                        busy = false;
                        notifyAll();
                    }
                }
            }
        }

        private void draw(boolean changed, int w, int h) {
            if (context == null) {
                context = Gpu.create(owner.clientVersion, w, h);
                // Likewise the EGLConfig passed here is null when EGLConfigImpl cannot be built,
                // unlike Android, which always passes a config.
                renderer.onSurfaceCreated(gl, (EGLConfig) instance("com.google.android.gles_jni.EGLConfigImpl", Gpu.config()));
            } else if (changed && (context.width != w || context.height != h)) {
                Gpu.resize(context, w, h);
            }
            if (changed) {
                renderer.onSurfaceChanged(gl, w, h);
            }
            renderer.onDrawFrame(gl);
            frame = readFrame(w, h);
            owner.view.postInvalidate();
        }

        // The surface's pixels, top row first; a window surface is opaque.
        private static Bitmap readFrame(int w, int h) {
            int bound = GpuGLES20.boundFramebuffer();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            ByteBuffer gl = MemoryUtil.memAlloc(w * h * 4);
            ByteBuffer out = MemoryUtil.memAlloc(w * h * 4);
            try {
                GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, gl);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound);
                byte[] row = new byte[w * 4];
                for (int y = h - 1; y >= 0; y--) {
                    gl.position(y * w * 4);
                    gl.get(row);
                    for (int i = 3; i < row.length; i += 4) {
                        row[i] = (byte) 0xFF;
                    }
                    out.put(row);
                }
                out.position(0);
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(out);
                return bitmap;
            } finally {
                MemoryUtil.memFree(gl);
                MemoryUtil.memFree(out);
            }
        }
    }
}
