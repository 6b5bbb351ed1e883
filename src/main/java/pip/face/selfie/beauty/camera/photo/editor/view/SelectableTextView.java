/*
 * A TextView with selected and unselected looks. select() shows the selected top icon and colour,
 * and deselect() restores the normal icon and the unselected colour. The icons and colours come
 * from XML attributes read once in the constructor.
 */
package pip.face.selfie.beauty.camera.photo.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class SelectableTextView extends TextView {
	private int selectedIconRes;
	private int iconRes;
	private int unselectedColor;
	private int selectedColor;

	public SelectableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.readAttributes(context, attrs);
	}

	/**
	 * A resource id of 0 means no icon was given.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		// Colours fall back to GRAY.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SelectableTextView);
		iconRes = attributes.getResourceId(R.styleable.SelectableTextView_stv_a_icon, 0);
		selectedIconRes = attributes.getResourceId(R.styleable.SelectableTextView_stv_c_selectedIcon, 0);
		unselectedColor = attributes.getColor(R.styleable.SelectableTextView_stv_b_unselectedColor, Color.GRAY);
		selectedColor = attributes.getColor(R.styleable.SelectableTextView_stv_d_selectedColor, Color.GRAY);

		Log.d("devuser", "SelectableTextView:"+iconRes+" - "+selectedIconRes);
	}

	public void select() {
		// Without a selected icon, only the text colour changes.
		if (selectedIconRes != 0) {
			Drawable icon = getContext().getResources().getDrawable(selectedIconRes);
			Log.d("devuser","SelectableTextView.set:"+(icon != null));
			if (icon != null) {
				// setCompoundDrawables uses the drawable's own bounds, so these are set to its
				// minimum size first.
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				setCompoundDrawables(null, icon, null, null);
			}
		}

		setTextColor(selectedColor);
	}

	public void deselect() {
		// The normal icon is put back only when a selected icon is configured, matching the
		// condition in select().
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
