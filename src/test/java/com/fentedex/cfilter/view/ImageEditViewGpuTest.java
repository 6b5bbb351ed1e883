/*
 * Runs ImageEditView's GL path for real. The activity hosts an 80x40 GLSurfaceView, the editor
 * loads a 40x20 bitmap (grey left, red right), and a listener queues each delivered bitmap with
 * its failure flag. screen() reads what the surface shows, with the image scaled twice to fill the
 * view. commit() starts an adjust or filter commit and blocks until that delivery arrives, because
 * the result comes back asynchronously. Channel values are compared with the expected shader
 * arithmetic within small tolerances.
 */
package com.fentedex.cfilter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentedex.cfilter.filter.adjust.config.AdjustFilters;
import com.fentedex.cfilter.loader.CipherFactory;
import com.fentedex.cfilter.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.CipherOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

// The basic editor's GL path on the GPU stand-in (Mesa's software renderer): previews and commits.
@RunWith(RobolectricTestRunner.class)
public class ImageEditViewGpuTest {
    private GLSurfaceView surface;
    private ImageEditView editor;
    /**
     * With a capacity of 4, add throws once four deliveries wait unread, so each commit must be
     * polled.
     */
    private final BlockingQueue<Object[]> delivered = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        surface = new GLSurfaceView(activity);
        // Exactly twice the bitmap's size, so view pixel (20,20) shows image pixel (10,10).
        root.addView(surface, new FrameLayout.LayoutParams(80, 40));
        activity.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editor = new ImageEditView(activity, surface);
        // 40x20: grey (100) left half, red right half.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) b.setPixel(x, y, x < 20 ? Color.rgb(100, 100, 100) : Color.RED);
        editor.loadBitmap(b);
        editor.setListener(new ImageEditView.BitmapListener() {
            @Override
            public void onBitmapUpdated(Bitmap bitmap, boolean... failed) {
                // Reads failed[0], so a delivery with no flag would throw here.
                delivered.add(new Object[]{bitmap, failed[0]});
            }
        });
        // Idling the main looper runs the work posted by layout and loading before the first
        // screen().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap screen() {
        Bitmap shot = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        // Draws the surface into a bitmap the size of the view, 80x40, for pixel checks.
        surface.draw(new Canvas(shot));
        return shot;
    }

    private Bitmap commit(boolean adjust) throws InterruptedException {
        if (adjust) editor.commitEdits(); else editor.commitFilter();
        // Waits up to 30 s. On timeout poll returns null, and the next line fails with a
        // NullPointerException instead of hanging.
        Object[] got = delivered.poll(30, TimeUnit.SECONDS);
        // A false flag means the filter ran.
        assertFalse("the filter ran", (Boolean) got[1]);
        return (Bitmap) got[0];
    }

    @Test
    public void brightnessShowsInThePreviewAndTheCommittedBitmap() throws Exception {
        // The image fills the 80x40 view: the grey half on the left.
        assertEquals(100, Color.red(screen().getPixel(20, 20)), 2);
        editor.setFilter(100, AdjustFilters.FilterType.Brightness);
        // +0.5 on every channel: 100 -> 228, and red stays red at 255 with green and blue 128.
        assertEquals(228, Color.green(screen().getPixel(20, 20)), 2);
        Bitmap out = commit(true);
        // The commit keeps the source's 40x20 size, not the view's, so (5,5) lies in the grey half
        // and (35,15) in the red.
        assertEquals(40, out.getWidth());
        assertEquals(228, Color.blue(out.getPixel(5, 5)), 2);
        assertEquals(255, Color.red(out.getPixel(35, 15)));
        assertEquals(128, Color.green(out.getPixel(35, 15)), 2);
        // committed: the bitmap is the edited one, and the preview no longer adds the filter again
        assertEquals(228, Color.red(screen().getPixel(20, 20)), 2);
    }

    @Test
    public void sketchTurnsThePhotoIntoGreyPencilLines() throws Exception {
        editor.applyLocalFilter("sketch");
        // the preview: the grey half turns paper-light
        assertEquals(0.9 * 255 + 0.1 * 100, Color.red(screen().getPixel(10, 20)), 3);
        Bitmap out = commit(false);
        // (5,10) is deep inside the grey half; (19,10) is the last grey column before the boundary
        // at x 20.
        int flat = out.getPixel(5, 10);
        int edge = out.getPixel(19, 10);
        // Flat areas become light paper grey, the colour edge between the halves a dark line.
        assertTrue(Color.red(flat) == Color.green(flat) && Color.green(flat) == Color.blue(flat));
        assertEquals(0.9 * 255 + 0.1 * 100, Color.red(flat), 3);
        assertTrue(Color.red(edge) < 120);
        // A pixel in the red half must also come out grey: its red and blue match.
        assertEquals(Color.red(out.getPixel(30, 10)), Color.blue(out.getPixel(30, 10)));
    }

    @Test
    public void aFilterFileTextureStaysForLaterFrames() throws Exception {
        // a filter file: its shader shows the green picture it attaches on texture unit 1
        Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The file name is what applyLocalFilter("paper") is given below.
        File file = new File(FileUtils.getFilterFileDir(RuntimeEnvironment.getApplication()), "paper");
        // The stream is encrypted as it is written. Closing it through try-with-resources flushes
        // the cipher's final block; without the close, the file would be cut short.
        try (DataOutputStream out = new DataOutputStream(new CipherOutputStream(new FileOutputStream(file),
                CipherFactory.getEncryptCipher("FILTER_KEY_PLACEHOLDER")))) {
            // 4 matches the four named entries that follow: filter, vertex, fragment and
            // paper.png.
            out.writeInt(4);
            out.writeUTF("filter");
            // Each entry is a UTF name, a type byte and a payload; the type 0 entries carry UTF
            // text.
            out.writeByte(0);
            out.writeUTF("[{\"SentenceType\":\"SetUniform\",\"VariableName\":\"paper\",\"VariableType\":0,\"VariableValue\":1},"
                    + "{\"SentenceType\":\"AttachTexture\",\"TexturePath\":\"paper.png\",\"TextureIndex\":33985}]");
            out.writeUTF("vertex");
            out.writeByte(0);
            // The vertex shader passes position and texture coordinate straight through.
            out.writeUTF("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n"
                    + "void main() {\n gl_Position = position;\n textureCoordinate = inputTextureCoordinate.xy;\n}");
            out.writeUTF("fragment");
            out.writeByte(0);
            // The fragment shader ignores the photo and samples only the attached picture.
            out.writeUTF("varying highp vec2 textureCoordinate;\nuniform sampler2D paper;\n"
                    + "void main() {\n gl_FragColor = texture2D(paper, textureCoordinate);\n}");
            out.writeUTF("paper.png");
            // The type 3 entry carries raw bytes after an int length, here the PNG.
            out.writeByte(3);
            out.writeInt(png.size());
            png.writeTo(out);
        }
        editor.applyLocalFilter("paper");
        // The whole view shows the green picture, so any pixel can be checked.
        assertEquals(Color.GREEN, screen().getPixel(20, 20));
        // the commit draws the filter again
        assertEquals(Color.GREEN, commit(false).getPixel(5, 5));
    }
}
