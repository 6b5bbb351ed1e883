/*
 * Tests segmentation by the singleton PortraitProcessor on synthetic pictures: a red disc on
 * white, whose mask should be opaque over the disc and transparent elsewhere. Results arrive
 * through a PortraitCallback run on the main looper, so the tests sleep and idle the Robolectric
 * main looper in a bounded loop until it fires. One test checks that a second segment call made
 * before the first finishes yields a single callback for the newer picture only.
 */
package com.prinetra.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.prinetra.api.PortraitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortraitProcessorTest {

    /**
     * White w-by-h bitmap with a filled red circle of radius r at (cx, cy); the default Paint
     * style fills the disc.
     */
    public static Bitmap disc(int w, int h, int cx, int cy, int r) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, r, paint);
        return bitmap;
    }

    /**
     * Initialises the shared processor, captures the mask in a one-element array the anonymous
     * callback can write to, then polls up to 500 times at 10 ms, about 5 s, idling the main
     * looper so the posted callback can run.
     */
    private Bitmap segment(Bitmap source) throws InterruptedException {
        final Bitmap[] mask = new Bitmap[1];
        PortraitProcessor processor = PortraitProcessor.getInstance();
        processor.init(RuntimeEnvironment.getApplication());
        assertTrue(processor.isReady());
        processor.setCallback(new PortraitCallback() {
            @Override
            public void onSegmentDone(Bitmap s, Bitmap m) {
                mask[0] = m;
            }
        });
        processor.segment(source);
        for (int i = 0; i < 500 && mask[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(mask[0]);
        return mask[0];
    }

    @Test
    public void aPhotoSentBeforeThePreviousIsDoneGetsOnlyItsOwnMask() throws Exception {
        final List<Bitmap[]> done = new ArrayList<>();
        PortraitProcessor processor = PortraitProcessor.getInstance();
        processor.init(RuntimeEnvironment.getApplication());
        processor.setCallback(new PortraitCallback() {
            @Override
            public void onSegmentDone(Bitmap s, Bitmap m) {
                done.add(new Bitmap[]{s, m});
            }
        });
        Bitmap left = disc(200, 150, 50, 75, 30);
        Bitmap right = disc(200, 150, 150, 75, 30);
        // The two calls come back to back, before the first can finish.
        processor.segment(left);
        processor.segment(right);
        // A fixed 3 s wait that never stops early, so a late callback for left would also be
        // counted.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, done.size());
        assertSame(right, done.get(0)[0]);
        // The mask is opaque at the right disc's centre and transparent at the left one's, so it
        // belongs to right.
        assertEquals(255, Color.alpha(done.get(0)[1].getPixel(150, 75)));
        assertEquals(0, Color.alpha(done.get(0)[1].getPixel(50, 75)));
    }

    @Test
    public void maskCoversTheDiscOfAPlainGround() throws Exception {
        Bitmap mask = segment(disc(200, 150, 100, 75, 40));
        assertEquals(200, mask.getWidth());
        assertEquals(255, Color.alpha(mask.getPixel(100, 75)));
        // (135, 75) is 35 px from the centre, inside radius 40; (100, 125) is 50 px below it,
        // outside.
        assertEquals(255, Color.alpha(mask.getPixel(135, 75)));
        assertEquals(0, Color.alpha(mask.getPixel(5, 5)));
        assertEquals(0, Color.alpha(mask.getPixel(100, 125)));
    }

    @Test
    public void aLargePhotoIsSegmentedSmallAndItsMaskScaledBack() throws Exception {
        Bitmap mask = segment(disc(1026, 770, 300, 400, 150));
        // The mask comes back at the full input size even for a large photo.
        assertEquals(1026, mask.getWidth());
        assertEquals(770, mask.getHeight());
        assertEquals(255, Color.alpha(mask.getPixel(300, 400)));
        // (420, 400) is 120 px from the centre, inside radius 150; (500, 400) is 200 px away,
        // outside.
        assertEquals(255, Color.alpha(mask.getPixel(420, 400)));
        assertEquals(0, Color.alpha(mask.getPixel(500, 400)));
        assertEquals(0, Color.alpha(mask.getPixel(900, 100)));
    }
}
