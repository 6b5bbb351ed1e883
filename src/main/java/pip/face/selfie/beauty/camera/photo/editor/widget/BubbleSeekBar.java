/*
 * A seek bar that, while the user drags, shows a text bubble with the current value above the
 * thumb in a separate panel window. The constructor installs an internal change listener and
 * blocks any later standard listener, so callers receive events through
 * OnBubbleSeekBarChangeListener instead. On touch start the internal listener asks FloaterManager
 * to add the Floater window over the seek bar. On each user change it moves the label to the
 * thumb's center and updates the text, and on touch end it removes the window. FloaterManager's
 * showing flag keeps the add and remove calls paired.
 */
package pip.face.selfie.beauty.camera.photo.editor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dalnevik.util.DebugLog;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class BubbleSeekBar extends AppCompatSeekBar {

  /**
   * Becomes true once the constructor installs seekBarListener, so every later call to
   * setOnSeekBarChangeListener only logs a warning.
   */
  private boolean listenerSet = false;
  /**
   * min and max only scale the number shown in the bubble; they do not change the bar's own
   * progress range.
   */
  private int min = 0;
  private int max = 100;
  private boolean bubbleEnabled = true;
  private String suffix ="%";
  /**
   * Set only through setThumb; the listener callbacks dereference it, so a thumb must be set
   * before the first touch.
   */
  private Drawable thumbDrawable;

  public BubbleSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    floaterManager = new FloaterManager(context);

    // Field initializers have already run by this point, so seekBarListener is non-null here and
    // becomes the single installed listener.
    setOnSeekBarChangeListener(seekBarListener);
  }


  private FloaterManager floaterManager;
  private OnBubbleSeekBarChangeListener bubbleListener;

  public void setBubbleListener(OnBubbleSeekBarChangeListener bubbleListener) {
    this.bubbleListener = bubbleListener;
  }

  /**
   * Read only when tracking starts, so changing it while the bubble is showing takes effect on the
   * next touch.
   */
  public void setBubbleEnabled(boolean enableBubble) {
    this.bubbleEnabled = enableBubble;
  }

  @Deprecated
  @Override
  public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
    if (listenerSet) {
      DebugLog.logWithTag("BubbleSeekBar",
          "Use OnBubbleSeekBarChangeListener instead of OnSeekBarChangeListener!!!!!");
    } else {
      super.setOnSeekBarChangeListener(l);
    }
    listenerSet = true;
  }

  @Override public void setThumb(Drawable thumb) {
    super.setThumb(thumb);
    this.thumbDrawable = thumb;
  }

  // frame layout that holds the (window) view
  public class Floater extends FrameLayout {

    public TextView label;

    /**
     * Last requested label center in the floater's coordinates, kept so that onLayout can restore
     * the same position.
     */
    private int bubbleCenter;

    public Floater(Context context) {
      super(context);
      label = new TextView(context);
      // suffix is the outer seek bar's field, so the bubble text is, for example, "0%".
      label.setText("0" + suffix);
      label.setTextColor(Color.parseColor("#806BCE"));
      label.setGravity(Gravity.CENTER);
      label.setBackgroundResource(R.drawable.ke);
      addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
          Gravity.TOP | Gravity.LEFT));
    }

    /**
     * Shifts the label in place without a relayout. With a measured width of 80 and a left padding
     * of 10, halfWidth is 35, so a center of 200 puts the label's left edge at 165.
     */
    public void updatePosition(int centerX) {
      bubbleCenter = centerX;
      int halfWidth = (label.getMeasuredWidth() - label.getPaddingLeft()) / 2;
      final int dx = bubbleCenter - halfWidth;
      label.offsetLeftAndRight(dx - label.getLeft());
    }

    public void setProgressText(int progress){
      label.setText(progress + suffix);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right,
        int bottom) {
      // Uses the same formula as updatePosition, so a layout pass does not snap the label back to
      // the left edge.
      int halfWidth = (label.getMeasuredWidth() - label.getPaddingLeft()) / 2;
      int lastBubbleLeft = bubbleCenter - halfWidth;
      label.layout(lastBubbleLeft, 0, lastBubbleLeft + label.getMeasuredWidth(),
          label.getMeasuredHeight());
    }

    /**
     * Fills the given width, which FloaterManager sets to the screen width, and is only as tall as
     * the label.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      measureChildren(widthMeasureSpec, heightMeasureSpec);
      int w = MeasureSpec.getSize(widthMeasureSpec);
      int h = label.getMeasuredHeight();
      setMeasuredDimension(w, h);
    }
  }

  public interface OnBubbleSeekBarChangeListener {

    void onBubbleProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTracking(SeekBar seekBar);

    void onStopTracking(SeekBar seekBar);
  }

  public class FloaterManager {

    private final WindowManager windowManager;
    private Floater floater;
    private boolean showing;

    public FloaterManager(Context context) {
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      floater = new Floater(context);

      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      // screenSize is initialized by its field declaration before this constructor body runs, so
      // it is non-null here.
      screenSize.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Seek bar position in its window, filled by updateLayout; moveFloater needs it, so
     * updateLayout must run first.
     */
    private int[] location = new int[2];

    private WindowManager.LayoutParams createLayoutParams(IBinder windowToken) {
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.gravity = Gravity.START | Gravity.TOP;
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      params.format = PixelFormat.TRANSLUCENT;
      params.flags = applyFlags(params.flags);
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
      params.token = windowToken;
      params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
      return params;
    }

    /**
     * Turns an x value relative to the seek bar into the floater's x by adding the seek bar's
     * window x.
     */
    private void moveFloater(int rawX) {
      floater.updatePosition(rawX + location[0]);
    }

    private void updateLayout(View view, WindowManager.LayoutParams params) {
      measureFloater();
      int height = floater.getMeasuredHeight();
      int padding = 0;
      view.getLocationInWindow(location);
      int x = 0;
      // Places the floater directly above the seek bar. For example, a seek bar top of 900 and a
      // floater height of 60 give y = 840.
      int y = location[1] - height - padding;
      params.x = x;
      params.y = y;
      params.width = screenSize.x;
      params.height = height;
    }

    private void addFloater(WindowManager.LayoutParams params) {
      windowManager.addView(floater, params);
    }

    /**
     * Clears six flags and then sets four of them again. The net result is that the not-touchable,
     * not-focusable, ignore-cheek-presses and layout-no-limits flags are set, while
     * watch-outside-touch and alt-focusable-IM stay cleared. Because the window is not touchable,
     * touches pass through to the seek bar below.
     */
    private int applyFlags(int flags) {
      return flags & ~(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
          | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
          | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
          | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
          | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
          | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    private Point screenSize = new Point();

    private void measureFloater() {
      int widthSpec = MeasureSpec.makeMeasureSpec(screenSize.x, MeasureSpec.EXACTLY);
      int heightSpec = MeasureSpec.makeMeasureSpec(screenSize.y, MeasureSpec.AT_MOST);
      floater.measure(widthSpec, heightSpec);
    }

    private boolean isShowing() {
      return showing;
    }

    public void hide() {
      // Guards removeView so it is never called on a floater that was not added.
      if (!isShowing()) return;
      showing = false;
      windowManager.removeView(floater);
    }

    public void updateBubble(Rect bounds, int progress) {
      // Does nothing while the bubble is hidden, for example when the bubble is disabled.
      if (!isShowing()) return;
      int centerX = bounds.centerX();
      moveFloater(centerX);
      floater.setProgressText(progress);
    }

    public void show(View seekBar, Rect bounds) {
      if (isShowing()) return;
      IBinder windowToken = seekBar.getWindowToken();
      // A null token means the seek bar is not attached to a window, so no panel can be added.
      if (windowToken == null) return;
      WindowManager.LayoutParams params = createLayoutParams(windowToken);
      params.gravity = Gravity.START | Gravity.TOP;
      // Must run before moveFloater because it measures the floater and fills location.
      updateLayout(seekBar, params);
      showing = true;
      moveFloater(bounds.centerX());
      addFloater(params);
    }
  }

  private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
    @Override public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
      if (fromUser) {
        // Maps progress from 0 to 100 onto min to max. With min 10 and max 60, progress 50 shows
        // 10 + 25 = 35. The bubble listener still receives the raw progress.
        floaterManager.updateBubble(thumbDrawable.getBounds(), min + (int) ((max - min) * progress / 100.0F));
      }
      if (bubbleListener != null) {
        bubbleListener.onBubbleProgressChanged(seekBar, progress, fromUser);
      }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
      if (bubbleEnabled) {
        floaterManager.show(seekBar, thumbDrawable.getBounds());
      }
      if (bubbleListener != null) {
        bubbleListener.onStartTracking(seekBar);
      }
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      // Hides the bubble regardless of bubbleEnabled; hide returns early when nothing is showing.
      floaterManager.hide();
      if (bubbleListener != null) {
        bubbleListener.onStopTracking(seekBar);
      }
    }
  };
}
