package pip.face.selfie.beauty.camera.photo.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * TextView that swaps its top icon and text colour between selected and unselected states.
 */
public class SelectableTextView extends TextView {
	private int selectedIconRes;
	private int iconRes;
	private int unselectedColor;
	private int selectedColor;

	public SelectableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Attributes are read by index: 0 icon, 1 unselected colour, 2 selected icon, 3 selected
		// colour. This order must match the styleable. Colours fall back to GRAY.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableTextView);
		iconRes = a.getResourceId(0, 0);
		selectedIconRes = a.getResourceId(2, 0);
		unselectedColor = a.getColor(1, Color.GRAY);
		selectedColor = a.getColor(3, Color.GRAY);

		Log.d("devuser", "SelectableTextView:"+iconRes+" - "+selectedIconRes);
	}

	public void select() {
		if (selectedIconRes != 0) {
			Drawable icon = getContext().getResources().getDrawable(selectedIconRes);
			Log.d("devuser","SelectableTextView.set:"+(icon != null));
			if (icon != null) {
				// Bounds are set because setCompoundDrawables draws with the drawable's existing
				// bounds.
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				setCompoundDrawables(null, icon, null, null);
			}
		}

		setTextColor(selectedColor);
	}

	public void deselect() {
		// Icons change only when a selected icon is configured. Otherwise only the colour changes.
		if (selectedIconRes != 0) {

			Drawable icon = getContext().getResources().getDrawable(iconRes);
			Log.d("devuser","SelectableTextView.cancel:"+(icon != null));
			if (icon != null) {
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				setCompoundDrawables(null, icon, null, null);
			}
		}

		setTextColor(unselectedColor);
	}
}
