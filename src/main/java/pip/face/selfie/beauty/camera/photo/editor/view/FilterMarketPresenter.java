/*
 * Drives a horizontal filter strip. setUp must run before bindView, because bindView uses the
 * stored context to build the layout manager, adapter and list. The list holds a "none" entry, the
 * built-in effect names, then the entries found in the filter directory, in display-sort order.
 * Each selection, whether from an item click or from applyLocalFilter's delayed message, ends in
 * selectFilter, which applies the code to the editor, records it and scrolls the strip.
 */
package pip.face.selfie.beauty.camera.photo.editor.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.util.Analytics;
import com.dalnevik.util.DeviceUtils;
import com.fentedex.cfilter.filter.names.FilterNames;
import com.fentedex.cfilter.utils.DisplayUtils;
import com.fentedex.cfilter.utils.FileUtils;
import com.fentedex.cfilter.view.ImageEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.common.adapter.FilterAdapter;
import pip.face.selfie.beauty.camera.photo.editor.common.image.PreferencesHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.model.FilterInfo;
import pip.face.selfie.beauty.camera.photo.editor.data.filter.LocalFilterInfo;
import pip.face.selfie.beauty.camera.photo.editor.util.LanguageUtil;

/**
 * Builds the filter list for a RecyclerView, applies the chosen filter through the ImageEditView
 * callback, and uses a Handler callback to reapply a selection after a delay.
 */
public class FilterMarketPresenter implements Handler.Callback {
	private ImageEditView editor;

	private RecyclerView recyclerView;
	private List<FilterInfo> filterItems;
	private LinearLayoutManager layoutManager;

	private int selectedIndex;
	private FilterAdapter filterAdapter;
	private Handler handler;
	private Context context;
	private String currentFilter;
	/**
	 * A tap applies the filter with an animated scroll, then logs an analytics event carrying the
	 * filter code.
	 */
	private FilterAdapter.OnFilterSelectedListener itemClickListener = new FilterAdapter.OnFilterSelectedListener() {
		@Override
		public void onFilterSelected(String code, int index) {
			selectFilter(code, index, true);
			currentFilter = code;

			Bundle params = new Bundle();
			params.putString(Analytics.FlowKey.itemClick.name(), code);
			Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditFilterItemClick, params);
		}
	};
	private String categoryName = "market_category";

	/**
	 * Returns the lowercased names of the entries in the filter directory, or an empty list when
	 * that path is missing or not a directory.
	 */
	public static List<String> listLocalFilters(Context context) {
		List<String> out = new ArrayList<>();

		String rootPath = FileUtils.getFilterFileDir(context);
		File dir = new File(rootPath);
		if (dir.exists() && dir.isDirectory()) {
			String[] children = dir.list();
			for (String child : children) {
				out.add(child.toLowerCase());
			}
		}

		return out;
	}

	/**
	 * Negative positions are ignored. The visible child index is position minus the first visible
	 * position; for example, position 7 with first visible 4 gives child 3. Any exception is
	 * printed and swallowed.
	 */
	private void scrollToItem(int position, int offset) {
		if (position < 0) {
			return;
		}

		int firstPosition = layoutManager.findFirstVisibleItemPosition();
		try {
			DisplayMetrics displayMetrics = DisplayUtils.getRealDisplayMetrics(context);
			int screenWidth = displayMetrics.widthPixels;
			View view = recyclerView.getChildAt(position - firstPosition);
			if (view != null) {
				// Center the item horizontally on screen
				int margins = (screenWidth - view.getMeasuredWidth()) / 2;
				// For example, a screen 1080 wide and a view 200 wide give margins 440. A view
				// whose left edge is at 600 then scrolls by 160 to sit centred.
				int scrollX = view.getLeft() - margins;
				recyclerView.smoothScrollBy(scrollX, 0);
			} else {
				// When the item is off screen, the strip scrolls by the fixed offset instead of to
				// the item, and only when the offset is positive.
				if (offset > 0) {
					Message message = new Message();
					message.arg1 = offset;
					message.arg2 = position;
					recyclerView.smoothScrollBy(offset, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readMarketVersion() {
		SharedPreferences preferences = PreferencesHelper.getLocalStatPreferences(context);
		String marketData = preferences.getString("filter_market_data", "");
		String serverMarketVersion = preferences.getString("server_market_version", "0");
		String appMarketVersion = preferences.getString("current_filter_market_version", "0");
	}

	/**
	 * The "none" entry gets sort 0 and starts selected; built-in effects follow at 1..n and local
	 * filters after them. For example, 3 effects and 2 local files give sorts 0 to 5. This needs
	 * filterAdapter to exist, because it notifies it at the end.
	 */
	private void buildFilterList() {
		filterItems = new ArrayList<>();

		FilterInfo item = new FilterInfo();
		item.setFilterTypeCode("none");
		item.setDisplaySort(0);
		item.setSelected(true);
		filterItems.add(item);

		int index = 1;
		for (String filterName : FilterNames.effectNames) {
			item = new FilterInfo();
			item.setFilterTypeCode(filterName);
			item.setDisplaySort(index++);
			filterItems.add(item);
		}

		List<String> localFilters = listLocalFilters(context);
		for (String filterName : localFilters) {
			item = new LocalFilterInfo();
			item.setFilterTypeCode(filterName);
			item.setDisplaySort(index++);
			filterItems.add(item);
		}

		// Sort values are unique and ascending, so the sort keeps insertion order.
		Collections.sort(filterItems, new DisplaySortComparator());

		readMarketVersion();
		filterAdapter.notifyDataSetChanged();
	}

	public String getCurrentFilter() {
		return currentFilter;
	}

	public void setUp(Context context, ImageEditView editor) {
		this.context = context;
		this.editor = editor;
	}

	/**
	 * The adapter must be created before buildFilterList, which calls notifyDataSetChanged on it.
	 */
	public void bindView(View view) {
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		recyclerView = view.findViewById(R.id.f2);
		recyclerView.setLayoutManager(layoutManager);

		handler = new Handler(this);
		filterAdapter = new FilterAdapter(context, LanguageUtil.getLanguageCode());
		recyclerView.setAdapter(filterAdapter);

		buildFilterList();

		filterAdapter.setFilters(filterItems);
		filterAdapter.setOnFilterSelectedListener(itemClickListener);
	}

	/**
	 * Rebuilds the list and marks every item whose code is a substring of the lowercased code. The
	 * last match sets the index, which stays 0 when nothing matches. For example,
	 * "vintage_warm.png" would match both "vintage" and "warm", and the later one in the list
	 * wins.
	 */
	public void applyLocalFilter(String code) {
		buildFilterList();
		int index = 0;
		for (FilterInfo filterInfo : filterItems) {
			Log.d("devuser", "applyLocalFilter: "+code.toLowerCase() + " - " + filterInfo.getFilterTypeCode());
			if (code.toLowerCase().contains(filterInfo.getFilterTypeCode())) {
				filterInfo.setSelected(true);
				index = filterItems.indexOf(filterInfo);
			} else {
				filterInfo.setSelected(false);
			}
		}

		filterAdapter.setFiltersAndSelect(filterItems, index);

		// The message carries the code in obj and the index in arg1. After 1000 ms, handleMessage
		// passes them to selectFilter without animation, which jumps with scrollToPosition.
		Message message = new Message();
		message.what = messageCode;
		message.obj = code;
		message.arg1 = index;
		handler.sendMessageDelayed(message, 1000);
	}

	/**
	 * The editor and the strip are each skipped while null, that is before setUp and bindView.
	 * Only the first animate flag is read: when true, scrollToItem gets a 70dp fallback offset;
	 * otherwise the strip jumps straight to the position.
	 */
	public synchronized void selectFilter(String code, int index, boolean... animate) {
		if (editor != null) {
			editor.applyLocalFilter(code);
		}
		currentFilter = code;

		if (recyclerView != null) {
			if (animate != null && animate.length > 0 && animate[0]) {
				scrollToItem(index, DeviceUtils.dpToPx(this.context, 70.0f));
			} else {
				recyclerView.scrollToPosition(index);
			}
		}

		selectedIndex = index;
	}

	/**
	 * The same code tags the message sent in applyLocalFilter and is checked in handleMessage.
	 */
	private final int messageCode = 16;

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == messageCode) {
			selectFilter((String) msg.obj, msg.arg1);
		}

		return true;
	}

	public class DisplaySortComparator implements Comparator<FilterInfo> {
		public int compareDisplaySort(FilterInfo o1, FilterInfo o2) {
			// Never returns 0; equal sort values count as greater.
			return o1.getDisplaySort() < o2.getDisplaySort() ? -1 : 1;
		}

		@Override
		public int compare(FilterInfo first, FilterInfo second) {
			return compareDisplaySort(first, second);
		}
	}
}
