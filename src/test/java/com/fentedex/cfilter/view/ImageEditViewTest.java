/*
 * Checks ImageEditView's CPU paths on a 40x20 bitmap, red left and blue right, with a
 * GLSurfaceView that is never attached. assertSame separates previews from commits, because a
 * commit makes the result the editor's current bitmap object. Commits report through the listener
 * before the call returns, and the listener's flag says whether a GL filter could run. The last
 * test covers the source URI getters and the names the filter factories accept.
 */
package com.fentedex.cfilter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import com.fentedex.cfilter.filter.adjust.config.AdjustFilters;
import com.fentedex.cfilter.filter.config.FilterFactory;
import com.fentedex.cfilter.filter.effect.builtin.SketchFilter;
import com.fentedex.cfilter.filter.gpu.ContrastFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageEditViewTest {
    private Activity activity;
    private ImageEditView editor;

    // 40x20: red left half, blue right half.
    public static Bitmap redBlue() {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) b.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
        return b;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The surface is never added to a window, so no GL context is created.
        editor = new ImageEditView(activity, new GLSurfaceView(activity));
        editor.loadBitmap(redBlue());
    }

    @Test
    public void rotateClockwisePutsTheLeftHalfOnTop() {
        editor.rotateClockwise();
        Bitmap out = editor.getResultBitmap();
        // A quarter turn turns 40x20 into 20x40, and the left half, red, becomes the top: (10,5)
        // is red and (10,35) blue.
        assertEquals(20, out.getWidth());
        assertEquals(40, out.getHeight());
        assertEquals(Color.RED, out.getPixel(10, 5));
        assertEquals(Color.BLUE, out.getPixel(10, 35));
        // A rotation is committed at once: the result is the editor's current bitmap.
        assertSame(out, editor.getBitmap());
    }

    @Test
    public void flipsMirrorAndCancelRestores() {
        editor.flipHorizontal();
        Bitmap flipped = editor.getResultBitmap();
        assertEquals(Color.BLUE, flipped.getPixel(5, 10));
        assertEquals(Color.RED, flipped.getPixel(35, 10));
        // the rotate tool's cancel: turn the pending quarter back, or drop the preview
        editor.rotateClockwise();
        editor.rotate(90f, false);
        editor.flipVertical();
        editor.setOrientationChanged(false);
        // The very same object comes back, not a copy with equal pixels.
        assertSame(flipped, editor.getResultBitmap());
    }

    @Test
    public void warpNarrowsTheTopEdgeAndCommitsOnRequest() {
        Bitmap source = editor.getBitmap();
        // With false, only a preview is made and the current bitmap stays the source.
        Bitmap preview = editor.warpBitmap(0, 50, false);
        assertSame(source, editor.getBitmap());
        // Columns 1 and 38 at the top row fall outside the narrowed top edge and stay transparent.
        assertEquals(0, Color.alpha(preview.getPixel(1, 0)));
        assertEquals(0, Color.alpha(preview.getPixel(38, 0)));
        assertEquals(Color.RED, preview.getPixel(15, 1));
        assertEquals(Color.BLUE, preview.getPixel(36, 17));
        // With true, the warped bitmap replaces the current one.
        Bitmap committed = editor.warpBitmap(-50, 0, true);
        assertSame(committed, editor.getBitmap());
        assertEquals(0, Color.alpha(committed.getPixel(0, 0)));
        assertEquals(Color.BLUE, committed.getPixel(37, 2));
    }

    @Test
    public void commitsDeliverABitmapAndDropTheLiveFilters() {
        final List<Object[]> got = new ArrayList<>();
        editor.setListener(new ImageEditView.BitmapListener() {
            @Override
            public void onBitmapUpdated(Bitmap bitmap, boolean... failed) {
                got.add(new Object[]{bitmap, failed});
            }
        });
        editor.setFilter(25, AdjustFilters.FilterType.Contrast);
        editor.commitEdits();
        // Delivered before commitEdits returns, with no looper idling.
        assertEquals(1, got.size());
        assertNotNull(got.get(0)[0]);
        assertEquals(false, ((boolean[]) got.get(0)[1])[0]);
        // no GL surface in the host JVM: a real filter cannot run, the flag says so
        editor.applyLocalFilter("sketch");
        editor.commitFilter();
        assertEquals(2, got.size());
        assertEquals(true, ((boolean[]) got.get(1)[1])[0]);
        // The failed commit dropped the sketch filter, so this commit has nothing to run and
        // reports no failure.
        editor.commitFilter();
        assertEquals(false, ((boolean[]) got.get(2)[1])[0]);
    }

    @Test
    public void oneCurrentUriAndFactoryNames() {
        android.net.Uri uri = android.net.Uri.parse("file:///x.png");
        // A single URI serves both getImageUri and getCurrentImage.
        editor.setSourceUri(uri);
        assertSame(uri, editor.getImageUri());
        assertSame(uri, editor.getCurrentImage());
        assertTrue(FilterFactory.getInstance().createFilter(activity, "Sketch") instanceof SketchFilter);
        assertTrue(AdjustFilters.createFilter(AdjustFilters.FilterType.Contrast) instanceof ContrastFilter);
        // none yields no filter, while cover yields one.
        assertEquals(null, FilterFactory.getInstance().createFilter(activity, "none"));
        assertNotSame(null, FilterFactory.getInstance().createFilter(activity, "cover"));
    }
}
