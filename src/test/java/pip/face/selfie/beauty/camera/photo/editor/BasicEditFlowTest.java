/*
 * Drives BasicEditActivity end to end under Robolectric. Each test writes the red/blue picture
 * from ImageEditViewTest.redBlue() to the cache directory as in.png, opens the editor on it
 * through different intents, clicks views by resource id, then checks the renderer's image, the
 * bitmaps written out and the started or returned intents. Background work is awaited with step(),
 * which sleeps and then runs the main looper 500 ms ahead, mostly inside bounded loops that stop
 * once the renderer's URI moves off the source. A few tests build FilterAdapter, TwoLineSeekBar or
 * a local HTTP server directly inside a plain Activity.
 */
package pip.face.selfie.beauty.camera.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.dalnevik.mvp.ui.activity.ImageResultActivity;
import com.fentedex.cfilter.view.ImageEditViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import pip.face.selfie.beauty.camera.photo.editor.common.adapter.FilterAdapter;
import pip.face.selfie.beauty.camera.photo.editor.common.model.FilterInfo;
import pip.face.selfie.beauty.camera.photo.editor.data.model.OnlineFilterInfo;
import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;
import pip.face.selfie.beauty.camera.photo.editor.widget.TwoLineSeekBar;

@RunWith(RobolectricTestRunner.class)
public class BasicEditFlowTest {
    private Application app;
    private Uri source;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so the editor loads the file at once; the last
        // test revokes them to go through the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap b = ImageEditViewTest.redBlue();
        File f = new File(app.getCacheDir(), "in.png");
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the pure red and blue halves survive for the colour checks.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        source = Uri.fromFile(f);
    }

    private static void step() throws InterruptedException {
        step(20);
    }

    /**
     * The sleep lets background threads make progress in real time; idleFor then advances the
     * paused main looper's clock by 500 ms and runs everything due, including delayed posts.
     */
    private static void step(long sleep) throws InterruptedException {
        Thread.sleep(sleep);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The editor opened on the source photo, as the new-photo notification opens it. */
    private ActivityController<BasicEditActivity> editorOnSource() {
        Intent intent = new Intent(app, BasicEditActivity.class)
                .putExtra("newPic", "1").putExtra(Intent.EXTRA_STREAM, source);
        // setup() runs create, start and resume, so the editor has already loaded the source when
        // this returns.
        return Robolectric.buildActivity(BasicEditActivity.class, intent).setup();
    }

    /**
     * Loose thresholds tolerate JPEG and filter drift: strong red with little blue counts as red,
     * and bluish is the mirror rule.
     */
    private static boolean reddish(int c) {
        return Color.red(c) > 180 && Color.blue(c) < 80;
    }

    private static boolean bluish(int c) {
        return Color.blue(c) > 180 && Color.red(c) < 80;
    }

    @Test
    public void rotateOnceAndSaveOpensTheResultWithRedOnTop() throws Exception {
        BasicEditActivity activity = editorOnSource().get();
        assertEquals(source, activity.getFilterRenderer().getImageUri());
        assertEquals(9, ((ViewGroup) activity.findViewById(R.id.je)).getChildCount());

        // Clicks e4, steps, then lu and df; the loop allows up to 200 steps for the renderer's URI
        // to leave the source, which marks the edit as committed.
        activity.findViewById(R.id.e4).performClick();
        step();
        activity.findViewById(R.id.lu).performClick();
        activity.findViewById(R.id.df).performClick();
        for (int i = 0; i < 200 && source.equals(activity.getFilterRenderer().getImageUri()); i++) step();
        step();
        Bitmap edited = activity.getFilterRenderer().getBitmap();
        // The 40x20 source is now 20 wide, so a quarter turn was applied.
        assertEquals(20, edited.getWidth());

        activity.findViewById(R.id.qc).performClick();
        Intent next = null;
        // the result is held until 5 s after the save started
        for (int i = 0; i < 150 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) step(100);
        assertNotNull(next);
        assertEquals(ImageResultActivity.class.getName(), next.getComponent().getClassName());
        // The result intent carries a file path under result_bitmap; the decoded file is 20x40
        // with red at (10, 5) near the top and blue at (10, 35) near the bottom.
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("result_bitmap"));
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertTrue(reddish(saved.getPixel(10, 5)));
        assertTrue(bluish(saved.getPixel(10, 35)));
        // Handing off to the result screen also finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSidewaysPhotoFromAContentUriLoadsUpright() throws Exception {
        // the 40x20 red/blue picture as a JPEG tagged "turn 90": upright it is 20x40, red on top
        File f = new File(app.getCacheDir(), "side.jpg");
        FileOutputStream out = new FileOutputStream(f);
        ImageEditViewTest.redBlue().compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A content URI from FileProvider; the authority is the package name plus .fileprovider,
        // so it must match the app's declared provider.
        Uri content = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", f);
        BasicEditActivity activity = Robolectric.buildActivity(BasicEditActivity.class, new Intent(app, BasicEditActivity.class)
                .putExtra("newPic", "1").putExtra(Intent.EXTRA_STREAM, content)).setup().get();
        // Already loaded during setup: the shown bitmap is upright, 20 wide, with red at the top.
        Bitmap shown = activity.getFilterRenderer().getBitmap();
        assertEquals(20, shown.getWidth());
        assertTrue(reddish(shown.getPixel(10, 5)));
        // loadBitmapWithOptions also fills options with the upright size 20x40 rather than the
        // stored 40x20.
        BitmapFactory.Options options = new BitmapFactory.Options();
        assertEquals(40, BitmapLoader.loadBitmapWithOptions(app, content, options).getHeight());
        assertEquals(20, options.outWidth);
        assertEquals(40, options.outHeight);
    }

    @Test
    public void withoutAPickThePlusOpensTheGalleryUntilAPhotoLoads() throws Exception {
        // With fromEdit set to MAIN and no stream, the editor starts a gallery pick for result at
        // once.
        BasicEditActivity activity = Robolectric.buildActivity(BasicEditActivity.class,
                new Intent(app, BasicEditActivity.class).putExtra("fromEdit", "MAIN")).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling that first pick leaves the editor empty, with i2 shown.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        View plus = activity.findViewById(R.id.i2);
        assertTrue(plus.isShown());
        plus.performClick();
        gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The second pick returns the source URI; after a step the image is loaded and i2 is
        // hidden.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(source));
        step();
        assertEquals(source, activity.getFilterRenderer().getImageUri());
        assertFalse(plus.isShown());
    }

    @Test
    public void anEditIntentHandsTheSavedImageBack() throws Exception {
        // ACTION_EDIT carries the picture as data with a MIME type, not as EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_EDIT).setClass(app, BasicEditActivity.class)
                .setDataAndType(source, "image/png");
        BasicEditActivity activity = Robolectric.buildActivity(BasicEditActivity.class, intent).setup().get();
        assertEquals(source, activity.getFilterRenderer().getImageUri());

        // perspective: the vertical slider at 10 of 100 narrows the top edge
        activity.findViewById(R.id.e8).performClick();
        step();
        ((android.widget.SeekBar) activity.findViewById(R.id.ht)).setProgress(10);
        // df commits the change, which writes the edit to ladder_change_temp_file.png and points
        // the renderer at it.
        activity.findViewById(R.id.df).performClick();
        for (int i = 0; i < 200 && source.equals(activity.getFilterRenderer().getImageUri()); i++) step();
        step();
        assertTrue(activity.getFilterRenderer().getImageUri().getPath().endsWith("ladder_change_temp_file.png"));
        activity.findViewById(R.id.qc).performClick();
        // For an edit intent the editor finishes with a result instead of starting
        // ImageResultActivity; up to 150 steps of 100 ms are allowed.
        for (int i = 0; i < 150 && !activity.isFinishing(); i++) step(100);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getData();
        Bitmap saved = BitmapFactory.decodeFile(result.getPath());
        // The narrowed top leaves the top corners (1, 1) and (38, 1) transparent, while the middle
        // row keeps red on the left and blue on the right.
        assertEquals(0, Color.alpha(saved.getPixel(1, 1)));
        assertEquals(0, Color.alpha(saved.getPixel(38, 1)));
        assertTrue(reddish(saved.getPixel(5, 17)));
        assertTrue(bluish(saved.getPixel(35, 17)));
    }

    @Test
    public void filterListPreviewsAndBakesTheChosenFilter() throws Exception {
        // Created before the editor opens, so the list that e3 builds includes this file.
        new File(com.fentedex.cfilter.utils.FileUtils.getFilterFileDir(app), "myfilter").createNewFile();
        BasicEditActivity activity = editorOnSource().get();
        activity.findViewById(R.id.e3).performClick();
        step();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.f2);
        // "none", the seven built-in effects, then the file in the filter folder
        assertEquals(9, list.getAdapter().getItemCount());
        // A 2000x300 layout is wide enough for rows up to position 8 to get view holders.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        android.widget.TextView sketch = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.f4);
        assertEquals("Sketch", sketch.getText().toString());
        // The entry from the filter folder is labelled "...".
        assertEquals("...", ((android.widget.TextView) list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.f4)).getText().toString());
        // Choosing Sketch at position 4 and then df bakes the filter into
        // text_edit_temp_file.jpeg.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        step();
        activity.findViewById(R.id.df).performClick();
        for (int i = 0; i < 200 && source.equals(activity.getFilterRenderer().getImageUri()); i++) step();
        step();
        assertTrue(activity.getFilterRenderer().getImageUri().getPath().endsWith("text_edit_temp_file.jpeg"));
        // the sketch ran on the GPU stand-in: no failure toast, and the baked image is grey
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Bitmap baked = BitmapFactory.decodeFile(activity.getFilterRenderer().getImageUri().getPath());
        // Grey means red equals blue within 8 at (5, 10), where the source had a pure colour.
        assertEquals(Color.red(baked.getPixel(5, 10)), Color.blue(baked.getPixel(5, 10)), 8);
    }

    @Test
    public void adjustOkBakesAndCloses_cancelDropsIt() throws Exception {
        BasicEditActivity activity = editorOnSource().get();
        // dv opens the panel; with no slider moved, le returns with the source unchanged and
        // nothing recorded in confirmedEdits.
        activity.findViewById(R.id.dv).performClick();
        step();
        // untouched sliders: cancel changes nothing
        activity.findViewById(R.id.le).performClick();
        step();
        assertEquals(source, activity.getFilterRenderer().getImageUri());
        assertEquals(0, activity.confirmedEdits.size());

        activity.findViewById(R.id.dv).performClick();
        step();
        // fa is clicked before gz is moved to 40; h1 shows the value as the float string "40.0".
        activity.findViewById(R.id.fa).performClick();
        ((pip.face.selfie.beauty.camera.photo.editor.widget.TwoLineSeekBar) activity.findViewById(R.id.gz)).seekTo(40);
        assertEquals("40.0", ((android.widget.TextView) activity.findViewById(R.id.h1)).getText().toString());
        // df commits: the image moves to text_edit_temp_file.jpeg, confirmedEdits gains one entry
        // and g8 is hidden.
        activity.findViewById(R.id.df).performClick();
        for (int i = 0; i < 200 && source.equals(activity.getFilterRenderer().getImageUri()); i++) step();
        step();
        assertTrue(activity.getFilterRenderer().getImageUri().getPath().endsWith("text_edit_temp_file.jpeg"));
        assertEquals(1, activity.confirmedEdits.size());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.g8).getVisibility());
    }

    @Test
    public void leavingBeforeAnAdjustCommitIsReportedDoesNotCrash() throws Exception {
        ActivityController<BasicEditActivity> controller = editorOnSource();
        BasicEditActivity activity = controller.get();
        activity.findViewById(R.id.dv).performClick();
        step();
        ((pip.face.selfie.beauty.camera.photo.editor.widget.TwoLineSeekBar) activity.findViewById(R.id.gz)).seekTo(40);
        activity.findViewById(R.id.df).performClick();
        // the commit saves on its own thread; the user leaves before its "done" message is handled
        for (int i = 0; i < 200 && source.equals(activity.getFilterRenderer().getImageUri()); i++) Thread.sleep(20);
        assertTrue(activity.getFilterRenderer().getImageUri().getPath().endsWith("text_edit_temp_file.jpeg"));
        // Pause, stop and destroy, then idle: the queued message is handled after destroy, and the
        // test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLateFilterDescriptionSkipsARowNowShowingAnotherFilter() throws Exception {
        // Port 0 lets the system pick a free port; the /glow handler answers with a JSON
        // description whose en name is Glow.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/glow", exchange -> {
            byte[] body = "{\"name\":[{\"locale\":\"en\",\"value\":\"Glow\"}],\"thumb\":\"t\",\"color\":\"#FF00FF00\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // none is built now but set only later, to replace glow in the same row.
        FilterAdapter adapter = new FilterAdapter(activity);
        OnlineFilterInfo glow = new OnlineFilterInfo();
        glow.setFilterTypeCode("glow");
        glow.descriptionFile = "http://127.0.0.1:" + server.getAddress().getPort() + "/glow";
        FilterInfo none = new FilterInfo();
        none.setFilterTypeCode("none");
        adapter.setFilters(Collections.<FilterInfo>singletonList(glow));
        list.setAdapter(adapter);
        // Laying out binds row 0, and the test then waits for the fetched name to reach that row.
        list.layout(0, 0, 300, 600);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.f4);
        // Up to 100 steps for the description to load and "Glow" to show.
        for (int i = 0; i < 100 && !"Glow".contentEquals(name.getText()); i++) step();
        assertEquals("Glow", name.getText().toString());
        // loading again, the row turns to "none" before the description is back
        adapter.setFilters(Collections.<FilterInfo>singletonList(glow));
        list.layout(0, 0, 300, 600);
        adapter.setFilters(Collections.singletonList(none));
        list.layout(0, 0, 300, 600);
        // Half a second of steps lets the late reply land before the server stops; the row must
        // then show string dl, not Glow.
        for (int i = 0; i < 10; i++) step(50);
        server.stop(0);
        assertEquals(app.getString(R.string.dl), ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.f4)).getText().toString());
    }

    @Test
    public void adjustSliderReportsCallerUnitsAndReachesItsLeftEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoLineSeekBar bar = new TwoLineSeekBar(activity, null);
        final float[] last = new float[1];
        bar.setValueChangeListener(new TwoLineSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChanged(float value, float unitScale) {
                last[0] = value;
            }

            @Override
            public void onValueCommitted(float value, float unitScale) {
            }
        });
        // seekTo(7) must report 7, the same units given to setRange, not an internal position.
        bar.setRange(0, 10, 5, 0.5f);
        bar.seekTo(7f);
        assertEquals(7f, last[0], 0f);

        // A -100..100 bar with 60 px padding on each side of a 600 px width; it is drawn once
        // before touching.
        bar.setRange(-100, 100, 0, 1);
        bar.setPadding(60, 0, 60, 0);
        bar.layout(0, 0, 600, 120);
        bar.draw(new android.graphics.Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888)));
        long t = android.os.SystemClock.uptimeMillis();
        // Down at the centre (300, 60), then twelve moves 50 px further left every 20 ms down to x
        // = -300, far past the left padding at 60; the value must stop at exactly -100.
        bar.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 60, 0));
        for (int x = 250; x >= -300; x -= 50) {
            bar.onTouchEvent(android.view.MotionEvent.obtain(t, t += 20, android.view.MotionEvent.ACTION_MOVE, x, 60, 0));
        }
        assertEquals(-100f, last[0], 0f);
    }

    @Test
    public void aSharedImageLoadsOnceStorageIsGranted() throws Exception {
        // With storage denied, the share intent makes the editor ask for permission for result
        // instead of loading.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, BasicEditActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, source);
        BasicEditActivity activity = Robolectric.buildActivity(BasicEditActivity.class, share).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and answering with requested_permission true makes the editor load the shared
        // source straight away.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("requested_permission", true));
        assertEquals(source, activity.getFilterRenderer().getImageUri());
    }
}
