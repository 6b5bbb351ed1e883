/*
 * Drives ImageEffectActivity end to end under Robolectric with the material server running. It
 * covers opening with a cut-out, backgrounds and stickers from server tiles and from camera or
 * gallery results, undo and redo of canvas items, the draggable bottom panel, the adjust sliders,
 * text editing with a server font, load failures and saving. Every test opens the activity through
 * open, which waits for the canvas to be laid out, and uses waitFor from EffectTestSupport to let
 * loads and downloads finish. grid and collect search the whole view tree by id and pick a
 * RecyclerView by its item count.
 */
package com.dalnevik.mvp.ui.activity;

import static com.dalnevik.mvp.ui.activity.EffectTestSupport.solid;
import static com.dalnevik.mvp.ui.activity.EffectTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pip.face.selfie.beauty.camera.photo.editor.crop.ImageEditCropViewTest.near;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnevik.album.ui.activity.GalleryActivity;
import com.dalnevik.database.DatabaseManager;
import com.dalnevik.database.DownloadDao;
import com.dalnevik.database.UnlockDao;
import com.dalnevik.mvp.material.StoreServer;
import com.dalnevik.mvp.ui.fragment.EffectBgFragment;
import com.dalnevik.util.UriPathUtils;
import com.dalnevik.widget.ImageEffectView;
import com.dalnevik.widget.item.EditableBitmapOverlay;
import com.dalnevik.widget.item.FitBitmapOverlay;
import com.dalnevik.widget.item.Overlay;
import com.dalnevik.widget.item.TextOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/** The effect editor: open with a cut-out, background and sticker tabs, adjust, text, canvas history, save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class EffectEditorTest {
    /**
     * Set in setUp. The tests use it for intents, cache files and the DAOs.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
        app = EffectTestSupport.setUpDevice();
    }

    private ImageEffectActivity open(Intent intent) throws Exception {
        ImageEffectActivity a = Robolectric.buildActivity(ImageEffectActivity.class, intent).setup().get();
        // Layout completes after setup returns. Taps and corner reads need a canvas with a
        // non-zero width.
        waitFor("canvas layout", () -> a.effectView.getWidth() > 0);
        return a;
    }

    private static void tap(View v, float x, float y) {
        // Down and up share the same point and are only 10 ms apart, so the view sees a tap and
        // not a drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws once, as the handles are sized on draw. */
    private static void draw(ImageEffectView v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Returns the first RecyclerView with this id whose adapter holds exactly count items and
     * which has laid out at least min(count, 3) children, so that its first cells have view
     * holders. For count 5 that means 3 children, and for count 2 it means 2. Returning null keeps
     * waitFor polling.
     */
    private static RecyclerView grid(View root, int id, int count) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        for (View v : found) {
            // The cast assumes every view carrying this id is a RecyclerView.
            RecyclerView rv = (RecyclerView) v;
            if (rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() >= Math.min(count, 3)) return rv;
        }
        return null;
    }

    /** A small file that is no picture. */
    private File broken() throws Exception {
        File f = new File(app.getCacheDir(), "broken.png");
        Files.write(f.toPath(), "no picture".getBytes());
        return f;
    }

    /** The loading popup goes and the "could not be loaded" message shows. */
    private static void endsWithTheLoadMessage(ImageEffectActivity a) throws Exception {
        String message = a.getString(R.string.ba);
        // Both must hold at the same moment: the loading dialog is gone, and the message text is
        // present somewhere in the window.
        waitFor("loading to end with the message", () -> !a.getLoadingDialog().isShowing() && shows(a.getWindow().getDecorView(), message));
    }

    /**
     * Unlike the helper in HomeThemesTest, this one does not check visibility, so any TextView
     * with the exact text counts.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Depth first, parent before children. out keeps tree order, so grid returns the earliest
     * match.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    @Test
    public void saveWritesComposedJpegAndWorkRowThenOpensResult() throws Exception {
        // A 60x60 red cut-out goes on a 400x800 blue background. The saved JPEG should therefore
        // be red at its centre and blue near its top edge.
        File cut = EffectTestSupport.png("cut.png", 60, 60, Color.RED);
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class).putExtra("crop_bitmap", cut.getPath()));
        waitFor("cut-out as sticker", () -> a.effectView.getTopItem() instanceof EditableBitmapOverlay);
        a.showBackground(solid(400, 800, Color.BLUE));

        // onFinalAction starts the save. The activity finishing is the signal that saving has
        // ended.
        a.titleListener.onFinalAction();
        waitFor("save", a::isFinishing);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageResultActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("result_bitmap"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "dalnevik"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // near tolerates the colour shift of JPEG compression. The point at (width/2, 3) lies at
        // the top centre, above the centred sticker.
        assertTrue(near(out.getPixel(out.getWidth() / 2, out.getHeight() / 2), Color.RED));
        assertTrue(near(out.getPixel(out.getWidth() / 2, 3), Color.BLUE));
        // The save must also insert one work row holding the saved file's path.
        Cursor c = DatabaseManager.getInstance(app).query("SELECT file_path FROM work WHERE file_path = ?", new String[]{saved.getPath()});
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void undoAndRedoOfAnAddAndADelete() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        // A freshly opened canvas has no history to undo.
        assertFalse(a.effectView.canUndo());
        a.showSticker(solid(80, 80, Color.GREEN));
        Overlay sticker = a.effectView.getTopItem();
        assertTrue(sticker instanceof EditableBitmapOverlay);

        // Drawing sizes the handles, so a tap on the first corner point (indices 0 and 1) then
        // lands on a handle.
        draw(a.effectView);
        float[] corners = sticker.getCorners();
        tap(a.effectView, corners[0], corners[1]); // delete handle
        assertNull(a.effectView.getTopItem());

        a.titleListener.onSecondAction(); // undo the delete
        // assertSame shows that undo puts back the very same overlay object, not a copy.
        assertSame(sticker, a.effectView.getTopItem());
        a.titleListener.onSecondAction(); // undo the add
        assertNull(a.effectView.getTopItem());
        // After both undos the history is empty. The two redos then replay the add and the delete
        // in order, leaving nothing to redo.
        assertFalse(a.effectView.canUndo());
        a.titleListener.onThirdAction(); // redo the add
        assertSame(sticker, a.effectView.getTopItem());
        a.titleListener.onThirdAction(); // redo the delete
        assertNull(a.effectView.getTopItem());
        assertFalse(a.effectView.canRedo());
    }

    @Test
    public void aNewStickerOrCutoutAfterAnUndoDropsTheRedo() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        a.showBackground(solid(400, 800, Color.BLUE));
        a.titleListener.onSecondAction(); // undo the cut-out
        a.showBackground(solid(400, 800, Color.YELLOW));
        // Adding a new item after an undo clears the redo history. This must hold for backgrounds,
        // and it is checked again for stickers below.
        assertFalse(a.effectView.canRedo());
        a.showSticker(solid(80, 80, Color.GREEN));
        a.titleListener.onSecondAction(); // undo the sticker
        a.showSticker(solid(80, 80, Color.RED));
        assertFalse(a.effectView.canRedo());
    }

    @Test
    public void backgroundTapDownloadsRecordsAndSetsTheBase() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        // first category: camera and album tiles, then the server's three backgrounds
        waitFor("background grid", () -> grid(a.bottomView, R.id.m3, 5) != null);
        RecyclerView rv = grid(a.bottomView, R.id.m3, 5);
        // Position 2 is the first server background, after the camera and album tiles. Before the
        // tap, the checked view in that cell is visible.
        View cell = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.h8).getVisibility()); // not downloaded yet
        cell.findViewById(R.id.hg).performClick();

        waitFor("base background", () -> a.effectView.getTopItem() instanceof FitBitmapOverlay);
        // The download record is keyed by background id 6001 and by its URL built from the current
        // base URL.
        String url = System.getProperty("api.base.url") + "files/bg_green.png";
        DownloadDao dao = new DownloadDao(app);
        assertTrue(dao.exists("6001", url));
        File file = new File(dao.getFilePath("6001", url));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "dalnevik/background"), file.getParentFile());
        assertTrue(file.length() > 0);
        // The cell must be rebound after the download, so that the view checked before the tap
        // ends up GONE.
        waitFor("cell rebound", () -> rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.h8).getVisibility() == View.GONE);
    }

    @Test
    public void albumTileResultReachesTheChildFragmentAndSetsTheBackground() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        waitFor("background grid", () -> grid(a.bottomView, R.id.m3, 5) != null);
        // Position 1 is the album tile. Its click starts GalleryActivity for a result, which is
        // read back from the shadow.
        grid(a.bottomView, R.id.m3, 5).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hg).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        File photo = EffectTestSupport.png("photo.png", 120, 160, Color.YELLOW);
        // The result is delivered to the activity, and the background fragment inside it must
        // receive it for the photo to become the base layer.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("photo as base", () -> a.effectView.getTopItem() instanceof FitBitmapOverlay);
    }

    @Test
    public void anAlbumPhotoThatDoesNotDecodeEndsTheLoadingWithAMessage() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        // Set before the load, so the dialog is already showing when the result arrives, as the
        // assert after it checks.
        a.getLoadingDialog().setShowWhenReady(true);
        waitFor("background grid", () -> grid(a.bottomView, R.id.m3, 5) != null);
        grid(a.bottomView, R.id.m3, 5).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hg).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        // broken() holds plain text bytes, so decoding it as an image fails.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken())));
        assertTrue(a.getLoadingDialog().isShowing());
        endsWithTheLoadMessage(a);
    }

    @Test
    public void aBackgroundDecodedAfterTheScreenClosedIsDropped() throws Exception {
        ActivityController<ImageEffectActivity> c = Robolectric.buildActivity(ImageEffectActivity.class, new Intent(app, ImageEffectActivity.class)).setup();
        ImageEffectActivity a = c.get();
        waitFor("background grid", () -> grid(a.bottomView, R.id.m3, 5) != null);
        EffectBgFragment bg = null;
        // The background fragment is found among the child fragments of fragments[0] by its type.
        for (Fragment f : ((Fragment) a.fragments[0]).getChildFragmentManager().getFragments()) {
            if (f instanceof EffectBgFragment) bg = (EffectBgFragment) f;
        }
        // Starts a decode, then destroys the activity before the decode can finish.
        bg.loadLocalImage(EffectTestSupport.png("bg.png", 120, 160, Color.CYAN).getPath());
        c.pause().stop().destroy();
        // The real sleep gives the decode thread time to finish. The idle that follows then runs
        // its posted result after destroy, and that run must not throw.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle(); // the decode ends with no screen to show it on
    }

    @Test
    public void loadingTheCategoriesAgainKeepsTheTabs() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        waitFor("background grid", () -> grid(a.bottomView, R.id.m3, 5) != null);
        ViewPager pager = ((Fragment) a.fragments[0]).getView().findViewById(R.id.qw);
        int tabs = pager.getAdapter().getCount();
        assertTrue(tabs > 0);
        // Loading the categories again on the same presenter must neither add nor drop tabs.
        a.presenter.loadCategories();
        // With a condition that is already true, waitFor idles the main looper once and returns.
        waitFor("categories again", () -> true);
        assertEquals(tabs, pager.getAdapter().getCount());
    }

    @Test
    public void cameraTileCaptureBecomesTheBackground() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        waitFor("background grid", () -> grid(a.bottomView, R.id.m3, 5) != null);
        // Position 0 is the camera tile. It must start ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT
        // URI, which the test resolves to a path and fills with a PNG, as a camera would.
        grid(a.bottomView, R.id.m3, 5).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hg).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File out = new File(UriPathUtils.getPath(app, (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        out.getParentFile().mkdirs(); // CameraHelper does not create the capture folder itself
        Files.copy(EffectTestSupport.png("shot.png", 120, 160, Color.CYAN).toPath(), out.toPath());
        // The result carries null data, as when a camera writes to EXTRA_OUTPUT, so the activity
        // has to read the file that it named itself.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor("capture as base", () -> a.effectView.getTopItem() instanceof FitBitmapOverlay);
    }

    @Test
    public void lockedBackgroundIsUnlockedThroughThePopupWhenNoAdFills() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        waitFor("background grid", () -> grid(a.bottomView, R.id.m3, 5) != null);
        RecyclerView rv = grid(a.bottomView, R.id.m3, 5);
        // Scrolling makes the fifth cell bound. Until then, findViewHolderForAdapterPosition(4)
        // returns null.
        rv.scrollToPosition(4);
        waitFor("second row", () -> rv.findViewHolderForAdapterPosition(4) != null);
        rv.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.hg).performClick(); // 6003, locked
        // Tapping the locked cell opens a popup, which the shadow application returns as its
        // latest popup window.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ba).performClick(); // watch
        UnlockDao unlocks = new UnlockDao(app);
        waitFor("unlock", () -> unlocks.exists("6003", "bg"));
        // The unlock path must record the unlock without creating a download record for this
        // background.
        assertFalse(new DownloadDao(app).exists("6003", System.getProperty("api.base.url") + "files/bg_night.png"));
    }

    @Test
    public void stickerTabHasCameraAndGalleryTilesAndATapAddsTheSticker() throws Exception {
        // With the sticker extra, the grid used here holds five items: two tiles and then the
        // server stickers starting at position 2.
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class).putExtra("sticker", "sticker"));
        waitFor("sticker grid", () -> grid(a.bottomView, R.id.m5, 5) != null);
        RecyclerView rv = grid(a.bottomView, R.id.m5, 5);
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.hg).performClick();
        waitFor("sticker on canvas", () -> a.effectView.getTopItem() instanceof EditableBitmapOverlay);
        // Tapping position 2 downloads the sticker into the sticker folder on external storage and
        // adds it to the canvas.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "dalnevik/sticker/st_sun.png").exists());
    }

    /** The sticker tab's gallery tile, the photo picked there: returns the cut-out editor's request. */
    private Intent pickThroughTheStickerGalleryTile(ImageEffectActivity a, File photo) throws Exception {
        waitFor("sticker grid", () -> grid(a.bottomView, R.id.m5, 5) != null);
        grid(a.bottomView, R.id.m5, 5).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hg).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the gallery result, the activity itself starts the cut-out editor for a result.
        // That request is returned so the caller can answer it.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void stickerGalleryTileGoesThroughTheCutOutEditorAndAddsTheSticker() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class).putExtra("sticker", "sticker"));
        File photo = EffectTestSupport.png("photo.png", 120, 160, Color.YELLOW);
        Intent cut = pickThroughTheStickerGalleryTile(a, photo);
        assertEquals(ImageEditActivity.class.getName(), cut.getComponent().getClassName());
        // The editor's reply carries the cut-out URI in resultData.
        shadowOf(a).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("resultData", Uri.fromFile(photo)));
        waitFor("cut-out as sticker", () -> a.effectView.getTopItem() instanceof EditableBitmapOverlay);
    }

    @Test
    public void aCutOutThatDoesNotDecodeEndsTheLoadingWithAMessage() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class).putExtra("sticker", "sticker"));
        a.getLoadingDialog().setShowWhenReady(true);
        Intent cut = pickThroughTheStickerGalleryTile(a, EffectTestSupport.png("photo.png", 120, 160, Color.YELLOW));
        shadowOf(a).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("resultData", Uri.fromFile(broken())));
        assertTrue(a.getLoadingDialog().isShowing());
        endsWithTheLoadMessage(a);

        // the same for a photo cut out from the editor's own picker
        a.onActivityResult(202, Activity.RESULT_OK, new Intent().putExtra("resultData", Uri.fromFile(broken())));
        assertTrue(a.getLoadingDialog().isShowing());
        endsWithTheLoadMessage(a);
    }

    @Test
    public void panelDragsUpToHalfTheScreenAndACanvasTouchCollapsesIt() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        int collapsed = a.bottomView.getHeight();
        long t = SystemClock.uptimeMillis();
        // The touch starts at y 10 inside the panel, then moves to y 0, -50 and on to -300, upward
        // past the panel's top. The main looper is idled after each move so the layout follows the
        // drag.
        a.bottomView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 0; y >= -300; y -= 50) {
            a.bottomView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
            waitFor("relayout", () -> true); // a frame between moves, as on a device
        }
        a.bottomView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, -300, 0));
        waitFor("layout", () -> true);
        // The drag goes far enough that the panel height stops at half the display height.
        int half = app.getResources().getDisplayMetrics().heightPixels / 2;
        assertEquals(half, a.bottomView.getHeight());

        // A touch on the canvas at (5, 5) is not consumed, so dispatch returns false, yet it
        // collapses the panel back to its starting height.
        assertFalse(a.effectView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        waitFor("layout", () -> true);
        assertEquals(collapsed, a.bottomView.getHeight());
    }

    @Test
    public void adjustSlidersChangeTheSelectedStickerAndFollowTheSelection() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        // The adjust page is selected first, and the test waits until the opacity bar has been
        // inflated.
        a.bottomView.selectPage(3);
        waitFor("adjust page", () -> a.findViewById(R.id.ke) != null);
        a.showSticker(solid(80, 80, Color.GREEN));
        EditableBitmapOverlay sticker = (EditableBitmapOverlay) a.effectView.getTopItem();
        SeekBar opacity = a.findViewById(R.id.ke);
        SeekBar contrast = a.findViewById(R.id.cs);
        // The bars map straight onto the selected sticker: opacity progress 100 gives alpha 100,
        // and contrast progress 20 gives brightness 20.
        opacity.setProgress(100);
        contrast.setProgress(20);
        assertEquals(100, sticker.getAlpha());
        assertEquals(20, sticker.getBrightness());

        // The new text becomes the selection, so the bars then read 255 and 63 from it instead of
        // keeping the sticker's values.
        a.addTextItem(); // a new text is selected: the bars show its values
        assertEquals(255, opacity.getProgress());
        assertEquals(63, contrast.getProgress());
    }

    @Test
    public void addTextThenTapOpensTheEditBarAndTypingChangesIt() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        a.addTextItem();
        TextOverlay text = (TextOverlay) a.effectView.getTopItem();
        float[] c = text.getCorners();
        // The midpoint of corners 0 and 2 (indices 0, 1 and 4, 5) is the centre of the text box.
        // Tapping it selects the text and opens the edit bar.
        tap(a.effectView, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.dw).getVisibility());
        ((EditText) a.findViewById(R.id.du)).setText("Hello");
        assertEquals("Hello", text.getText());
        // onConfirm accepts a null view and hides the edit bar.
        a.onConfirm(null);
        assertEquals(View.GONE, a.findViewById(R.id.dw).getVisibility());
    }

    @Test
    public void aServerFontIsDownloadedAndAppliedToTheSelectedText() throws Exception {
        ImageEffectActivity a = open(new Intent(app, ImageEffectActivity.class));
        a.bottomView.selectPage(4);
        // the "add text" entry, then the server's one font
        waitFor("font grid", () -> grid(a.bottomView, R.id.m6, 2) != null);
        RecyclerView rv = grid(a.bottomView, R.id.m6, 2);
        // Position 0 adds a text. The width of "Hello World" is measured before any font is
        // applied.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hg).performClick();
        TextOverlay text = (TextOverlay) a.effectView.getTopItem();
        a.effectView.setText("Hello World");
        float before = text.getCorners()[2] - text.getCorners()[0];

        // Position 1 downloads the font into the font folder on external storage. The wait ends
        // when the file exists and the text box width has changed, which shows the new typeface
        // took effect.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hg).performClick();
        File font = new File(Environment.getExternalStorageDirectory(), "dalnevik/font/mono_oblique.ttf");
        waitFor("font applied", () -> font.exists() && text.getCorners()[2] - text.getCorners()[0] != before);
        // The font's download record is keyed by id 6201 and by its URL.
        assertTrue(new DownloadDao(app).exists("6201", System.getProperty("api.base.url") + "files/mono_oblique.ttf"));
    }
}
