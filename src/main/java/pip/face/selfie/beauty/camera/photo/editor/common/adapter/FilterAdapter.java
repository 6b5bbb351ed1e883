/*
 * Binds a list of filter entries to selectable thumbnail cells and reports the chosen filter's
 * type code and index. Built-in effects (the code "none" or any code FileUtils.isEffectName
 * accepts) take their icon, title and color from FilterResources. Every other entry is handled as
 * an online filter: it shows a placeholder and its cover image, then a name and color from its
 * description, read from a cached file or fetched through FilterParser. Selection is held both in
 * each entry's selected flag and in selectedIndex; a click updates both and posts message 1, which
 * the handler turns into the listener callback.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import com.bumptech.glide.Glide;
import com.fentedex.cfilter.filter.config.FilterDescription;
import com.fentedex.cfilter.filter.config.FilterParser;
import com.fentedex.cfilter.utils.FileUtils;
import pip.face.selfie.beauty.camera.photo.editor.data.model.OnlineFilterInfo;
import pip.face.selfie.beauty.camera.photo.editor.util.FileUtil;
import pip.face.selfie.beauty.camera.photo.editor.common.image.FilterResources;
import pip.face.selfie.beauty.camera.photo.editor.common.model.FilterInfo;

/**
 * 滤镜 适配器
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Supplied by setFilters or setFiltersAndSelect; getItemCount and every bind read it directly,
     * so one of them must run before the adapter is attached.
     */
    private List<FilterInfo> filters;
    /**
     * Index of the entry whose selected flag is true; the click handler clears the flag at this
     * index before setting the new one.
     */
    private int selectedIndex = 0;
    private OnFilterSelectedListener listener;
    /**
     * 1 inflates layout bb for each cell, any other value layout bc.
     */
    private int layoutMode = 0;
    /**
     * Key into a description's allKindaNames; when null or empty, "en" is used.
     */
    private String language;
    /**
     * Built with no Looper argument, it runs on the thread that created the adapter. Message 1
     * reads filters and selectedIndex when handled, not when sent, so it reports the selection
     * current at that moment, and it is dropped while no listener is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && FilterAdapter.this.listener != null) {
                FilterAdapter.this.listener.onFilterSelected(FilterAdapter.this.filters.get(FilterAdapter.this.selectedIndex).getFilterTypeCode(),
                        FilterAdapter.this.selectedIndex);
            }
        }
    };

    /**
     * Only the first optional language argument is kept; with none, names come from the "en"
     * entry.
     */
    public FilterAdapter(Context context, String... language) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (language != null && language.length > 0) {
            this.language = language[0];
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell gets the default view type 0, so createHolder takes its first branch.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FilterHolder) holder, position);
    }

    public void setFilters(List<FilterInfo> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    /**
     * Message 1 is posted with a 100 ms delay, so the listener hears of the entry at index shortly
     * after the list is replaced. The entry's flag is not set here, so the list passed in should
     * already mark that entry selected to stay in step with selectedIndex.
     */
    public void setFiltersAndSelect(List<FilterInfo> filters, final int index) {
        this.setFilters(filters);
        this.selectedIndex = index;
        handler.sendEmptyMessageDelayed(1, 100);
    }

    public void bindHolder(final FilterHolder holder, final int position) {
        final FilterInfo filter = filters.get(position);

        // Any code other than "none" (case-insensitive) that `isEffectName` rejects is
        // treated as an online filter. Items here are cast to `OnlineFilterInfo`, so they must be
        // one. A null type code throws here.
        if (0 != "none".compareToIgnoreCase(filter.getFilterTypeCode())
                && !FileUtils.isEffectName(filter.getFilterTypeCode())) {
            // Placeholder icon, name and color stay until a description is applied.
            holder.thumbnail.setImageResource(R.drawable.kl);
            holder.nameText.setText("...");
            holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.dh));

            // Until a description is known, the highlight uses the FilterResources color for this
            // code.
            if (filter.isSelected()) {
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.highlight.setBackgroundColor(context.getResources().getColor(FilterResources.getFilterColorRes(filter.getFilterTypeCode())));
                holder.highlight.setAlpha(0.4f);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }

            // 加载缩略图
            String coverImg = ((OnlineFilterInfo) filter).coverImg;
            // The cast requires the entry to be an OnlineFilterInfo; with no cover URL the
            // placeholder icon remains.
            if (coverImg != null) {
                Glide.with(context)
                        .load(coverImg)
                        .into(holder.thumbnail);
            }

            // The cache path is built from the lower-cased type code, so codes that differ only in
            // case share one file.
            File descriptionFile = new  File(FileUtil.getDescriptionPath(context, filter.getFilterTypeCode().toLowerCase()));
            if (descriptionFile.exists()) {
                try {
                    // The cache file is read and parsed right here, and the block below needs
                    // context to be an Activity. Binding runs on the main thread, so runOnUiThread
                    // executes the block at once and the name and color are set before bindHolder
                    // returns.
                    String content = FileUtil.readFile(descriptionFile);
                    JSONObject cached = new JSONObject(content);
                    final FilterDescription desc = FilterParser.parseDescription(filter.getFilterTypeCode(), cached);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A description color of 0 means none was given, and color gm is used
                            // instead.
                            holder.nameText.setBackgroundColor(desc.color == 0 ? context.getResources().getColor(R.color.gm) : desc.color);
                            String translatedName = context.getResources().getString(R.string.dl);
                            StringBuffer sb = new StringBuffer();
                            Set<Map.Entry<String, String>> set = desc.allKindaNames.entrySet();
                            for (Map.Entry<String, String> item : set) {
                                sb.append(item.getKey() + ":" + item.getValue());
                                sb.append("\n");
                            }
                            try {
                                // With language "fr" the name is allKindaNames.get("fr"); with a
                                // null or empty language it is get("en"). Unlike the fetched path,
                                // filterName is not consulted here.
                                translatedName = desc.allKindaNames.get(language != null && !"".equals(language) ? language : "en");
                            } catch (Exception e) {
                                android.util.Log.e("photoedit", desc.typeStr + " filter item get name faild!");
                            }
                            holder.nameText.setText(translatedName);
                            if (filter.isSelected()) {
                                holder.checkMark.setVisibility(View.VISIBLE);
                                holder.highlight.setBackgroundColor(desc.color == 0 ? context.getResources().getColor(R.color.gm) : desc.color);
                                holder.highlight.setAlpha(0.4f);
                            } else {
                                holder.checkMark.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A malformed cache file or a decoding failure is only printed; the cell keeps
                    // the "..." placeholder name.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a cache file the description is requested from the entry's
                // descriptionFile; onParsed may arrive after the cell has been recycled, which the
                // check inside handles.
                FilterParser.getInstance().loadDescription(filter.getFilterTypeCode(), ((OnlineFilterInfo) filter).descriptionFile, new FilterParser.Callback() {
                    @Override
                    public void onParsed(final FilterDescription desc, JSONObject cached, String descriptionUrl) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The holder may show another filter by now, recycled while the description loaded.
                                if (holder.getAdapterPosition() != position || filters.get(position) != filter) {
                                    return;
                                }
                                holder.nameText.setBackgroundColor(desc.color == 0 ? context.getResources().getColor(R.color.gm) : desc.color);
                                String translatedName = context.getResources().getString(R.string.dl);
                                StringBuffer sb = new StringBuffer();
                                Set<Map.Entry<String, String>> set = desc.allKindaNames.entrySet();
                                for (Map.Entry<String, String> item : set) {
                                    sb.append(item.getKey() + ":" + item.getValue());
                                    sb.append("\n");
                                }
                                try {
                                    // A non-empty filterName on the entry wins; otherwise the
                                    // localized name is used, e.g. filterName "" with language
                                    // null gives allKindaNames.get("en").
                                    translatedName = ((OnlineFilterInfo) filter).filterName != null && !TextUtils.isEmpty(((OnlineFilterInfo) filter).filterName) ? ((OnlineFilterInfo) filter).filterName : desc.allKindaNames.get(language != null && !"".equals(language) ? language : "en");
                                } catch (Exception e) {
                                    android.util.Log.e("photoedit", desc.typeStr + " filter item get name faild!");
                                }
                                holder.nameText.setText(translatedName);
                                if (filter.isSelected()) {
                                    holder.checkMark.setVisibility(View.VISIBLE);
                                    holder.highlight.setBackgroundColor(desc.color == 0 ? context.getResources().getColor(R.color.gm) : desc.color);
                                    holder.highlight.setAlpha(0.4f);
                                } else {
                                    holder.checkMark.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    // On failure nothing changes, so the cell keeps the placeholder icon, "..."
                    // name and background.
                    @Override
                    public void onError(String message) {
                    }
                });
            }


        } else {
            // Built-in effects and "none" take icon, title and color straight from FilterResources
            // by type code.
            holder.thumbnail.setImageResource(FilterResources.getFilterIconRes(filter.getFilterTypeCode()));
            holder.nameText.setText(FilterResources.getFilterTitleRes(filter.getFilterTypeCode()));
            holder.nameText.setBackgroundColor(context.getResources().getColor(FilterResources.getFilterColorRes(filter.getFilterTypeCode())));

            if (filter.isSelected()) {
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.highlight.setBackgroundColor(context.getResources().getColor(FilterResources.getFilterColorRes(filter.getFilterTypeCode())));
                holder.highlight.setAlpha(0.4f);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }
        }

        // The handler captures position from this bind and does nothing until a listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FilterAdapter.this.listener != null) {
                    // The old entry is cleared before the new one is set, so clicking the selected
                    // entry leaves it selected. For selectedIndex 2 and a click on 5, rows 2 and 5
                    // rebind, selectedIndex becomes 5, and the handler reports filters.get(5)'s
                    // code with index 5.
                    filters.get(selectedIndex).setSelected(false);
                    filters.get(position).setSelected(true);
                    notifyItemChanged(selectedIndex);
                    notifyItemChanged(position);
                    selectedIndex = position;
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public FilterHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType != -1) {
            View v = layoutMode == 1 ? inflater.inflate(R.layout.bb, parent, false) :
                    inflater.inflate(R.layout.bc, parent, false);
            FilterHolder holder = new FilterHolder(v);
            // Views are looked up once per holder so each rebind reuses them.
            holder.thumbnail = v.findViewById(R.id.f3);
            holder.nameText = v.findViewById(R.id.f4);
            holder.highlight = v.findViewById(R.id.f5);
            holder.checkMark = v.findViewById(R.id.f6);
            return holder;
        } else {
            View v = inflater.inflate(R.layout.ba, parent, false);
            return new FilterHolder(v);
        }

    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        View highlight;
        View checkMark;

        public FilterHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnFilterSelectedListener {
        public void onFilterSelected(String typeCode, int index);
    }
}
