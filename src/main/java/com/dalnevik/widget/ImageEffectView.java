/*
 * Shows a layered photo composition: an optional base cutout bitmap kept at index 0 of an ordered
 * overlay list, with sticker and text overlays above it, drawn in list order. Touches go to two
 * helper handlers, one for bitmap stickers and one for text, which act on the selected overlay and
 * report back through the listener fields. Adds, deletes and base replacements are logged as
 * edits, and undo and redo move them between two lists. The canvas size is fixed by the first
 * onSizeChanged; earlier bitmap requests are held and replayed then, and later size changes
 * rescale every created overlay.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnevik.util.BitmapUtils;
import com.dalnevik.widget.item.EditMode;
import com.dalnevik.widget.item.EditableBitmapOverlay;
import com.dalnevik.widget.item.FitBitmapOverlay;
import com.dalnevik.widget.item.Overlay;
import com.dalnevik.widget.item.OverlayEdit;
import com.dalnevik.widget.item.BitmapStickerView;
import com.dalnevik.widget.item.TextOverlay;
import com.dalnevik.widget.item.TextStickerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ImageEffectView extends View {

  /**
   * Callbacks to the host. isTouchEnabled gates all touch handling, and a true result from
   * onTextRequested(false, "") makes onTouchEvent consume the event without touching any overlay.
   */
  public interface EffectListener {
    void onColorChanged(int brightness, int contrast, int alpha);

    void onTouchStarted();

    void onEdited();

    boolean onTextRequested(boolean show, String originalText);

    boolean isTouchEnabled();

    void onCropRequested();
  }

  public ImageEffectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  /**
   * Paints fillPaint over the canvas outside the base bitmap's area, using its corner array with
   * index 0 as left x, 1 as top y, 2 as right x, 7 as bottom y, and 3 and 4 for the bottom-right
   * strip. The four rectangles are left, top, right and bottom strips, so only the base area stays
   * uncovered. Nothing is drawn when there is no base bitmap at index 0.
   */
  private void drawCropMask(Canvas canvas) {
    if (items.size() > 0) {
      Overlay firstItem = items.get(0);
      if (firstItem != null) {
        if (firstItem instanceof FitBitmapOverlay) {
          float[] corners = firstItem.getCorners();
          if (corners == null) return;
          canvas.drawRect(0, 0, corners[0], corners[7], fillPaint);
          canvas.drawRect(corners[0], 0, canvasWidth, corners[1], fillPaint);
          canvas.drawRect(corners[2], corners[3], canvasWidth, canvasHeight, fillPaint);
          canvas.drawRect(0, corners[7], corners[4], canvasHeight, fillPaint);
        }
      }
    }
  }

  /**
   * Runs only on ACTION_UP while pendingCrop is set. Takes the centre of the overlay's box and
   * checks whether it lies in the 300 by 300 square at the base bitmap's bottom-left corner.
   * Example: base left 100 and bottom 900, overlay centre (250, 700) gives 100 <= 250 <= 400 and
   * 600 <= 700 <= 900, so the crop request fires and pendingCrop is cleared.
   */
  private void checkCropArea(Overlay overlay) {
    if (overlay == null) return;
    float[] newCorners = overlay.getCorners();
    if (newCorners == null) return;
    if (items.size() > 0) {
      if (items.get(0) instanceof FitBitmapOverlay) {
        float[] oldCorners = items.get(0).getCorners();
        PointF center = new PointF((newCorners[2] + newCorners[0])/2f, (newCorners[7] + newCorners[1])/2f);
        if (oldCorners[0] <= center.x && center.x <= oldCorners[0] + 300f && oldCorners[7] - 300f <= center.y && center.y <= oldCorners[7]) {
          pendingCrop = false;
          if (effectListener != null) effectListener.onCropRequested();
          invalidate();
        }
      }
    }

  }

  private void recordAction(Overlay item, EditMode mode) {
    // A null mode records nothing. A new edit drops the redo history.
    if (mode == null) return;
    OverlayEdit edit = new OverlayEdit(item, mode);
    undoStack.add(edit);
    redoStack.clear();
  }

  /**
   * Handles ACTION_DOWN. The currently selected sticker and text overlay get the first chance at
   * the event; if neither takes it, both selections are cleared and the overlays are tried from
   * the top of the stack down. The first sticker or text overlay whose handler accepts the touch
   * becomes selected and moves to the front, so later move and up events reach it through
   * getTopItem.
   */
  private boolean dispatchTouch(MotionEvent event) {
      if (stickerHandler.handleTouch(event)) {
        return true;
      }
      if (textHandler.handleTouch(event)) {
        return true;
      }

      if (items.size() == 0) {
      return false;
    }
    if (stickerHandler.getSticker() != null) {
      stickerHandler.setSticker(null);
    }
    if (textHandler.getTextItem() != null) {
      textHandler.setTextItem(null);
    }
    for (int i = items.size()-1; i >= 0; i--) {
      Overlay overlay = items.get(i);
      if (overlay instanceof EditableBitmapOverlay) {
        if (stickerHandler.getSticker() == null || stickerHandler.getSticker() != overlay) {
          stickerHandler.setSticker((EditableBitmapOverlay) items.get(i));
          if (stickerHandler.handleTouch(event)) {
            bringToFront(overlay);
            invalidate();
            return true;
          } else {
            stickerHandler.setSticker(null);
          }
        } else {
          //currently selected, dispatch first
        }
      } else if (overlay instanceof TextOverlay) {
        if (textHandler.getTextItem() == null || textHandler.getTextItem() != overlay) {
          textHandler.setTextItem((TextOverlay) items.get(i));
          if (textHandler.handleTouch(event)) {
            bringToFront(overlay);
            invalidate();
            return true;
          } else {
            textHandler.setTextItem(null);
          }
        } else {
          //currently selected, dispatch first
        }
      }
    }

    // No overlay took the touch, so the view redraws with no selection.
    invalidate();

    return false;
  }

  /**
   * Moving the item to the end of the list makes it draw last and become the target of getTopItem,
   * so the slider setters and later touch events act on it.
   */
  private void bringToFront(Overlay item) {
    if (!items.contains(item)) {
      return;
    }

    int idx = items.indexOf(item);
    if (idx != items.size()-1) {
      items.remove(item);
      items.add(item);
    }
  }

  /**
   * Scales an overlay built at canvas size down to the current view height and centres it
   * horizontally. Example: canvas 1080 by 1920 and view height 960 give scale 0.5, width 540 and
   * offset (1080 - 540) / 2 = 270.
   */
  private void fitItem(Overlay item) {

    float scaleX = viewHeight * 1.0f / canvasHeight;
    float scaleY = scaleX;
    float width = canvasWidth * scaleX;
    float offsetX = (canvasWidth - width) / 2f;
    if (item.getMatrix() != null) {
      item.getMatrix().postScale(scaleX, scaleY);
      item.getMatrix().postTranslate(offsetX, 0);
    }

  }

  /**
   * With a null item the host receives fixed values instead of the item's own brightness, contrast
   * and alpha.
   */
  private void notifyItemChanged(Overlay item) {
    if (effectListener != null) {
      if (item == null) {
        effectListener.onColorChanged(63, 127, 255);
      } else {
        effectListener.onColorChanged(item.getBrightness(), item.getContrast(), item.getAlpha());
      }
    }
  }

  /**
   * recordAction also empties the redo list, so a new add ends any redo chain.
   */
  private void addItem(Overlay item) {
    items.add(item);
    recordAction(item, EditMode.ADD);
    trackItem(item);
  }

  /**
   * itemSet is only ever added to, so it also keeps overlays that were deleted or undone;
   * onSizeChanged rescales them as well, keeping them at the right scale if redo or undo brings
   * them back.
   */
  private void trackItem(Overlay item) {
    if (item != null) {
      if (!itemSet.contains(item)) {
        itemSet.add(item);
      }
    }
  }

  private void clearSelection() {
    stickerHandler.setSticker(null);
    textHandler.setTextItem(null);
  }

  /**
   * Called from the constructor; the listener fields are initialised before the constructor body
   * runs, so the handlers receive non-null listeners here.
   */
  private void initViews() {
    items = new ArrayList<>();
    undoStack = new ArrayList<>();
    redoStack = new ArrayList<>();
    itemSet = new HashSet<>();

    stickerHandler = new BitmapStickerView(getContext());
    stickerHandler.setListener(stickerListener);

    textHandler = new TextStickerView(getContext());
    textHandler.setListener(textListener);

    fillPaint = new Paint();
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(true);
    fillPaint.setColor(getResources().getColor(R.color.gm));

    // Clears no paint flags and sets anti-aliasing and bitmap filtering on every draw that uses
    // this filter.
    drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  }

  /**
   * Stickers requested before the canvas has a size; the first onSizeChanged adds them.
   */
  private List<Bitmap> pendingBitmaps = new ArrayList<>();

  // true until the first size change has been handled
  private boolean firstSizeChange = true;
  /**
   * Current view size, updated on every size change.
   */
  private float viewWidth;
  private float viewHeight;
  /**
   * Canvas size used to build overlays and exports; set once from the first size change and not
   * changed afterwards.
   */
  private float canvasWidth;
  private float canvasHeight;

  private Paint fillPaint;

  private boolean pendingCrop = false;

  private EffectListener effectListener;

  private BitmapStickerView stickerHandler;
  private TextStickerView textHandler;

  /**
   * Draw order: index 0 is the base cutout when present, the last element is the top item.
   */
  private List<Overlay> items;
  private Set<Overlay> itemSet;

  /**
   * Both lists are used as stacks with their end as the top.
   */
  private List<OverlayEdit> undoStack;
  private List<OverlayEdit> redoStack;

  /**
   * Kept so that a base bitmap set before layout can be added on the first size change.
   */
  private Bitmap sourceBitmap;

  PaintFlagsDrawFilter drawFilter;

  public Overlay getTopItem() {
    if (items != null) {
      if (items.size() > 0) {
        return items.get(items.size()-1);
      }
    }
    return null;
  }

  /**
   * Only acts when the top item is a sticker or text, and then forwards the value to that
   * handler's setBrightness. Otherwise it returns without redrawing.
   */
  public void setItemBrightness(int progress) {
    Overlay item = getTopItem();
    if (item != null) {
      if (item instanceof EditableBitmapOverlay) {
        stickerHandler.setBrightness(progress);
      } else if (item instanceof TextOverlay) {
        textHandler.setBrightness(progress);
      } else {
        return;
      }
      invalidate();
    }
  }

  /**
   * The base bitmap always goes to index 0. If a base is already there it is replaced and the edit
   * records both new and old, so undo can restore the old one; otherwise the new base is logged as
   * a plain add. With no canvas size yet the bitmap is only remembered.
   */
  public void addCutoutBitmap(Bitmap bitmap) {
    if (bitmap == null) return;
    if (sourceBitmap != bitmap) sourceBitmap = bitmap;
    if (canvasWidth == 0) return;
    FitBitmapOverlay bitmapItem = new FitBitmapOverlay(getContext(), bitmap, canvasWidth, canvasHeight);
    if (canvasHeight != viewHeight) fitItem(bitmapItem);
    trackItem(bitmapItem);
    redoStack.clear();
    if (items.size() == 0) {
      items.add(bitmapItem);
      undoStack.add(new OverlayEdit(bitmapItem, EditMode.ADD));
    } else {
      if (items.get(0) instanceof FitBitmapOverlay) {
        undoStack.add(new OverlayEdit(bitmapItem, items.get(0), EditMode.REPLACE));
        items.remove(0);
      } else {
        undoStack.add(new OverlayEdit(bitmapItem, EditMode.ADD));
      }
      items.add(0, bitmapItem);
    }
    invalidate();
    if (effectListener != null) effectListener.onEdited();
  }

  public void setTypeface(Typeface type) {
    textHandler.setTypeface(type);
  }

  public void setEffectListener(EffectListener listener) {
    this.effectListener = listener;
  }

  public void setText(String text) {
    textHandler.setText(text);
  }

  public void addTextItem() {
    if (canvasWidth == 0) return;
    TextOverlay textItem = new TextOverlay(getContext(), canvasWidth, canvasHeight);
    addItem(textItem);
    syncSelection();
    trackItem(textItem);
    invalidate();
    if (effectListener != null) effectListener.onEdited();
  }

  /**
   * Same routing as setItemBrightness, for contrast.
   */
  public void setItemContrast(int progress) {
    Overlay item = getTopItem();
    if (item != null) {
      if (item instanceof EditableBitmapOverlay) {
        stickerHandler.setContrast(progress);
      } else if (item instanceof TextOverlay) {
        textHandler.setContrast(progress);
      } else {
        return;
      }
      invalidate();
    }
  }

  /**
   * Before the first layout the sticker is queued instead of added, so it is not lost.
   */
  public void addStickerBitmap(Bitmap sticker) {
    if (sticker != null) {
      if (canvasWidth != 0) {
        EditableBitmapOverlay stickerItem = new EditableBitmapOverlay(getContext(), sticker, canvasWidth, canvasHeight);
        if (canvasHeight != viewHeight) fitItem(stickerItem);
        addItem(stickerItem);
        syncSelection();
        invalidate();
        if (effectListener != null) effectListener.onEdited();
      } else {
        pendingBitmaps.add(sticker);
      }
    }
  }

  /**
   * The value is passed to the text handler as a text colour.
   */
  public void setTextColor(int color) {
    textHandler.setTextColor(color);
  }

  public boolean canRedo() {
    return redoStack.size() > 0;
  }

  /**
   * Makes the handler that matches the top item's type select it and the other handler drop its
   * selection. An empty list clears both; a base bitmap on top leaves the selections as they are.
   */
  public void syncSelection() {
    if (items.size() == 0) {
      if (stickerHandler.getSticker() != null) stickerHandler.setSticker(null);
      if (textHandler.getTextItem() != null) textHandler.setTextItem(null);
      return;
    }
    Overlay item = getTopItem();
    if (item != null) {
      if (item instanceof EditableBitmapOverlay) {
        stickerHandler.setSticker((EditableBitmapOverlay) item);
        if (textHandler.getTextItem() != null) textHandler.setTextItem(null);
      } else if (item instanceof TextOverlay) {
        textHandler.setTextItem((TextOverlay)item);
        if (stickerHandler.getSticker() != null) stickerHandler.setSticker(null);
      }
    }
  }

  public void setItemOpacity(int alpha) {
    Overlay item = getTopItem();
    if (item != null) {
      if (item instanceof EditableBitmapOverlay) {
        stickerHandler.setOpacity(alpha);
      } else if (item instanceof TextOverlay) {
        textHandler.setOpacity(alpha);
      } else {
        return;
      }
      invalidate();
    }
  }

  TextStickerView.TextStickerListener textListener = new TextStickerView.TextStickerListener() {
    @Override
    public void onChanged() {
      invalidate();
    }

    @Override
    public void onSelect(final TextOverlay item) {
      notifyItemChanged(item);
    }

    // Removal is logged as a delete so undo can put the overlay back, at the top of the stack.
    @Override
    public void onDelete(Overlay item) {
      if (items.contains(item)) {
        items.remove(item);
        textHandler.setTextItem(null);
        recordAction(item, EditMode.DELETE);
        invalidate();
        if (effectListener != null) effectListener.onEdited();
      }
    }

    @Override
    public void onSelectionChanged(boolean selected, final String text) {
      if (effectListener != null) effectListener.onTextRequested(selected, text);
    }
  };

  BitmapStickerView.StickerListener stickerListener = new BitmapStickerView.StickerListener() {
    @Override
    public void onChanged() {
      invalidate();
    }

    @Override
    public void onDelete(EditableBitmapOverlay item) {
      if (items.contains(item)) {
        items.remove(item);
        stickerHandler.setSticker(null);
        recordAction(item, EditMode.DELETE);
        invalidate();
      }
      if (effectListener != null) effectListener.onEdited();
    }

    // The duplicate is added on top, logged as an add and becomes the selected sticker; a null
    // duplicate changes nothing.
    @Override
    public void onAdd(EditableBitmapOverlay item) {
      EditableBitmapOverlay overlay = item.duplicate();
      if (overlay != null) {
        addItem(overlay);
        stickerHandler.setSticker(overlay);
        invalidate();
        if (effectListener != null) effectListener.onEdited();
      }
    }

    @Override
    public void onSelect(EditableBitmapOverlay item) {
      notifyItemChanged(item);
    }
  };

  public boolean canUndo() {
    return undoStack.size() > 0;
  }

  /**
   * Undo of an add removes the overlay; undo of a delete re-appends it at the end; undo of a
   * replace puts the old base back at index 0 and removes the new one. The entry moves to the redo
   * list even when the membership check skips the change, and selection is rebuilt from the new
   * top item.
   */
  public boolean undo() {
    clearSelection();
    if (undoStack.size() > 0) {
      OverlayEdit last = undoStack.get(undoStack.size() - 1);
      if (last.getMode() == EditMode.ADD && items.contains(last.getFirst())) {
        items.remove(last.getFirst());
      } else if (last.getMode() == EditMode.DELETE && !items.contains(last.getFirst())) {
        items.add(last.getFirst());
      } else if (last.getMode() == EditMode.REPLACE) {
        items.add(0, last.getSecond());
        items.remove(last.getFirst());
      }
      undoStack.remove(last);
      redoStack.add(last);

      syncSelection();
      invalidate();
      return true;
    }
    return false;
  }

  /**
   * Mirror of undo: the entry is reapplied and moved back to the undo list.
   */
  public boolean redo() {
    clearSelection();
    if (redoStack.size() > 0) {
      OverlayEdit next = redoStack.get(redoStack.size() - 1);
      if (next.getMode() == EditMode.ADD && !items.contains(next.getFirst())) {
        items.add(next.getFirst());
      } else if (next.getMode() == EditMode.DELETE && items.contains(next.getFirst())) {
        items.remove(next.getFirst());
      } else if (next.getMode() == EditMode.REPLACE) {
        items.add(0, next.getFirst());
        items.remove(next.getSecond());
      }
      redoStack.remove(next);
      undoStack.add(next);

      syncSelection();
      invalidate();
      return true;
    }
    return false;
  }

  /**
   * Renders all overlays into a bitmap of canvas size. With a base bitmap the result is cut to the
   * base's box, its right and bottom edges clamped to the canvas; any exception returns null.
   */
  public Bitmap exportBitmap() {
    if (items.size() == 0) return null;
    try {
      Overlay firstItem = items.get(0);
      if (firstItem instanceof FitBitmapOverlay) {
        Bitmap bitmap = ((FitBitmapOverlay) firstItem).getBitmap();
        Bitmap.Config config = bitmap == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        Bitmap dst = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, config);
        Canvas canvas = new Canvas(dst);
        canvas.setDrawFilter(drawFilter);
        for (Overlay item : items) {
          item.draw(canvas);
        }
        //crop to only bitmap
        float[] corners = firstItem.getCorners();
        if (corners == null) return null;
        // Edges are rounded inwards. Example: left 10.2 gives 11 and right 500.7 gives 500, so the
        // copied width is 489.
        int x1 = (int) Math.ceil(corners[0]);
        int y1 = (int) Math.ceil(corners[1]);
        int x2 = (int) Math.floor((corners[2] > canvasWidth ? canvasWidth : corners[2]));
        int y2 = (int) Math.floor((corners[7] > canvasHeight ? canvasHeight : corners[7]));
        if (x2 < x1 || y2 < y1) return null;
        if (x1 < 0 || y1 < 0) return null;
        int width = x2 - x1;
        int height = y2 - y1;
        int[] pixelData = new int[width * height];
        dst.getPixels(pixelData, 0, width, x1, y1, width, height);
        return Bitmap.createBitmap(pixelData, width, height, config);
      } else {
        Bitmap dst = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.setDrawFilter(drawFilter);
        for (Overlay item : items) {
          item.draw(canvas);
        }
        return BitmapUtils.cropToContent(dst);
      }

    } catch (Exception e) {
      return null;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.setDrawFilter(drawFilter);
    for (Overlay item : items) {
      item.draw(canvas);
    }
    drawCropMask(canvas);
    stickerHandler.draw(canvas);
    textHandler.draw(canvas);
  }

  /**
   * After the first call, every tracked overlay is scaled by the ratio of new to old height and
   * shifted to stay centred. Example: old height 1600, new height 800, width 1000 give scale 0.5,
   * scaled width 500 and offset 250.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (!firstSizeChange) {
      float scaleX = h * 1.0f / oldh;
      float scaleY = scaleX;
      float width = w * scaleX;
      float offsetX = (w - width) / 2f;
      for (Overlay item : itemSet) {
        if (item == null) continue;
        if (item.getMatrix() != null) {
          item.getMatrix().postScale(scaleX, scaleY);
          item.getMatrix().postTranslate(offsetX, 0);
        }
      }
    }

    viewWidth = w;
    viewHeight = h;

    // On the first call the canvas takes the view size, so the queued stickers and the remembered
    // base can now be built; canvasHeight equals viewHeight here, so they are not refitted.
    if (firstSizeChange) {
      canvasWidth = viewWidth;
      canvasHeight = viewHeight;
      if (pendingBitmaps != null) {
        for (Bitmap bitmap : pendingBitmaps) {
          addStickerBitmap(bitmap);
        }
      }
      if (sourceBitmap != null) addCutoutBitmap(sourceBitmap);
    }
    if (firstSizeChange) firstSizeChange = false;
  }

  /**
   * ACTION_DOWN picks the target through dispatchTouch; every other action goes straight to the
   * handler that matches the top item's type, which the down event has already moved to the front.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    if (effectListener != null && !effectListener.isTouchEnabled()) {
      return false;
    }
    if (effectListener != null && effectListener.onTextRequested(false, "")) {
      return true;
    }
    if (event.getAction() != MotionEvent.ACTION_DOWN) {
      Overlay topItem = getTopItem();
      if (topItem != null) {
        if (topItem instanceof EditableBitmapOverlay) {
          boolean handled = stickerHandler.handleTouch(event);
          if (pendingCrop) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              checkCropArea(topItem);
            }
          }
          return handled;
        } else if (topItem instanceof TextOverlay) {
          return textHandler.handleTouch(event);
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {

      if (effectListener != null) {
        effectListener.onTouchStarted();
      }
      return dispatchTouch(event);
    }

  }
}
