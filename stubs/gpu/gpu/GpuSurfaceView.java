// Stand-in for the display compositor's part in android.view.SurfaceView, not app code: a
// Robolectric shadow (over Robolectric's own, which keeps the fake holder) that reports the view's
// size to its surface and draws what the surface shows into the view, so that View.draw(Canvas)
// and screenshots show it. Only GLSurfaceView (GpuGLSurfaceView) has content here.
package gpu;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(SurfaceView.class)
public class GpuSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView surfaceView;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return super.getHolder();
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached();
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = reflector(SurfaceViewReflector.class, surfaceView).setFrame(left, top, right, bottom);
        sized(right - left, bottom - top);
        return changed;
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        reflector(SurfaceViewReflector.class, surfaceView).dispatchDraw(canvas);
        drawSurface(canvas);
    }

    /** The view went on a window. */
    void attached() {
    }

    /** The view was laid out at this size. */
    void sized(int width, int height) {
    }

    /** Draws the surface's current content over the view. */
    void drawSurface(Canvas canvas) {
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        void dispatchDraw(Canvas canvas);
    }
}
