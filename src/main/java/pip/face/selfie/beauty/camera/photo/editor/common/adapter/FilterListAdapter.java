/*
 * Lists fonts in an adapter view, each row showing a font's name drawn in that same typeface.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import pip.face.selfie.beauty.camera.photo.editor.common.model.FontItem;

/**
 * 字体
 */
public class FilterListAdapter extends BaseAdapter {
    private Context context;
    private List<FontItem> items;

    public FilterListAdapter(Context context, List<FontItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontItem item = items.get(position);
        LabelHolder holder;
        // A row is inflated only when convertView is null; its LabelHolder is stored as the tag so
        // reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.c7, null);
            holder = new LabelHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
        }
        holder.label.setText(item.name);
        // The typeface is set on every bind so a recycled row never keeps another font.
        holder.label.setTypeface(item.typeFace);
        return convertView;
    }

    class LabelHolder {
        TextView label;

        public LabelHolder(View v) {
            this.label = v.findViewById(R.id.oy);
        }
    }
}
