/*
 * Shows a one-field text dialog. setText fills the field, either at once or when the view is
 * created. OK or the keyboard's done action runs confirm, which passes non-blank text to the
 * TextCallback and dismisses; onDismiss then reports to the DoneCallback. Both callbacks are
 * optional and null-checked. The empty constructor leaves them null, and so does a fragment the
 * system recreates. On OK with text, onText comes before onDone.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.text;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Text input dialog of the text tool. OK hands the typed text to the TextCallback and then closes
 * the dialog; every close, by OK, back or a tap outside, ends with the DoneCallback.
 */
public class TextDialogFragment extends DialogFragment {
    private TextCallback textCallback;
    private DoneCallback doneCallback;
    /**
     * Never null: setText maps null to empty, and confirm stores the field's content even when it
     * is blank.
     */
    private String text = "";
    private EditText input;

    public interface TextCallback {
        void onText(String text);
    }

    public interface DoneCallback {
        void onDone();
    }

    public TextDialogFragment() {
    }

    public TextDialogFragment(Context context, TextCallback textCallback, DoneCallback doneCallback) {
        this.textCallback = textCallback;
        this.doneCallback = doneCallback;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // The field does not exist before onCreateView, so the text is only stored here and
        // applied there.
        if (input != null) {
            input.setText(this.text);
            // Puts the cursor at the end, so typing appends.
            input.setSelection(input.length());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_input_dialog, container, false);
        input = view.findViewById(R.id.text_input);
        // The dialog is shown again for other texts, so the last typed text must not be restored.
        input.setSaveEnabled(false);
        input.setText(text);
        input.setSelection(input.length());
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirm();
                    // true marks the done action as handled; other actions fall through to the
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.text_input_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Makes the window full width and as tall as its content, with the keyboard shown on
            // open.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Gives the field focus, so the keyboard types into it.
        input.requestFocus();
    }

    /**
     * Blank input is not delivered, so an untouched new text stays a placeholder and is dropped.
     */
    private void confirm() {
        // Stored before the blank check, so text always holds the field's last content, blank
        // included.
        text = input.getText().toString();
        if (textCallback != null && !TextUtils.isEmpty(text.trim())) {
            textCallback.onText(text);
        }
        // dismiss leads to onDismiss, which fires the DoneCallback after any onText above.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (doneCallback != null) {
            doneCallback.onDone();
        }
    }
}
