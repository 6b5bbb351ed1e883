/*
 * Turns touch gestures on a GLSurfaceView into the centre, radius and slope of a focus blur and
 * passes them to a FocusRenderer through setBlurParams. setup() must run first, because it creates
 * the renderer that the other methods use, and onLayout centres the blur once the view is laid
 * out. One finger moves the centre after it travels past a threshold. A second finger switches to
 * pinch mode, where the finger spacing scales the radius and turning the line between the fingers
 * rotates the blur. capture() asks the renderer for the output bitmap, which comes back through
 * the callback given to setup().
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class FocusGLSurfaceView extends GLSurfaceView {
    public static float defaultScale = 1.0f;
    /**
     * Set by setup(); until then capture() and reset() do nothing.
     */
    FocusRenderer renderer;
    float lastAngle = 0.0f;
    PointF center = new PointF();
    PointF downPoint = new PointF();
    PointF lastPoint = new PointF();
    float lastDistance = 0.0f;
    /**
     * Blur radius in pixels, kept equal to scale × 200, so 200 is the radius at scale 1.
     */
    float radius = 200.0f;
    float rotationAngle = 0.0f;
    float scale = 1.0f;
    /**
     * Negative tangent of rotationAngle, which is the form in which the rotation reaches the
     * renderer.
     */
    float rotationSlope = 0.0f;
    float startAngle = 0.0f;
    /**
     * Stays false until the current finger has moved past the threshold from downPoint, and until
     * then move events change nothing.
     */
    boolean dragging = false;
    int pendingId = -1;
    FocusGLSurfaceView.TouchMode touchMode;

    /**
     * Returns false when setup() has not run; otherwise the bitmap arrives later through the
     * renderer's callback rather than being returned here.
     */
    public boolean capture() {
        if(renderer != null) {
            renderer.requestCapture();
            return true;
        } else {
            return false;
        }
    }

    public FocusGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchMode = TouchMode.NONE;
    }

    public void reset() {
        if(renderer != null) {
            this.lastAngle = 0.0F;
            this.rotationAngle = 0.0F;
            this.rotationSlope = 0.0F;
            this.lastDistance = 0.0F;
            this.radius = 200.0F;
            this.scale = 1.0F;
            this.downPoint.set(0.0F, 0.0F);
            // Integer division puts the centre on whole pixels, so a view 1081 pixels wide gives x
            // = 540.
            this.center.set(this.getWidth() / 2, this.getHeight() / 2);
            this.lastPoint.set(0.0F, 0.0F);
            renderer.setBlurParams((int)this.center.x, (int)this.center.y, this.radius, this.rotationSlope);
            this.requestRender();
        }

    }

    public void setup(Context context, Bitmap bitmap, FocusRenderer.BitmapCallback bitmapListener, float aspectRatio, FocusRenderer.FilterType type) {
        // The GLES version must be set before setRenderer. RENDERMODE_WHEN_DIRTY draws frames only
        // when requested, not continuously.
        this.setEGLContextClientVersion(2);
        renderer = new FocusRenderer(context, this, bitmap, aspectRatio, type);
        renderer.setBitmapListener(bitmapListener);
        this.setRenderer(renderer);
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
    public void setFilterType(FocusRenderer.FilterType type){
        renderer.setFilterType(type);
    }

    public void setNormalFilter(boolean enable){
        // Only a change of state is forwarded, so the repeated calls that touch moves produce
        // reach the renderer once.
        if(renderer.isNormalFilter() != enable){
            renderer.setNormalFilter(enable);
        }
    }
    public void toggleRangeLine(){
        renderer.setShowRangeLine(!renderer.isShowRangeLine());
    }
    public boolean isShowRangeLine(){
        return renderer.isShowRangeLine();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recentres the blur on every layout pass, so a size change discards a centre the user has
        // dragged.
        this.center.set((right - left) / 2, (bottom - top) / 2);
        this.renderer.setBlurParams((int)this.center.x, (int)this.center.y, this.radius, this.rotationSlope);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                this.touchMode = TouchMode.DRAG;
                this.downPoint.set(event.getX(), event.getY());
                this.dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                this.touchMode = TouchMode.NONE;
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int)event.getX();
                int y = (int)event.getY();
                if(this.dragging) {
                    if(this.touchMode == TouchMode.SCALE) {
                        if(event.getPointerCount() == 2) {
                            // Scale changes by the ratio of new to previous finger spacing:
                            // spacing 300 → 450 gives 1.5, so scale 1 becomes 1.5 and radius
                            // becomes 300.
                            float scaleDelta = this.pinchDistance(event) / this.lastDistance;
                            float newScale = this.scale * scaleDelta;
                            this.lastDistance = this.pinchDistance(event);
                            this.radius = newScale * 200.0f;
                            this.scale = newScale;
                            this.renderer.setBlurParams((int)this.center.x, (int)this.center.y, this.radius, this.rotationSlope);
                            float deltaAngle = this.pinchAngle(event) - this.lastAngle;
                            // Turns of 3 degrees or more between move events are dropped as jumps.
                            // lastAngle is still updated below, so rotation resumes from the new
                            // angle on the next event.
                            if(Math.abs(deltaAngle) < 3.0F) {
                                this.rotationAngle += deltaAngle;
                                // Wraps the angle back into [-180, 180]: 190 becomes 10 - 180 =
                                // -170, and -190 becomes -10 + 180 = 170.
                                if(this.rotationAngle > 180.0F) {
                                    this.rotationAngle = this.rotationAngle % 180.0F - 180.0F;
                                } else if(this.rotationAngle < -180.0F) {
                                    this.rotationAngle = this.rotationAngle % 180.0F + 180.0F;
                                }

                                // For example, rotationAngle 45 gives slope -1, and near ±90 the
                                // tangent grows very large.
                                this.rotationSlope = (float)(-Math.tan(this.rotationAngle * Math.PI / 180.0D));
                                Log.d("lianglei", "rotationSlope( " + this.rotationAngle + " / " + this.pinchAngle(event) + " )" + deltaAngle );
                            }

                            this.lastAngle = this.pinchAngle(event);
                        }
                    } else if(this.touchMode == TouchMode.DRAG) {
                        float newX = this.center.x + (x - (int)this.lastPoint.x);
                        float newY = this.center.y + (y - (int)this.lastPoint.y);
                        // x may leave the view by up to half the radius (with radius 200 and width
                        // 1080, anywhere between -100 and 1180), while y must stay inside the
                        // view. Each axis is checked on its own, so a blocked axis doesn't stop
                        // the other.
                        if(newX > -this.radius / 2.0F && newX < this.getWidth() + this.radius / 2.0F) {
                            this.center.x = newX;
                        }

                        if(newY > 0.0F && newY < this.getHeight()) {
                            this.center.y = newY;
                        }

                        Log.d("lianglei", "blurCenterP( " + newX + " / " + newY + " )");
                        this.renderer.setBlurParams((int)this.center.x, (int)this.center.y, this.radius, this.rotationSlope);
                        // Only x is clamped to the view before it becomes the reference point for
                        // the next move.
                        x = Math.max(Math.min(x, this.getWidth()), 0);
                        this.lastPoint.set(x, y);
                    }
                } else if(this.distance(this.downPoint, new PointF(x, y)) > 40.0F) {
                    // Movement only counts as a drag once it passes a small threshold.
                    this.dragging = true;
                    this.lastPoint.set(x, y);
                    // Zeroed so that the first pinch move compares against 0 degrees, and unless
                    // the fingers lie near horizontal that change is 3 degrees or more and is
                    // ignored.
                    this.lastAngle = 0.0F;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode for the rest of the gesture, and nothing
                // returns to DRAG before a new ACTION_DOWN. Scaling applies only once dragging is
                // true.
                this.touchMode = TouchMode.SCALE;
                if(event.getPointerCount() == 2) {
                    this.lastDistance = this.pinchDistance(event);
                }
        }

        // Consumes every event so that the rest of the gesture keeps coming to this view.
        return true;
    }

    private float distance(PointF a, PointF b) {
        return (float)Math.sqrt(Math.pow(Math.abs(a.x - b.x), 2.0D) + Math.pow(Math.abs(a.y - b.y), 2.0D));
    }

    /**
     * Spacing in pixels between the first two pointers; the caller checks that exactly two are
     * down.
     */
    private float pinchDistance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Direction from pointer 0 to pointer 1 in degrees, as given by atan2, in the range -180 to
     * 180.
     */
    private float pinchAngle(MotionEvent e) {
        float dx = e.getX(1) - e.getX(0);
        float dy = e.getY(1) - e.getY(0);
        return (float)Math.toDegrees(Math.atan2(dy, dx));
    }

    enum TouchMode {
        NONE,
        DRAG,
        SCALE
    }
}
