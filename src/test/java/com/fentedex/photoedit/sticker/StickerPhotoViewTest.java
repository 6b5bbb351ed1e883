/*
 * Exercises the sticker layer of StickerPhotoView under Robolectric. Each test builds a 400x600
 * view holding a white 200x300 photo, adds text stickers and drives them with MotionEvents sent
 * straight to the inner StickerView. Every StickerEvent listener appends its enum name to events,
 * so tests check announcements by name. Corner and mid-edge icons only get positions during a
 * draw, so tests that tap an icon call draw() first and read bound points afterwards.
 */
package com.fentedex.photoedit.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.StickerPhotoView;

@RunWith(RobolectricTestRunner.class)
public class StickerPhotoViewTest {
    private Context context;
    private StickerPhotoView view;
    private StickerView stickers;
    /**
     * Log of fired event names; JUnit makes a new test object per method, so contains() checks see
     * only the current test's events.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        view = new StickerPhotoView(context, null);
        // Fixes the view at 400x600; the centring check (200, 300) and the capture size 400x600
        // below depend on these numbers.
        view.measure(exactly(400), exactly(600));
        view.layout(0, 0, 400, 600);
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // A white ground lets the capture test count strongly red pixels as text only.
        photo.eraseColor(Color.WHITE);
        view.setSourceBitmap(photo);
        // Installs the delete, zoom and two perspective icons; the delete-corner and mid-edge taps
        // below rely on them.
        view.setStickerIcons(context, new StickerIcon.IconType[]{StickerIcon.IconType.Delete, StickerIcon.IconType.ZoomIn,
                StickerIcon.IconType.LeftPerspective, StickerIcon.IconType.RightPerspective});
        // One listener per StickerEvent value, each capturing its own final constant so the logged
        // name is the event that fired.
        for (final StickerPhotoView.StickerEvent event : StickerPhotoView.StickerEvent.values()) {
            view.addStickerListener(event, new StickerPhotoView.Callback<Sticker>() {
                @Override
                public void accept(Sticker sticker) {
                    events.add(event.name());
                }
            });
        }
        stickers = view.getStickerView();
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Sizes the text sticker to its content before adding it; addSticker then centres, focuses and
     * announces it, as the first test checks.
     */
    private TextSticker addText(String text) {
        TextSticker sticker = new TextSticker(context);
        sticker.setText(text);
        sticker.updateTextBounds(text);
        sticker.fitText();
        view.addSticker(sticker);
        return sticker;
    }

    /**
     * Single-pointer event with zero meta state and equal down and event times, sent to the
     * StickerView rather than the outer view; it is recycled after dispatch, so handlers must not
     * keep it.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        stickers.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Draws once, which places the icons on the current sticker's corners. */
    private void draw() {
        Bitmap out = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        stickers.draw(new android.graphics.Canvas(out));
    }

    /**
     * Distance between points (p[a], p[a+1]) and (p[b], p[b+1]); with bound points ordered
     * left-top, right-top, left-bottom, right-bottom, length(p, 0, 4) is the left edge and
     * length(p, 2, 6) the right edge.
     */
    private static float length(float[] p, int a, int b) {
        return (float) Math.hypot(p[a] - p[b], p[a + 1] - p[b + 1]);
    }

    @Test
    public void addedStickerIsCentredFocusedAndAnnounced() {
        TextSticker sticker = addText("Hello");
        assertEquals(1, view.getStickerCount());
        assertSame(sticker, view.getCurrentSticker());
        assertTrue(events.contains("NewSticker"));
        PointF center = sticker.getCenter();
        // A 2 px tolerance allows for rounding of the centre at 400/2 and 600/2.
        assertEquals(200, center.x, 2);
        assertEquals(300, center.y, 2);
    }

    @Test
    public void dragMovesTheSticker() {
        TextSticker sticker = addText("Hello");
        PointF start = sticker.getCenter();
        touch(MotionEvent.ACTION_DOWN, start.x, start.y);
        // Two MOVE steps reach the final offset; the sticker must follow the full (50, 30) within
        // half a pixel.
        touch(MotionEvent.ACTION_MOVE, start.x + 25, start.y + 15);
        touch(MotionEvent.ACTION_MOVE, start.x + 50, start.y + 30);
        touch(MotionEvent.ACTION_UP, start.x + 50, start.y + 30);
        PointF end = sticker.getCenter();
        assertEquals(start.x + 50, end.x, 0.5);
        assertEquals(start.y + 30, end.y, 0.5);
        assertTrue(events.contains("DragFinished"));
    }

    @Test
    public void flipMirrorsTheSticker() {
        TextSticker sticker = addText("Hello");
        float[] before = sticker.getBoundPoints();
        stickers.flipCurrentSticker(StickerView.FlipDirection.Horizontal);
        float[] after = sticker.getBoundPoints();
        assertTrue(sticker.flippedHorizontal);
        // A horizontal flip swaps the x values of the top corners: the old right-top x becomes the
        // left-top x and the reverse.
        assertEquals(before[2], after[0], 0.5);
        assertEquals(before[0], after[2], 0.5);
        assertTrue(events.contains("Flipped"));
    }

    @Test
    public void perspectiveIconTiltsOneEdge() {
        // Four lines keep the mid-edge icon clear of the corner icons' touch circles.
        TextSticker sticker = addText("A\nB\nC\nD");
        draw();
        float[] p = sticker.getBoundPoints();
        // Before the tap the left and right edges have equal length.
        assertEquals(length(p, 0, 4), length(p, 2, 6), 0.5);
        // The right-mid icon sits between the right-top and right-bottom corners.
        tap((p[2] + p[6]) / 2, (p[3] + p[7]) / 2);
        p = sticker.getBoundPoints();
        // After the tap the edges differ by more than half a pixel, yet the sticker still contains
        // its own centre, so the tilt has not folded the shape.
        assertTrue(Math.abs(length(p, 0, 4) - length(p, 2, 6)) > 0.5);
        assertTrue(sticker.containsPoint(sticker.getCenter().x, sticker.getCenter().y));
    }

    @Test
    public void bringToFrontPutsTheStickerOverTheOthers() {
        TextSticker back = addText("Hello");
        TextSticker front = addText("World");
        // The list is drawn in order, so index 1, the end of a two-item list, is the top.
        view.bringToFront(back);
        assertSame(back, stickers.getStickers().get(1));
        view.clearStickerFocus();
        // Both lie in the middle; the one on top takes the tap.
        tap(200, 300);
        assertSame(back, view.getCurrentSticker());
        // Removing the current sticker, back, leaves front alone at index 0.
        view.removeCurrentSticker();
        assertEquals(1, view.getStickerCount());
        assertSame(front, stickers.getStickers().get(0));
    }

    @Test
    public void statusInfoTurnsAndScalesANewSticker() {
        TextSticker sticker = new TextSticker(context);
        sticker.setText("Hello");
        sticker.updateTextBounds("Hello");
        sticker.fitText();
        Sticker.StickerStatusInfo info = new Sticker.StickerStatusInfo();
        info.position.set(0.5f, 0.5f);
        info.rotation = 90;
        info.scale = 2;
        // Goes through the operation listener instead of addSticker so the status info's rotation
        // and scale are applied to the sticker.
        stickers.getOperationListener().onStickerAdded(sticker, info);
        // The top edge now runs downwards at twice its length.
        float[] p = sticker.getBoundPoints();
        // After a 90 degree turn both top corners share one x, and scale 2 makes the y span twice
        // the sticker width.
        assertEquals(0, p[2] - p[0], 0.5);
        assertEquals(2 * sticker.getWidth(), p[3] - p[1], 0.5);
    }

    @Test
    public void deleteIconRemovesTheSticker() {
        TextSticker sticker = addText("Hello");
        draw();
        float[] p = sticker.getBoundPoints();
        // Tapping the first corner hits the delete icon, which removes the sticker and leaves no
        // current one.
        tap(p[0], p[1]);
        assertEquals(0, view.getStickerCount());
        assertNull(view.getCurrentSticker());
        assertTrue(events.contains("Deleted"));
    }

    @Test
    public void tapOnEmptySpaceClearsFocusButKeepsTheSticker() {
        addText("Hello");
        draw();
        // (10, 590) is near the bottom-left of the 400x600 view, well away from the centred
        // sticker.
        tap(10, 590);
        assertEquals(1, view.getStickerCount());
        assertNull(view.getCurrentSticker());
    }

    @Test
    public void capturedImageContainsTheText() {
        TextSticker sticker = addText("HELLO");
        sticker.setTextColor(Color.RED);
        sticker.fitText();
        Bitmap result = view.captureBitmap();
        // The photo is 2:3 like the view, so nothing is cropped.
        assertEquals(400, result.getWidth());
        assertEquals(600, result.getHeight());
        int red = 0;
        // Counts strongly red pixels in a 200x100 box around the centre (200, 300); more than 30
        // shows the text was drawn into the capture.
        for (int y = 250; y < 350; y++) {
            for (int x = 100; x < 300; x++) {
                int c = result.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 100) red++;
            }
        }
        assertTrue("red text pixels: " + red, red > 30);
        // The capture clears the focus, so no border or icon is baked in.
        assertNull(view.getCurrentSticker());
    }
}
