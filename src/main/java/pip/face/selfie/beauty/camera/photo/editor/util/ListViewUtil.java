/*
 * Sets a ListView's height to fit its first rows, measuring each row the adapter builds.
 */
package pip.face.selfie.beauty.camera.photo.editor.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

    // Sizes the list to its rows, showing at most maxRows of them (the rest scroll).
    public void apply(ListView listView, int maxRows) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Example: 10 rows of 48 px, maxRows 4 and 2 px dividers give 4 * 48 + 3 * 2 = 198 px.
        int rows = Math.min(adapter.getCount(), maxRows);
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < rows; i++) {
            // A null convertView makes the adapter build a fresh row for measuring.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // max keeps an empty adapter at height 0 instead of subtracting one divider.
        height += listView.getDividerHeight() * Math.max(rows - 1, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Without layout params, the computed height is not applied.
        if (params != null) {
            params.height = height;
            listView.setLayoutParams(params);
        }
    }
}
