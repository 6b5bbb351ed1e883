/*
 * Declares the mosaic tool's two enums and a blur that approximates a gaussian with separable box
 * blurs. blur reads all pixels into an int array, runs a horizontal and then a vertical boxBlur
 * three times, and writes the array into the output. boxBlur keeps a running sum per channel, so
 * each pixel costs the same whatever the radius.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.mosaic;

import android.graphics.Bitmap;

/**
 * Brush types and modes of the mosaic tool, and the blur that builds its blurred layer.
 */
public class MosaicUtils {

    public enum MosaicType {
        MOSAIC,
        BLUR
    }

    public enum MosaicMode {
        MOSAIC,
        ERASER
    }

    /**
     * Blurs src into out (same size; a new bitmap when out is null) with three box-blur passes of the given
     * radius in each direction, which comes close to a gaussian blur. A radius below 1 copies src.
     */
    public static Bitmap blur(Bitmap src, int radius, Bitmap out) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (out == null) {
            out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius >= 1) {
            int[] temp = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                // Rows pass: len is w, there are h lines, step 1 along a row and w between rows.
                // The result lands in temp.
                boxBlur(pixels, temp, w, h, radius, 1, w);
                // Columns pass: len is h, there are w lines, step w down a column and 1 between
                // columns. It writes back into pixels, ready for the next pass.
                boxBlur(temp, pixels, h, w, radius, w, 1);
            }
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One direction of a box blur: each of the lines lines (start at line*lineStep) of length len (step step)
     * gets the running mean of 2*radius+1 pixels, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // The first window, for i = 0, covers -radius..radius. Clamping counts the edge
                // pixel radius + 1 times.
                int c = in[base + clamp(i, len) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Integer division rounds down. Example, one channel, radius 1, row 10, 20, 30:
                // the start sum 10 + 10 + 20 = 40 gives 13. Dropping 10 and adding 30 gives 60, so
                // 20. Dropping 10 and adding the clamped 30 gives 80, so 26.
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int cOut = in[base + clamp(i - radius, len) * step];
                int cIn = in[base + clamp(i + radius + 1, len) * step];
                // Alpha is shifted with >>>, so the sign bit of the packed int does not enter the
                // sum.
                a += (cIn >>> 24) - (cOut >>> 24);
                r += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
