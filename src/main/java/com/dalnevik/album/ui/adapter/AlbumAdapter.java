/*
 * Binds a list of Album entries to a RecyclerView, one row per album showing a thumbnail, a
 * display name and an item count. Every row reports clicks by position through the listener given
 * to setOnItemClickListener.
 */
package com.dalnevik.album.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.album.entity.Album;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Context context;
	List<Album> albums;
	ResultListener clickListener;

	public AlbumAdapter(Context context, List<Album> albums) {
		this.context = context;
		this.albums = albums;
	}

	@Override
	public int getItemCount() {
		return albums.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only one view type is used, so every holder is an AlbumViewHolder and the cast in
		// onBindViewHolder always holds.
		View itemView = LayoutInflater.from(context).inflate(R.layout.bz, parent, false);
		return new AlbumViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder hold, final int position) {
		Album album = albums.get(position);
		AlbumViewHolder holder = (AlbumViewHolder) hold;

		// Concatenating with an empty string turns the count into text; passing the int straight
		// to setText would make it be read as a string resource id.
		holder.countView.setText("" + album.getCount());
		holder.nameView.setText(album.getDisplayName(context));
		String resource = album.getPath();
		// The thumbnail comes from the album's path, with an 8 dp corner argument converted to
		// pixels.
		ImageUtils.loadRoundedWithMargin(resource, holder.thumbnail, context, 0, DeviceUtils.dpToPx(context, 8.0F));

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					// The position passed is the one captured when this row was bound, followed by
					// 0 and null.
					clickListener.onResult(position, 0, null);
				}
			}
		});
	}

	public void setOnItemClickListener(ResultListener listener) {
		this.clickListener = listener;
	}

	class AlbumViewHolder extends RecyclerView.ViewHolder {

		ImageView thumbnail;
		TextView nameView;
		TextView countView;

		public AlbumViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.hh);
			nameView = itemView.findViewById(R.id.q2);
			countView = itemView.findViewById(R.id.ps);

			// The cast assumes that the thumbnail's parent in this layout is a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
			// Three thumbnails fit per row: the screen width minus 16 dp, divided by 3; for
			// example, 1080 px minus 48 px (16 dp at 3x density) gives 1032 / 3 = 344 px square.
			params.width = ((DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 16.0F)) / 3);
			params.height = ((DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 16.0F)) / 3);

			thumbnail.setLayoutParams(params);
			thumbnail.setBackgroundResource(R.drawable.a9);
		}

	}
}
