/*
 * Combines a photo view and a sticker layer, inflated from a layout, into one widget that relays
 * sticker and photo gestures to listeners registered per event and can render both layers into one
 * bitmap. A private dispatcher is set as the listener on both child views. Whenever the photo's
 * display matrix changes, it hands that matrix to every sticker and recomputes the clip rectangle
 * around the shown image. Tap relays fire only once interactionState reaches STARTED, which takes
 * both a layout pass and the photo view's runnable. The add-listener methods need the dispatcher,
 * so they must not be called after release().
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalnevik.util.DeviceUtils;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerIcon;
import com.fentedex.photoedit.sticker.StickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * A view that stacks a {@link StickerView} over a {@link PhotoView} and keeps the stickers in step with the
 * photo's matrix.
 * <p>
 * To capture the bitmap it draws the photo and the stickers into one bitmap and crops it to the aspect ratio of the
 * source bitmap.
 */
public class StickerPhotoView extends FrameLayout {
  public enum StickerEvent {
    Clicked, Deleted, DragFinished, ZoomFinished, Flipped, DoubleTapped, NewSticker, FocusCleared,
    OtherSetting, OnFocusChanged, OnEraserEnd
  }

  public interface Callback<T> { void accept(T t); }
  public interface BiCallback<T, Y> { void accept(T t, Y y); }

  /**
   * Bit flags for interactionState. FINISHED (3) holds both bits; a layout clears the LAYOUT bit
   * and the photo view's runnable clears the PHOTO_LOADED bit. The state therefore reaches STARTED
   * (0) only after both have happened, in either order.
   */
  private static final int STARTED = 0, LAYOUT = 1, PHOTO_LOADED = 2, FINISHED = 3;
  /**
   * stickerMatrix is a scratch matrix shared by matrix updates and sticker placement, so its
   * contents are overwritten on each use. identityMatrix is only passed to setDisplayMatrix to
   * undo user zoom and pan.
   */
  private final Matrix stickerMatrix = new Matrix(), identityMatrix = new Matrix();

  private int interactionState = FINISHED;

  private PhotoView photoView;
  private StickerView stickerView;
  private Bitmap sourceBitmap;
  private StickerEventDispatcher eventDispatcher;

  public StickerPhotoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StickerPhotoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Attaching the inflated layout to this view is what lets the findViewById calls below find
    // the two children.
    LayoutInflater.from(context).inflate(R.layout.dv, this, true);

    photoView = findViewById(R.id.ks);
    stickerView = findViewById(R.id.o0);

    // Runs after both child views are found, because the dispatcher built here registers itself on
    // them.
    setupListeners();
  }

  /**
   * Tells whether a sticker icon type is left out on this device
   * @return True if it is a perspective type and perspective icons are disabled on this device
   */
  private static boolean isLeftOutIcon(StickerIcon.IconType type) {
    switch (type) {
      case UpPerspective:
      case DownPerspective:
      case LeftPerspective:
      case RightPerspective:
        // Decided once in the static block at the end of the class, from the device manufacturer
        // and API level.
        return perspectiveWorkaround;
      default:
        return false;
    }
  }

  /**
   * Draws both views into a [Bitmap]
   * @return The bitmap with photo and stickers
   */
  public Bitmap captureBitmap() {
    // Resetting first means the photo is drawn fitted. The crop in renderCroppedBitmap relies only
    // on the view and bitmap sizes, so it matches only a fitted image. Sticker focus is also
    // cleared before drawing.
    resetPhotoZoom();
    return renderCroppedBitmap();
  }

  /**
   * Sets all available sticker icons, will omit perspective ones if not supported
   * @param icons The sticker icons
   */
  public void setStickerIcons(Context context, StickerIcon.IconType[] icons) {
    // A null array is ignored and leaves the current icons in place; null entries are skipped one
    // by one.
    if (icons == null) return;

    List<StickerIcon> newIcons = new ArrayList<>(icons.length);
    for (StickerIcon.IconType currentIcon : icons) {
      if (currentIcon == null || isLeftOutIcon(currentIcon)) continue;

      newIcons.add(currentIcon.constructIcon(context));
    }

    stickerView.setStickerIcons(newIcons);
  }

  /**
   * Sets the main bitmap
   * @param bitmap The main photo
   */
  public void setSourceBitmap(Bitmap bitmap) {
    photoView.setImageBitmap(bitmap);

    sourceBitmap = bitmap;
  }

  public void bringToFront(Sticker sticker) {
    stickerView.bringToFront(sticker);
  }

  public void setStickerFocusLocked(boolean locked) {
    stickerView.setFocusLocked(locked);
  }

  /**
   * Needs the dispatcher, so it throws NullPointerException once release() has nulled it; the same
   * holds for the two add methods below.
   */
  public boolean addOutsideTapRunnable(Runnable toCall) {
    return eventDispatcher.outsideTapRunnables.add(toCall);
  }

  public boolean addPhotoTapListener(BiCallback<Float, Float> toCall) {
    return eventDispatcher.photoTapListeners.add(toCall);
  }

  public boolean addStickerListener(StickerEvent event, Callback<Sticker> listener) {
    // The dispatcher's constructor gives every StickerEvent its own list, so get() finds a list
    // for any event until release().
    return eventDispatcher.stickerEventListeners.get(event).add(listener);
  }

  @Deprecated
  public StickerView getStickerView() {
    return stickerView;
  }

  public void addSticker(Sticker sticker) {
    stickerView.addSticker(sticker);

    invalidate();
  }

  public void setStickersLocked(boolean locked) {
    stickerView.setLocked(locked);
  }

  /**
   * Gets the currently focused sticker
   * @return The focused sticker if it exists
   */
  public Sticker getCurrentSticker() {
    return stickerView.getCurrentSticker();
  }

  /**
   * Clears focus from all stickers
   */
  public void clearStickerFocus() {
    stickerView.clearStickerFocus();
  }

  public void setStickersConstrained(boolean constrained) {
    stickerView.setConstrained(constrained);
  }

  public boolean removeCurrentSticker() {
    return stickerView.removeCurrentSticker();
  }

  /**
   * Gets the number of available stickers
   * @return The number of stickers
   */
  public int getStickerCount() {
    return stickerView.getStickerCount();
  }

  public void clearStickers() {
    stickerView.removeAllStickers();
  }

  /**
   * Releases all stickers, drops the source bitmap and clears the listeners
   */
  public void release() {
    stickerView.releaseAll();
    sourceBitmap = null;

    // The null check makes a second release() call skip the listener cleanup.
    if (eventDispatcher != null) {
      eventDispatcher.clearListeners();
      eventDispatcher = null;
    }
  }

  @Override
  public void invalidate() {
    // Invalidates both children as well, so a redraw of this container also refreshes the photo
    // and the stickers.
    photoView.invalidate();
    stickerView.invalidate();

    super.invalidate();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // ANDing with 2 clears the LAYOUT bit: 3 becomes 2, or 1 (runnable already ran) becomes 0. A
    // state of 0 stays 0 on later layouts.
    interactionState &= PHOTO_LOADED;
  }

  /**
   * Shows the photo fitted again, without zoom or pan, and clears the sticker focus
   */
  private void resetPhotoZoom() {
    // The photo is set to its fitted display matrix, dropping any user zoom or pan before capture.
    photoView.setDisplayMatrix(identityMatrix);
    clearStickerFocus();
  }

  /**
   * Shrinks the rect about its centre so each side becomes shrink times its old length. For
   * example, width 2000 with shrink 0.54 trims 460 from each side, leaving 1080.
   */
  private void shrinkRect(RectF rect, float shrink) {
    float trim = 1 - shrink;
    float horizontalTrim = rect.width() * trim / 2;
    float verticalTrim = trim * rect.height() / 2;

    rect.top += verticalTrim;
    rect.bottom -= verticalTrim;
    rect.left += horizontalTrim;
    rect.right -= horizontalTrim;
  }

  /**
   * Draws the photo and the stickers and crops the result to the aspect ratio of the source bitmap
   * @return The combined bitmap
   */
  private Bitmap renderCroppedBitmap() {
    // The view size
    final float scaledDestH = getHeight(), scaledDestW = getWidth();
    final RectF destBounds = new RectF(0, 0, scaledDestW, scaledDestH);
    // The bitmap size
    final RectF bitBounds = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
    // Bitmap to write to
    Bitmap bitmap = Bitmap.createBitmap((int) scaledDestW, (int) scaledDestH, Bitmap.Config.ARGB_8888);

    // Create graphics
    Canvas canvas = new Canvas(bitmap);

    photoView.draw(canvas);
    // Stickers are drawn after the photo so they land on top of it in the captured bitmap.
    stickerView.dispatchDraw(canvas);

    // StickerPhotoView height in aspect ratio scalar relative to view width
    float normalizedDestHeight = scaledDestH / scaledDestW;
    // Both ratios are height over width, so the smaller value is the relatively wider shape.
    float normalizedBitHeight = (bitBounds.bottom) / (bitBounds.right);

    // If the bitmap is relatively wider, crop top and bottom
    if (normalizedBitHeight < normalizedDestHeight) {
      // Example: view 1080x1920 and bitmap 2000x1000. The fitted image is 1000*1080/2000 = 540
      // tall, so (1920-540)/2 = 690 is cut from the top and the bottom.
      float heightCompensation = (scaledDestH - bitBounds.height() * scaledDestW / bitBounds.width()) / 2;

      // Continuing the example, the crop starts at y = 690 with height 1920 - 1380 = 540, the band
      // where the fitted image sits.
      bitmap = Bitmap.createBitmap(bitmap, 0, (int) heightCompensation, (int) destBounds.width(), (int) (destBounds.height() - 2 * heightCompensation));
    } else if (normalizedBitHeight > normalizedDestHeight) {
      // A relatively taller bitmap leaves side bars, so the same sums run on the width. Equal
      // ratios skip both branches and return the full view bitmap.
      float widthCompensation = (scaledDestW - bitBounds.width() * scaledDestH / bitBounds.height()) / 2;

      bitmap = Bitmap.createBitmap(bitmap, (int) widthCompensation, 0, (int) (destBounds.width() - 2 * widthCompensation), (int) destBounds.height());
    }

    return bitmap;
  }

  private void setupListeners() {
    photoView.O000000o(new Runnable() {
      @Override
      public void run() {
        if (interactionState > STARTED) {
          // ANDing with 1 clears the PHOTO_LOADED bit: 3 becomes 1, or 2 (already laid out)
          // becomes 0. The > STARTED check leaves 0 untouched.
          interactionState &= LAYOUT;
        }
      }
    });
    eventDispatcher = new StickerEventDispatcher();
  }

  /**
   * Receives every callback from both child views and fans each one out to the listener lists held
   * here.
   */
  private class StickerEventDispatcher implements View.OnLongClickListener, StickerView.StickerOperationListener,
      PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnMatrixChangedListener {
    private final Rect tempRect = new Rect();
    private final RectF tempRectF = new RectF();
    private List<Callback<View>> longClickListeners;
    private List<BiCallback<Float, Float>> photoTapListeners;
    private List<Runnable> outsideTapRunnables;
    private List<BiCallback<Sticker, Sticker>> stickerReplacedListeners;
    private Map<StickerEvent, List<Callback<Sticker>>> stickerEventListeners;

    private StickerEventDispatcher() {
      registerStickerListeners();
      registerPhotoListeners();
    }

    private void clearListeners() {
      if (stickerEventListeners != null) {
        stickerEventListeners.clear();
      }
      if (stickerReplacedListeners != null) {
        stickerReplacedListeners.clear();
      }
    }

    private void registerPhotoListeners() {
      photoView.setOnMatrixChangeListener(this);
      photoView.setOnPhotoTapListener(this);
      photoView.setOnLongClickListener(this);

      photoTapListeners = new ArrayList<>(0);
      outsideTapRunnables = new ArrayList<>(0);
      longClickListeners = new ArrayList<>(0);
    }

    private void registerStickerListeners() {
      stickerView.setOperationListener(this);

      stickerEventListeners = new HashMap<>();
      stickerReplacedListeners = new ArrayList<>(1);
      // One empty list per enum value, so every event can be looked up without a null check.
      for (StickerEvent event : StickerEvent.values()) {
        stickerEventListeners.put(event, new ArrayList<Callback<Sticker>>(0));
      }
    }

    @Override
    public void onOutsidePhotoTap() {
      // Outside-tap runnables run only once the state has reached STARTED, which needs both a layout
      // and the photoView runnable.
      if (interactionState == STARTED) {
        clearStickerFocus();
        for (Runnable toCall : outsideTapRunnables) {
          toCall.run();
        }
      }
    }

    @Override
    public void onMatrixChanged(RectF rect) {
      // Copies the photo's current display matrix into the shared scratch matrix, so each sticker
      // gets the same transform.
      photoView.getDisplayMatrix(stickerMatrix);
      // Update the matrix for all stickers
      for (Sticker sticker : stickerView.getStickers()) {
        if (sticker == null) continue;

        sticker.setPhotoMatrix(stickerMatrix);

        stickerView.invalidate();
      }

      // Resize matrix bounds to clip around image area
      if (sourceBitmap != null) {
        tempRect.set(0, 0, getWidth(), getHeight());
        tempRectF.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

        // If width is larger than height we can assume the image is snug with the sides
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
          shrinkRect(tempRectF, tempRect.width() / tempRectF.width());

          // At scale 1 the diff is (1920-540)/2 = 690, clipping stickers to rows 690 through 1230.
          // A larger zoom shrinks the diff, and below 0 it widens the clip past the view.
          float diff = (tempRect.height() - tempRectF.height() * photoView.getScale()) / 2;
          tempRect.top += diff;
          tempRect.bottom -= diff;
        } else {
          shrinkRect(tempRectF, tempRect.height() / tempRectF.height());

          float diff = (tempRect.width() - tempRectF.width() * photoView.getScale()) / 2;
          tempRect.left += diff;
          tempRect.right -= diff;
        }

        stickerView.setClipRect(tempRect);
      }
      onLongClick(photoView);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
      // Like outside taps, photo taps are relayed only once the state is STARTED, and sticker
      // focus is cleared first.
      if (interactionState == STARTED) {
        clearStickerFocus();
        for (BiCallback<Float, Float> toCall : photoTapListeners) {
          toCall.accept(x, y);
        }
      }
    }

    @Override
    public void onStickerClicked(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.Clicked)) {
        callback.accept(item);
      }
    }

    @Override
    public boolean onLongClick(View v) {
      if (interactionState == STARTED) {
        clearStickerFocus();
        for (Callback<View> listener : longClickListeners) {
          listener.accept(v);
        }
      }
      // Returning true marks the long click as consumed, whatever the state.
      return true;
    }

    @Override
    public void onStickerAdded(Sticker item, Sticker.StickerStatusInfo info) {
      // A non-null info places the sticker from its saved relative position, rotation and scale;
      // otherwise the sticker starts centred at a fixed size.
      if (info != null) {
        photoView.getDisplayMatrix(stickerMatrix);
        item.setPhotoMatrix(stickerMatrix);
        int w = item.getDrawable().getIntrinsicWidth();
        int h = item.getDrawable().getIntrinsicHeight();
        float scale = 1.0f;
        // imgRatio is bitmap width over height, such as 2000/1000 = 2.
        float imgRatio = sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight();
        float wPicSize = photoView.getWidth();
        float hPicSize = photoView.getHeight();
        if ((getWidth() * 1.0f / getHeight()) > imgRatio) {
          //计算变换图片宽度,去掉两边空白,同时得到初始缩放比例
          wPicSize *= (1 - (1 - imgRatio * getHeight() / getWidth()) / 2 * 2);
          scale = wPicSize / getWidth();
        } else {
          //图片高度计算
          hPicSize *= (1 - (getHeight() * imgRatio - getWidth())
              / (imgRatio * 2 * getHeight()) * 2);
          scale = hPicSize / getHeight();
        }
        Log.d("sticker_debug", "onNewStickerAdded-2.1:[" + info.position.toString() + "]");
        Log.d("sticker_debug", "onNewStickerAdded-2.2:[" + getWidth() + " - "
            + getHeight() + "]");
        Log.d("sticker_debug", "onNewStickerAdded-2.3:[" + wPicSize + " - "
            + hPicSize + "]");
        PointF newPoint = new PointF();
        // info.position is read as a fraction of the shown image, offset by the empty margin. In
        // the example above, y = py*540 + 690, so py = 0.5 lands at 960, the view's centre.
        newPoint.x = info.position.x * wPicSize + (getWidth() - wPicSize)
            / 2;

        newPoint.y = info.position.y * hPicSize + (getHeight() - hPicSize)
            / 2;
        Log.d("sticker_debug", "onNewStickerAdded-2.4:[" + newPoint.toString() + "]");
        stickerMatrix.setTranslate(newPoint.x, newPoint.y);
        item.setMatrix(stickerMatrix);

        PointF centerPoint=item.getCenterPoint();
        //调整角度
        stickerMatrix.postRotate(info.rotation, 
        		centerPoint.x, centerPoint.y);
        //调整大小
        stickerMatrix.postScale(info.scale * scale, scale * info.scale, 
        		centerPoint.x, centerPoint.y);
        item.setMatrix(stickerMatrix);
      } else {
        photoView.getDisplayMatrix(stickerMatrix);
        item.setPhotoMatrix(stickerMatrix);
        // Ensure it is centered
        stickerMatrix.setTranslate((photoView.getWidth() - item.getWidth()) / 2, (photoView.getHeight() - item.getHeight()) / 2);
        // Scale to starting size
        float size = (int) Math.sqrt(item.getDrawable().getIntrinsicWidth() * item.getDrawable().getIntrinsicWidth()
            + item.getDrawable().getIntrinsicHeight() * item.getDrawable().getIntrinsicHeight());
        float scale = DeviceUtils.dpToPx(getContext(), 96) / size;
        stickerMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
        // Inform the stickers of their new variation
        item.setMatrix(stickerMatrix);
      }

      // Call listeners
      for (Callback<Sticker> listener : stickerEventListeners.get(StickerEvent.NewSticker)) {
        listener.accept(item);
      }
    }

    @Override
    public void onStickerSwapped(Sticker oldSticker, Sticker newSticker) {
      for (BiCallback<Sticker, Sticker> callback : stickerReplacedListeners) {
        callback.accept(oldSticker, newSticker);
      }
    }

    @Override
    public void onStickerRemoved(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.Deleted)) {
        callback.accept(item);
      }
    }

    @Override
    public void onStickerZoomed(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.ZoomFinished)) {
        callback.accept(item);
      }
    }

    @Override
    public void onStickerDragged(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.DragFinished)) {
        callback.accept(item);
      }
    }

    @Override
    public void onStickerFlipped(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.Flipped)) {
        callback.accept(item);
      }
    }

    @Override
    public void onStickerDoubleClicked(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.DoubleTapped)) {
        callback.accept(item);
      }
    }

    @Override
    public void onStickerFocusCleared(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.FocusCleared)) {
        callback.accept(item);
      }
    }

    @Override
    public void onStickerSettingClicked(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.OtherSetting)) {
        callback.accept(item);
      }
    }

    @Override
    public void onStickerErased(Sticker item) {
      for (Callback<Sticker> callback : stickerEventListeners.get(StickerEvent.OnEraserEnd)) {
        callback.accept(item);
      }
    }
  }

  /**
   * True on Huawei devices running Android N or later, where perspective sticker icons are left out.
   */
  private static boolean perspectiveWorkaround = false;

  static {
    // Both sides are lowercased, so the manufacturer match ignores case. The API check requires
    // Android N (API 24) or later.
    if (Build.MANUFACTURER.toLowerCase().equals("HUAWEI".toLowerCase()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      perspectiveWorkaround = true;
    }
  }
}
