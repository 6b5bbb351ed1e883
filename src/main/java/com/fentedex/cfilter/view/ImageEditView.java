/*
 * Keeps one current bitmap and Uri behind the object's lock and draws the bitmap on the
 * GLSurfaceView's GL thread, only on request. Calls from other threads change the live filters,
 * preview matrix or bitmap under the lock and then ask for a render. onDrawFrame uploads the
 * bitmap when marked dirty, runs the effect filter and the non-neutral adjust filters through two
 * off-screen frame buffers, and draws the result fitted to the view. Dropped filters wait in a
 * list until the GL thread destroys them, and commits run the same chain off-screen and pass the
 * new bitmap to the listener.
 */
package com.fentedex.cfilter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.fentedex.cfilter.filter.adjust.config.AdjustFilters;
import com.fentedex.cfilter.filter.config.FilterFactory;
import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.utils.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;

/**
 * The basic editor's controller over its GLSurfaceView. It holds the current image (one bitmap and
 * one Uri), shows it through the live filters (an effect filter and the adjust filters), renders
 * the filtered image off-screen for commitEdits/commitFilter, and does the bitmap work of the
 * rotate/flip preview and the perspective warp.
 */
public class ImageEditView implements GLSurfaceView.Renderer {

    /**
     * failed carries one flag: true when filters were active but could not be baked, so the
     * unchanged bitmap comes back. The call arrives on the GL thread after an off-screen render
     * and on the caller's thread otherwise.
     */
    public interface BitmapListener {
        void onBitmapUpdated(Bitmap bitmap, boolean... failed);
    }

    private final Context context;
    private final GLSurfaceView surface;

    private Bitmap bitmap;
    private Uri imageUri;
    private BitmapListener listener;

    /**
     * At most one effect filter; it always runs before the adjust filters.
     */
    private GlFilter effectFilter;
    /**
     * One filter per adjust type, made on first use and then reused; the EnumMap iterates in
     * FilterType order, which fixes the order of the adjust passes.
     */
    private final Map<AdjustFilters.FilterType, GlFilter> adjustFilters = new EnumMap<>(AdjustFilters.FilterType.class);
    /**
     * Last value per type; activeFilters leaves out a type whose value AdjustFilters reports as
     * neutral.
     */
    private final Map<AdjustFilters.FilterType, Integer> adjustValues = new EnumMap<>(AdjustFilters.FilterType.class);
    // Filters dropped from the preview, to be freed on the GL thread.
    private final List<GlFilter> retired = new ArrayList<>();
    /**
     * Filters initialised in the current GL context, so each is initialised once per context and
     * only these are destroyed; only the GL thread changes it.
     */
    private final List<GlFilter> initialised = new ArrayList<>();

    // Rotate/flip preview, applied on top of the bitmap until getResultBitmap bakes it in.
    private final Matrix orientation = new Matrix();
    /**
     * While set, onDrawFrame skips the filters and shows the source texture.
     */
    private boolean showOriginal;

    // GL state, touched on the GL thread only.
    private volatile boolean glReady;
    /**
     * Set whenever the bitmap reference changes; uploadSource clears it and uploads the bitmap
     * again.
     */
    private boolean textureDirty = true;
    private int sourceTexture = GlUtils.NO_TEXTURE;
    private int viewWidth;
    private int viewHeight;
    /**
     * Ping-pong pair of frame buffers with their colour textures, all frameWidth by frameHeight;
     * frameWidth 0 means none exist.
     */
    private final int[] frameBuffers = new int[2];
    private final int[] frameTextures = new int[2];
    private int frameWidth;
    private int frameHeight;
    /**
     * Draws the final texture onto the fitted screen quad; it is recreated with each context.
     */
    private GlFilter screenFilter;
    /**
     * Full quad for the off-screen passes, with corners bottom-left, bottom-right, top-left,
     * top-right.
     */
    private final FloatBuffer flatCube = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * The uploaded bitmap's first row (the image's top) sits at t = 0, so the quad's bottom
     * corners take t = 1 and the first pass writes the image upright in GL's bottom-up frame.
     */
    private final FloatBuffer bitmapCoords = floatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    private final FloatBuffer frameCoords = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private final FloatBuffer screenCube = floatBuffer(new float[8]);

    /**
     * The client version must be set before setRenderer and the render mode after it, as
     * GLSurfaceView requires; with RENDERMODE_WHEN_DIRTY a frame is drawn only after
     * requestRender.
     */
    public ImageEditView(Context context, GLSurfaceView surface) {
        this.context = context;
        this.surface = surface;
        surface.setEGLContextClientVersion(2);
        surface.setRenderer(this);
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * GL reads vertex data from direct buffers in native byte order; the position goes back to 0
     * so reading starts at the first value.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    // Holding a finger on the image shows it without the live filters, to compare.
    public void attachTouchListener() {
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        showOriginal = true;
                        requestRender();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showOriginal = false;
                        requestRender();
                        return true;
                }
                return true;
            }
        });
    }

    public void pause() {
        // The context goes with the pause; onSurfaceCreated runs again on resume.
        glReady = false;
        surface.onPause();
    }

    public void resume() {
        surface.onResume();
    }

    /**
     * Filters are only moved to the retired list here, and clearing the listener means a later
     * commit reaches nobody. The queued task frees GL objects on the GL thread and does nothing
     * once the context is gone, since its objects went with it.
     */
    public void release() {
        synchronized (this) {
            retireFilters();
            listener = null;
        }
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (!glReady) {
                    return;
                }
                freeRetired();
                deleteFrames();
                if (sourceTexture != GlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
                    sourceTexture = GlUtils.NO_TEXTURE;
                }
            }
        });
    }

    // ---- the current image ----

    public synchronized void setImageUri(Uri uri) {
        imageUri = uri;
    }

    /**
     * setUri and setSourceUri, like getSourceUri and getCurrentImage, write or read the same
     * imageUri field.
     */
    public void setUri(Uri uri) {
        setImageUri(uri);
    }

    public void setSourceUri(Uri uri) {
        setImageUri(uri);
    }

    public synchronized Uri getImageUri() {
        return imageUri;
    }

    public Uri getSourceUri() {
        return getImageUri();
    }

    public Uri getCurrentImage() {
        return getImageUri();
    }

    /**
     * Returns the held reference, not a copy; a commit on the GL thread may replace it at any
     * time.
     */
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bmp) {
        loadBitmap(bmp);
    }

    /**
     * Keeps the reference and marks it for upload on the next frame; filters and the preview
     * matrix stay, so they apply to the new picture, and a recycled bitmap leaves the view black.
     */
    public void loadBitmap(Bitmap bmp) {
        synchronized (this) {
            bitmap = bmp;
            textureDirty = true;
        }
        requestRender();
    }

    public void loadBitmap(Uri uri) {
        if (uri == null) {
            return;
        }
        // The loaded image becomes the current one, so a save picks it up.
        setImageUri(uri);
        // BitmapLoader runs on the calling thread; if it gives null, the view has no image and
        // frames show only the black clear.
        loadBitmap(BitmapLoader.loadBitmap(context, uri));
    }

    // A new picture: the live filters and the rotate/flip preview start over.
    public void replaceBitmap(Bitmap bmp, boolean resetEdits) {
        // With resetEdits false, the filters and turns carry over to the new picture.
        if (resetEdits) {
            synchronized (this) {
                retireFilters();
                orientation.reset();
            }
        }
        loadBitmap(bmp);
    }

    // ---- live filters ----

    public synchronized void setListener(BitmapListener l) {
        listener = l;
    }

    // Adjust preview: value 0..100 on the type's scale (see AdjustFilters).
    public void setFilter(int value, AdjustFilters.FilterType type) {
        if (type == null) {
            return;
        }
        synchronized (this) {
            GlFilter filter = adjustFilters.get(type);
            if (filter == null) {
                filter = AdjustFilters.createFilter(type);
                adjustFilters.put(type, filter);
            }
            adjustValues.put(type, value);
            AdjustFilters.adjust(filter, type, value);
        }
        requestRender();
    }

    // Drops the adjust filters.
    public void reset() {
        synchronized (this) {
            retireAdjustFilters();
        }
        requestRender();
    }

    // Sets the live effect filter by name; "none" (or an unknown name) clears it.
    public void applyLocalFilter(String code) {
        // Made outside the lock; a null result leaves no effect. The previous filter is retired
        // even when the same name is applied again, so each call costs a new filter and a new
        // init.
        GlFilter filter = FilterFactory.getInstance().createFilter(context, code);
        synchronized (this) {
            if (effectFilter != null) {
                retired.add(effectFilter);
            }
            effectFilter = filter;
        }
        requestRender();
    }

    // Drops the live preview filters and shows the last committed bitmap.
    public void clearLiveFilters() {
        synchronized (this) {
            retireFilters();
        }
        requestRender();
    }

    /**
     * Callers hold the lock; moving filters to retired rather than destroying them keeps GL calls
     * on the GL thread.
     */
    private void retireFilters() {
        if (effectFilter != null) {
            retired.add(effectFilter);
        }
        effectFilter = null;
        retireAdjustFilters();
    }

    private void retireAdjustFilters() {
        retired.addAll(adjustFilters.values());
        adjustFilters.clear();
        adjustValues.clear();
    }

    /**
     * Order: effect first, then adjust types in enum order. The returned list is new, so the GL
     * thread can walk it without the lock; a slider moved back to its neutral value drops its
     * pass.
     */
    private synchronized List<GlFilter> activeFilters() {
        List<GlFilter> filters = new ArrayList<>();
        if (effectFilter != null) {
            filters.add(effectFilter);
        }
        for (Map.Entry<AdjustFilters.FilterType, GlFilter> e : adjustFilters.entrySet()) {
            if (!AdjustFilters.isIdentity(e.getKey(), adjustValues.get(e.getKey()))) {
                filters.add(e.getValue());
            }
        }
        return filters;
    }

    // Bakes the adjust filters into the bitmap and hands it to the listener.
    public void commitEdits() {
        // renderToListener bakes every active filter, the effect one included, and drops them all,
        // just as commitFilter does.
        renderToListener();
    }

    // Bakes the effect filter into the bitmap and hands it to the listener.
    public void commitFilter() {
        renderToListener();
    }

    // Renders the filtered image at the bitmap's size. Without a GL surface (nothing has been drawn
    // yet) the filters cannot run: the unchanged bitmap is handed on with the failed flag set.
    private void renderToListener() {
        // Taken once here; in the fallback it becomes the failed flag, so an image with no active
        // filter comes back with failed false.
        final boolean filtered = !activeFilters().isEmpty();
        if (!glReady || !filtered || getBitmap() == null) {
            Bitmap current;
            synchronized (this) {
                current = bitmap;
                // Filters are dropped on this path too, so the preview then shows the plain
                // bitmap.
                retireFilters();
            }
            requestRender();
            deliver(current, filtered);
            return;
        }
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Checked again because a pause may come between queueing and running.
                Bitmap result = glReady ? renderOffscreen() : null;
                synchronized (ImageEditView.this) {
                    // Retired only after rendering, so the filters were still alive for
                    // renderOffscreen; the next frame frees them and uploads the new bitmap.
                    retireFilters();
                    if (result != null) {
                        bitmap = result;
                        textureDirty = true;
                    }
                }
                requestRender();
                deliver(result != null ? result : getBitmap(), result == null);
            }
        });
    }

    private void deliver(Bitmap result, boolean failed) {
        BitmapListener l;
        synchronized (this) {
            // Read under the lock but called outside it, so a slow listener does not hold the
            // monitor that onDrawFrame needs.
            l = listener;
        }
        if (l != null) {
            l.onBitmapUpdated(result, failed);
        }
    }

    // ---- rotate / flip preview ----

    public void rotateClockwise() {
        rotate(90f, true);
    }

    public void rotateAntiClockwise() {
        rotate(90f, false);
    }

    // Turns the preview by degrees, clockwise or anticlockwise.
    public void rotate(float degrees, boolean clockwise) {
        synchronized (this) {
            // Turns add up (two clockwise calls give 180 degrees) and any angle is allowed; the
            // matrix turns about the origin, which fitToView places at the image centre.
            orientation.postRotate(clockwise ? degrees : -degrees);
        }
        requestRender();
    }

    // Mirrors left and right.
    public void flipHorizontal() {
        synchronized (this) {
            // Mirrors about the image centre in the preview; a second call undoes it.
            orientation.postScale(-1f, 1f);
        }
        requestRender();
    }

    // Mirrors top and bottom.
    public void flipVertical() {
        synchronized (this) {
            orientation.postScale(1f, -1f);
        }
        requestRender();
    }

    // false: the orientation is back to the bitmap's own, the preview turns and flips are dropped.
    public void setOrientationChanged(boolean changed) {
        // true changes nothing.
        if (!changed) {
            synchronized (this) {
                orientation.reset();
            }
        }
    }

    public void refreshPreview() {
        requestRender();
    }

    // The bitmap with the preview turns and flips baked in; it becomes the current bitmap.
    public Bitmap getResultBitmap() {
        synchronized (this) {
            if (bitmap == null) {
                return null;
            }
            // With no turn or flip, the same bitmap object is returned.
            if (!orientation.isIdentity()) {
                // The new bitmap is sized to the turned image's bounds (a 400×300 bitmap turned 90
                // degrees becomes 300×400); live filters are not baked here.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), orientation, true);
                orientation.reset();
                textureDirty = true;
            }
        }
        requestRender();
        return getBitmap();
    }

    // ---- perspective ----

    /**
     * Keystone warp of the current bitmap. vOffset > 0 narrows the top edge (< 0 the bottom one),
     * hOffset > 0 shortens the right edge (< 0 the left one); at 50 an edge loses half its length.
     * With commit the result becomes the current bitmap.
     */
    public Bitmap warpBitmap(int hOffset, int vOffset, boolean commit) {
        Bitmap src = getBitmap();
        if (src == null) {
            return null;
        }
        float w = src.getWidth();
        float h = src.getHeight();
        // Example: a 1000×800 bitmap with vOffset 50 gives dx = 250, so the top corners move to x
        // 250 and 750 and the top edge keeps 500 pixels; hOffset −100 gives dy = 400, collapsing
        // the left edge to the point y = 400.
        float dx = Math.abs(vOffset) / 200f * w;
        float dy = Math.abs(hOffset) / 200f * h;
        float topInset = vOffset > 0 ? dx : 0f;
        float bottomInset = vOffset < 0 ? dx : 0f;
        float leftInset = hOffset < 0 ? dy : 0f;
        float rightInset = hOffset > 0 ? dy : 0f;
        float[] from = {0, 0, w, 0, w, h, 0, h};
        float[] to = {
                topInset, leftInset,
                w - topInset, rightInset,
                w - bottomInset, h - rightInset,
                bottomInset, h - leftInset};
        Matrix matrix = new Matrix();
        // Four point pairs give a perspective matrix that maps the bitmap's corners onto the inset
        // ones.
        matrix.setPolyToPoly(from, 0, to, 0, 4);
        // Same size as the source; pixels outside the warped shape stay transparent.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Without commit nothing changes, so the result can serve as a preview.
        if (commit) {
            loadBitmap(out);
        }
        return out;
    }

    // ---- GL ----

    private void requestRender() {
        // GLSurfaceView accepts this from any thread; it only marks a frame as wanted.
        surface.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context: every GL object of the old one is gone.
        sourceTexture = GlUtils.NO_TEXTURE;
        // Zeroing the frame size makes prepareFrames allocate fresh buffers and deleteFrames skip
        // names from the old context.
        frameWidth = 0;
        frameHeight = 0;
        synchronized (this) {
            textureDirty = true;
            // Filters get initialised again on their next run; retired ones are dropped without
            // destroy, since their objects are already gone.
            initialised.clear();
            retired.clear();
        }
        screenFilter = new GlFilter();
        screenFilter.init();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Set last, so other threads see the context as usable only after setup.
        glReady = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only stored; the viewport is set on every frame.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Retired filters are destroyed first, so they never draw again.
        freeRetired();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Bitmap current;
        Matrix turn;
        synchronized (this) {
            current = bitmap;
            // The matrix is copied under the lock so a turn from another thread cannot change it
            // mid-frame.
            turn = new Matrix(orientation);
        }
        if (current == null || current.isRecycled() || !uploadSource(current)) {
            // Returns with the view cleared to black.
            return;
        }
        int texture = sourceTexture;
        boolean fromFrame = false;
        if (!showOriginal) {
            int out = runFilters(activeFilters(), current.getWidth(), current.getHeight());
            if (out != GlUtils.NO_TEXTURE) {
                texture = out;
                fromFrame = true;
            }
        }
        // runFilters leaves its last frame buffer bound and the viewport at image size, so both
        // are reset for the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        fitToView(current.getWidth(), current.getHeight(), turn);
        // The screen quad starts at the image's top row, which a rendered frame holds at t = 1 and a
        // bitmap texture at t = 0: the two sets runFilters uses for its bottom-first quad.
        screenFilter.drawTextureWithBuffers(texture, screenCube, fromFrame ? bitmapCoords : frameCoords);
    }

    private boolean uploadSource(Bitmap current) {
        boolean dirty;
        synchronized (this) {
            // Read and cleared together under the lock, so a bitmap set meanwhile marks it dirty
            // again for the next frame.
            dirty = textureDirty;
            textureDirty = false;
        }
        // NO_TEXTURE also covers a fresh context, where the old texture is gone.
        if (dirty || sourceTexture == GlUtils.NO_TEXTURE) {
            if (sourceTexture != GlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
            }
            sourceTexture = GlUtils.loadTexture(current);
        }
        return sourceTexture != GlUtils.NO_TEXTURE;
    }

    // Screen quad: the image turned by the preview matrix, fitted into the view and centred.
    private void fitToView(int width, int height, Matrix turn) {
        // Corners in bitmap space (y down), centred on the origin, so the preview matrix turns and
        // mirrors about the image centre.
        float[] corners = {-width / 2f, -height / 2f, width / 2f, -height / 2f, -width / 2f, height / 2f, width / 2f, height / 2f};
        turn.mapPoints(corners);
        float maxX = 0;
        float maxY = 0;
        for (int i = 0; i < 8; i += 2) {
            maxX = Math.max(maxX, Math.abs(corners[i]));
            maxY = Math.max(maxY, Math.abs(corners[i + 1]));
        }
        // Example: a 400×200 image in a 1000×1000 view gives maxX 200, maxY 100 and scale 2.5, so
        // x spans ±1 and y ±0.5; turned 90 degrees, maxX is 100 and maxY 200, scale stays 2.5, x
        // spans ±0.5 and y ±1.
        float scale = Math.min(viewWidth / (2f * maxX), viewHeight / (2f * maxY));
        float[] cube = new float[8];
        for (int i = 0; i < 8; i += 2) {
            cube[i] = corners[i] * scale / (viewWidth / 2f);
            // The sign change turns bitmap y (down) into GL y (up).
            cube[i + 1] = -corners[i + 1] * scale / (viewHeight / 2f);
        }
        // Corners in the order top-left, top-right, bottom-left, bottom-right of the image.
        screenCube.put(cube).position(0);
    }

    // Runs the filters one after the other through two frame buffers of the image's size; returns
    // the texture holding the result (upright in GL terms), or NO_TEXTURE with no filter.
    private int runFilters(List<GlFilter> filters, int width, int height) {
        if (filters.isEmpty()) {
            return GlUtils.NO_TEXTURE;
        }
        prepareFrames(width, height);
        GLES20.glViewport(0, 0, width, height);
        int input = sourceTexture;
        FloatBuffer coords = bitmapCoords;
        int target = 0;
        for (GlFilter filter : filters) {
            // Filters made on other threads are initialised here, the first time they run in this
            // context.
            if (!initialised.contains(filter)) {
                filter.init();
                initialised.add(filter);
            }
            filter.setFrameSize(width, height);
            filter.setOutputSize(width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[target]);
            // Cleared to transparent so nothing from an earlier frame remains.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.drawTextureWithBuffers(input, flatCube, coords);
            input = frameTextures[target];
            // After the first pass the input is a frame texture, which is already bottom-up.
            coords = frameCoords;
            // Alternating targets means a pass never reads the texture it writes; three filters
            // write 0, 1, 0 and return frameTextures[0].
            target = 1 - target;
        }
        return input;
    }

    private void prepareFrames(int width, int height) {
        // Buffers are kept across frames and rebuilt only when the image size changes.
        if (width == frameWidth && height == frameHeight) {
            return;
        }
        deleteFrames();
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        GLES20.glGenTextures(2, frameTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            // Storage only, with no data; every pass clears before drawing.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        frameWidth = width;
        frameHeight = height;
    }

    private void deleteFrames() {
        // frameWidth 0 means nothing is allocated in this context, so names are never deleted
        // twice or across contexts.
        if (frameWidth == 0) {
            return;
        }
        GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
        GLES20.glDeleteTextures(2, frameTextures, 0);
        frameWidth = 0;
        frameHeight = 0;
    }

    private void freeRetired() {
        List<GlFilter> done;
        synchronized (this) {
            // Copied and cleared under the lock; destroy runs outside it.
            done = new ArrayList<>(retired);
            retired.clear();
        }
        for (GlFilter filter : done) {
            // A filter that never ran in this context has nothing to free, so only initialised
            // ones are destroyed.
            if (initialised.remove(filter)) {
                filter.destroy();
            }
        }
    }

    // On the GL thread: the filtered bitmap at full size, read back from the frame buffer.
    private Bitmap renderOffscreen() {
        Bitmap current = getBitmap();
        // Runs on the GL thread only, with the same chain as onDrawFrame at the bitmap's full
        // size, ignoring the preview turns and showOriginal.
        if (current == null || current.isRecycled() || !uploadSource(current)) {
            return null;
        }
        int width = current.getWidth();
        int height = current.getHeight();
        int out = runFilters(activeFilters(), width, height);
        if (out == GlUtils.NO_TEXTURE) {
            return null;
        }
        // The last filter drew into the other frame buffer's texture: bind the one holding "out".
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, out == frameTextures[0] ? frameBuffers[0] : frameBuffers[1]);
        // Four bytes per pixel, e.g. 48,000,000 bytes for a 4000×3000 image.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        pixels.position(0);
        Bitmap upsideDown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // glReadPixels gives RGBA bytes, the byte order copyPixelsFromBuffer expects for
        // ARGB_8888.
        upsideDown.copyPixelsFromBuffer(pixels);
        // GL rows run bottom to top.
        Matrix flip = new Matrix();
        flip.postScale(1f, -1f);
        Bitmap result = Bitmap.createBitmap(upsideDown, 0, 0, width, height, flip, false);
        // Only the flipped copy is kept, so the intermediate bitmap is recycled at once.
        upsideDown.recycle();
        return result;
    }
}
