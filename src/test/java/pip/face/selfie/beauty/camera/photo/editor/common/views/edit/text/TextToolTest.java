/*
 * Exercises the Text and Doodle tools inside BasicEditActivity on a white 300x400 photo opened by
 * ImageEditCropViewTest's helper. Most tests click ed and then ig to reach a text, and type
 * through the TextDialogFragment found by its tag. They then either read the stickers on o0, or
 * click df and wait with awaitNewImage for the editor's image Uri to change. Images are judged by
 * dark pixels for the black text and by the colour at chosen points for the red doodle. The
 * lifecycle tests drive the ActivityController directly to pause, resume or leave mid-save.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pip.face.selfie.beauty.camera.photo.editor.crop.ImageEditCropViewTest.awaitNewImage;
import static pip.face.selfie.beauty.camera.photo.editor.crop.ImageEditCropViewTest.idle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerView;
import com.fentedex.photoedit.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import pip.face.selfie.beauty.camera.photo.editor.common.image.PreferencesHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle.DrawingBoardView;
import pip.face.selfie.beauty.camera.photo.editor.crop.ImageEditCropViewTest;

/** The Text and Doodle tools run in the basic editor, through OK into the editor's image. */
@RunWith(RobolectricTestRunner.class)
public class TextToolTest {

    /**
     * Every test names a guide key. The Text tests pass text_gesture_guide, while
     * gestureGuideShowsOnceUntilClosed passes another key and then expects the Text guide to be on
     * screen.
     */
    static BasicEditActivity openEditor(String guidePref) throws Exception {
        return editorController(guidePref).get();
    }

    static ActivityController<BasicEditActivity> editorController(String guidePref) throws Exception {
        // A white background makes both black text and a red stroke stand out against every
        // unchanged pixel.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        return ImageEditCropViewTest.editorController(guidePref, photo);
    }

    /** Dark pixels: the text drawn in its default black. */
    private static int countDark(Bitmap image) {
        // Blue is not checked, so any pixel low in red and green counts as dark.
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getPixel(x, y);
                if (Color.red(c) < 80 && Color.green(c) < 80) n++;
            }
        }
        return n;
    }

    @Test
    public void addedTextIsBakedIntoTheImage() throws Exception {
        BasicEditActivity activity = addText("text_gesture_guide", "HELLO");
        Uri before = activity.getFilterRenderer().getImageUri();
        activity.findViewById(R.id.df).performClick();
        Bitmap result = awaitNewImage(activity, before);
        // The default text colour is black on the white photo.
        assertTrue(countDark(result) > 30);
    }

    @Test
    public void leavingWhileTheTextIsSavedStillSavesIt() throws Exception {
        ActivityController<BasicEditActivity> controller = editorController("text_gesture_guide");
        BasicEditActivity activity = controller.get();
        activity.findViewById(R.id.ed).performClick();
        idle();
        activity.findViewById(R.id.ig).performClick();
        idle();
        typeText(activity, "HELLO");
        Uri before = activity.getFilterRenderer().getImageUri();
        Throwable[] failure = new Throwable[1];
        Thread worker;
        // The editor's image is held, so the save goes on only once the editor has closed.
        synchronized (activity.getFilterRenderer()) {
            activity.findViewById(R.id.df).performClick();
            worker = ImageEditCropViewTest.leaveWhileWorking(controller, ImageEditTextView.class, failure);
        }
        // The test waits up to 20 seconds for the helper's thread. Afterwards no failure may be
        // recorded and the image Uri must have changed, so the text was saved even though the
        // editor had closed.
        worker.join(20000);
        assertNull(failure[0]);
        assertNotEquals(before, activity.getFilterRenderer().getImageUri());
    }

    @Test
    public void pickedFontReachesTheSelectedText() throws Exception {
        BasicEditActivity activity = addText("text_gesture_guide", "HELLO WORLD");
        // Right after adding, the current sticker is the text just typed.
        TextSticker text = (TextSticker) ((StickerView) activity.findViewById(R.id.o0)).getCurrentSticker();
        int width = text.getWidth();
        // The style panel opens over the photo; a resized photo view would drop the selection.
        activity.findViewById(R.id.j1).performClick();
        idle();
        ((ListView) activity.findViewById(R.id.c1)).performItemClick(null, 3, 3);
        assertNotEquals(width, text.getWidth());
    }

    /** The editor's Text tool with one text added. */
    private static BasicEditActivity addText(String guidePref, String text) throws Exception {
        BasicEditActivity activity = openEditor(guidePref);
        activity.findViewById(R.id.ed).performClick();
        idle();
        activity.findViewById(R.id.ig).performClick();
        idle();
        typeText(activity, text);
        return activity;
    }

    private static void typeText(BasicEditActivity activity, String text) {
        // The dialog is found by the tag the editor shows it under, the same tag
        // TextDialogFragmentTest uses.
        TextDialogFragment dialog = (TextDialogFragment) activity.getFragmentManager().findFragmentByTag("TextDialogFragment");
        ((EditText) dialog.getDialog().findViewById(R.id.text_input)).setText(text);
        dialog.getDialog().findViewById(R.id.text_input_ok).performClick();
        idle();
    }

    /**
     * Sends a single-pointer event at the given point, stamped with the current time.
     */
    private static void touch(View view, int action, PointF at) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.x, at.y, 0));
    }

    @Test
    public void reviseAfterAPauseChangesTheSelectedText() throws Exception {
        ActivityController<BasicEditActivity> controller = editorController("text_gesture_guide");
        BasicEditActivity activity = controller.get();
        activity.findViewById(R.id.ed).performClick();
        idle();
        // A pause used to release the stickers and listeners, which broke the next add.
        controller.pause().resume();
        idle();
        activity.findViewById(R.id.ig).performClick();
        idle();
        typeText(activity, "AAA");
        // A second click on ig opens the dialog for a new text, BBB, which becomes the current
        // sticker.
        activity.findViewById(R.id.ig).performClick();
        idle();
        typeText(activity, "BBB");
        StickerView view = activity.findViewById(R.id.o0);
        TextSticker b = (TextSticker) view.getCurrentSticker();
        // Both start in the middle: move B down, then select A by tapping it.
        PointF from = b.getCenter();
        // Dragging B 50 px down separates the two centres, so the later tap at A's centre can only
        // hit A.
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, new PointF(from.x, from.y + 50));
        touch(view, MotionEvent.ACTION_UP, new PointF(from.x, from.y + 50));
        TextSticker a = null;
        // With only two stickers, the one that is not b is A.
        for (Sticker s : view.getStickers()) {
            if (s != b) a = (TextSticker) s;
        }
        touch(view, MotionEvent.ACTION_DOWN, a.getCenter());
        touch(view, MotionEvent.ACTION_UP, a.getCenter());
        assertSame(a, view.getCurrentSticker());
        // The click on in reopens the dialog for the selected sticker. It must show A's text, and
        // the new text must replace A's text only.
        activity.findViewById(R.id.in).performClick();
        idle();
        TextDialogFragment dialog = (TextDialogFragment) activity.getFragmentManager().findFragmentByTag("TextDialogFragment");
        assertEquals("AAA", ((EditText) dialog.getDialog().findViewById(R.id.text_input)).getText().toString());
        typeText(activity, "CCC");
        assertEquals("CCC", a.getText());
        assertEquals("BBB", b.getText());
    }

    @Test
    public void gestureGuideShowsOnceUntilClosed() throws Exception {
        // With this key the Text guide is on screen after the first text, as the next assertion
        // requires.
        BasicEditActivity activity = addText("no_guide_dismissed", "A");
        View close = activity.findViewById(R.id.ee);
        assertTrue(close.isShown());
        // A second text while the guide is still up used to inflate the used stub again.
        activity.findViewById(R.id.ig).performClick();
        idle();
        typeText(activity, "B");
        close.performClick();
        assertTrue(!close.isShown());
        // Closing writes 2 under text_gesture_guide. Since 1 is only the default passed to getInt,
        // a 2 shows the value was stored.
        assertEquals(2, PreferencesHelper.getEditorPreferences(activity).getInt("text_gesture_guide", 1));
    }

    @Test
    public void closingTheDialogWithoutTextDropsThePlaceholder() throws Exception {
        BasicEditActivity activity = openEditor("text_gesture_guide");
        activity.findViewById(R.id.ed).performClick();
        idle();
        activity.findViewById(R.id.ig).performClick();
        idle();
        TextDialogFragment dialog = (TextDialogFragment) activity.getFragmentManager().findFragmentByTag("TextDialogFragment");
        // Cancelling with no text typed must leave no sticker behind; getStickerCount on ne counts
        // them.
        dialog.getDialog().cancel();
        idle();
        uk.co.senab.photoview.StickerPhotoView stickers = activity.findViewById(R.id.ne);
        assertEquals(0, stickers.getStickerCount());
    }

    @Test
    public void redDoodleStrokeLandsInTheImage() throws Exception {
        // commit writes synchronously, so the red colour is stored before the editor opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("doodle_color", Color.RED).commit();
        BasicEditActivity activity = openEditor("doodle_gesture_guide");
        Uri before = activity.getFilterRenderer().getImageUri();
        activity.findViewById(R.id.e2).performClick();
        idle();
        DrawingBoardView board = activity.findViewById(R.id.ds);
        // The first draw fits the photo into the board.
        board.draw(new android.graphics.Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        // This matches the board's fit: the whole 300x400 photo is scaled to fit and centred, so a
        // photo point maps to left + x * scale and top + y * scale.
        float scale = Math.min(board.getWidth() / 300f, board.getHeight() / 400f);
        float left = (board.getWidth() - 300 * scale) / 2f, top = (board.getHeight() - 400 * scale) / 2f;
        long t = SystemClock.uptimeMillis();
        // The stroke runs along photo row 200 from x 30 to 270 in steps of 20.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 30 * scale, top + 200 * scale, 0));
        for (int x = 50; x <= 270; x += 20) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, left + x * scale, top + 200 * scale, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + 270 * scale, top + 200 * scale, 0));
        activity.findViewById(R.id.df).performClick();
        Bitmap result = awaitNewImage(activity, before);
        // The result keeps the photo's 300 px width. (150, 200) lies on the stroke, and (150, 50)
        // lies far above it on white.
        assertEquals(300, result.getWidth());
        int c = result.getPixel(150, 200);
        assertTrue(Color.red(c) > 180 && Color.green(c) < 90);
        assertTrue(Color.green(result.getPixel(150, 50)) > 200);
    }
}
