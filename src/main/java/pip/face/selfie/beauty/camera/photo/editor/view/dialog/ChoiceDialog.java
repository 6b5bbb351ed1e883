/*
 * A single-choice dialog showing a heading and a list of titles with optional subtitles, with a
 * marker image on the chosen row. Tapping a row stores its position, refreshes the marker and
 * dismisses the dialog. The close view dismisses without changing the choice, and callers read the
 * result through getSelectedIndex.
 */
package pip.face.selfie.beauty.camera.photo.editor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.util.ListViewUtil;

public class ChoiceDialog extends Dialog {
	private Context context;
	private List<CharSequence> titles;
	private List<CharSequence> subtitles;
	private String title;
	private int selectedIndex;
	private ListViewUtil listViewUtil;

	private ChoiceAdapter adapter;

	/**
	 * titles must be non-null because the loop iterates it. A null subtitles gives an empty list,
	 * so every row hides its subtitle. The window background is made transparent.
	 */
	public ChoiceDialog(Context context, CharSequence[] titles, CharSequence[] subtitles, int selectedIndex, String title) {
		super(context, R.style.f1);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;

		this.titles = new ArrayList<>();
		for (CharSequence item : titles) {
			this.titles.add(item);
		}

		this.subtitles = new ArrayList<>();
		if (subtitles != null) {
			for (CharSequence item : subtitles) {
				this.subtitles.add(item);
			}
		}

		this.title = title;
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewUtil = new ListViewUtil();

		setContentView(R.layout.b8);

		ListView listView = findViewById(R.id.d9);
		adapter = new ChoiceAdapter(context, titles, subtitles, selectedIndex);
		listView.setAdapter(adapter);

		TextView titleText = findViewById(R.id.d_);
		titleText.setText(title);

		listView.setOnItemClickListener(itemClickListener);

		listViewUtil.apply(listView, 8);

		findViewById(R.id.d8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The position is stored before dismiss, so getSelectedIndex returns it afterwards.
			selectedIndex = position;
			adapter.setSelectedIndex(selectedIndex);
			adapter.notifyDataSetChanged();
			dismiss();
		}
	};

	/**
	 * The row count is the number of titles, and subtitles are matched to rows by position.
	 */
	public static class ChoiceAdapter extends BaseAdapter {

		private Context context;
		private List<CharSequence> titles;
		private List<CharSequence> subtitles;
		private int selectedIndex = 0;

		public ChoiceAdapter(Context context, List<CharSequence> titles, List<CharSequence> subtitles, int selectedIndex) {
			this.context = context;
			this.titles = titles;
			this.subtitles = subtitles;
			this.selectedIndex = selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// Missing entries become null and their views are hidden. For example, 3 titles with 1
			// subtitle leave rows 1 and 2 without a subtitle.
			CharSequence title = titles != null && titles.size() > position ? titles.get(position) : null;
			CharSequence subtitle = subtitles != null && subtitles.size() > position ? subtitles.get(position) : null;

			// Rows are inflated only when there is no view to recycle. Visibility is set in both
			// branches below because a recycled row keeps its previous state.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.dc, null);
			}

			TextView titleText = convertView.findViewById(R.id.o4);
			if (title == null) {
				titleText.setVisibility(View.GONE);
			} else {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(title);
			}

			TextView subtitleText = convertView.findViewById(R.id.o5);
			if (subtitle == null) {
				subtitleText.setVisibility(View.GONE);
			} else {
				subtitleText.setVisibility(View.VISIBLE);
				subtitleText.setText(subtitle);
			}

			ImageView image = convertView.findViewById(R.id.gl);
			// Only the row at selectedIndex gets the first drawable; all others get the second.
			int markerRes = (position == selectedIndex) ? R.drawable.jq : R.drawable.jp;
			image.setImageResource(markerRes);

			return convertView;
		}
	}

}
