/*
 * Tests TextDialogFragment on a plain Activity, recording every callback in calls as "text:" plus
 * the value, or as "done", so the order can be asserted. show sets the starting text and shows the
 * fragment under the tag "TextDialogFragment". It then runs pending transactions and idles the
 * looper, so the dialog and its input exist before they are looked up.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

@RunWith(RobolectricTestRunner.class)
public class TextDialogFragmentTest {
    private Activity activity;
    private TextDialogFragment dialog;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new TextDialogFragment(activity, new TextDialogFragment.TextCallback() {
            @Override
            public void onText(String text) {
                calls.add("text:" + text);
            }
        }, new TextDialogFragment.DoneCallback() {
            @Override
            public void onDone() {
                calls.add("done");
            }
        });
    }

    private EditText show(String text) {
        dialog.setText(text);
        dialog.show(activity.getFragmentManager(), "TextDialogFragment");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (EditText) dialog.getDialog().findViewById(R.id.text_input);
    }

    @Test
    public void okDeliversTheTextBeforeClosing() {
        EditText input = show("");
        input.setText("Hi there");
        dialog.getDialog().findViewById(R.id.text_input_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK must deliver the text first and the done callback after it.
        assertEquals(Arrays.asList("text:Hi there", "done"), calls);
    }

    @Test
    public void reopenedDialogShowsTheTextAndCancelOnlyCloses() {
        EditText input = show("first");
        dialog.getDialog().findViewById(R.id.text_input_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        input = show("second");
        assertEquals("second", input.getText().toString());
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening shows the text passed to setText. Cancel then adds only a second done, with no
        // text.
        assertEquals(Arrays.asList("text:first", "done", "done"), calls);
    }

    @Test
    public void blankTextIsNotDelivered() {
        EditText input = show("");
        input.setText("   ");
        dialog.getDialog().findViewById(R.id.text_input_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Whitespace-only input sends no text, yet OK still reports done.
        assertEquals(Arrays.asList("done"), calls);
    }
}
