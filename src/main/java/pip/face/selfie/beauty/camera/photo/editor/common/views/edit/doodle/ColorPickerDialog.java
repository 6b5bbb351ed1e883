/*
 * A bottom-anchored, full-width dialog that lets the user pick a color and then confirm or cancel.
 * onCreate inflates the layout and wires the views, seeding the picker with the initial color, and
 * every picker change is mirrored into the preview panel. OK notifies the confirm listener and
 * then dismisses, while Cancel only dismisses. Callers read the result through getColor, which
 * asks the picker directly, so it works only once the dialog has been created.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ColorPickerDialog extends Dialog implements View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private OnConfirmListener listener;
    private int initialColor;
    private RelativeLayout okButton;
    private RelativeLayout cancelButton;
    private ColorPickerView colorPicker;
    private ColorPanelView colorPanel;
    /**
     * Applied to the picker in initViews; setAlphaSliderVisible later calls a different picker
     * method, setSliderEnabled.
     */
    private boolean showAlpha = false;

    public ColorPickerDialog(Context context, int initialColor, OnConfirmListener listener, boolean showAlpha) {
        super(context, R.style.b);
        this.initialColor = initialColor;
        this.listener = listener;
        this.showAlpha = showAlpha;
    }

    /**
     * Runs only from onCreate, so the picker and panel fields stay null until the dialog is first
     * shown.
     */
    private void initViews() {
        colorPicker = findViewById(R.id.ca);
        colorPanel = findViewById(R.id.c_);
        okButton = findViewById(R.id.lc);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.la);
        cancelButton.setOnClickListener(this);
        colorPicker.setOnColorChangedListener(this);
        // Registering the listener first means any change callback fired by setColor already
        // reaches the panel.
        colorPicker.setColor(initialColor, true);
        colorPicker.setAlphaSliderVisible(showAlpha);
    }

    public int getColor() {
        return colorPicker.getColor();
    }

    @Override
    public void onColorChanged(int color) {
        colorPanel.setInnerColor(color);
    }

    /**
     * Needs colorPicker, so call it only after show has created the dialog.
     */
    public void setAlphaSliderVisible(boolean visible) {
        colorPicker.setSliderEnabled(visible);
    }

    @Override
    public void onClick(View v) {
        // onConfirm runs while the dialog is still showing, so the listener can still read
        // getColor before the dismiss that follows.
        switch (v.getId()) {
            case R.id.lc:
                if (listener != null) {
                    listener.onConfirm();
                }
                // falls through to dismiss
            case R.id.la:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b7);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // The attributes are changed after super.show so they apply to the created window: pinned
        // to the bottom, full width, content height, with the decor padding removed.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
