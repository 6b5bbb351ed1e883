/*
 * Shows a three-column grid of albums and, once an album is tapped, a four-column grid of that
 * album's items, swapping which of the two lists is visible. The fragment is its own loader
 * callback: loadAlbum restarts AlbumItemLoader, and onCursorLoaded refills the shared items list,
 * hides the album grid and tells the host GalleryActivity that the item list is showing. Native
 * ads are requested 200 ms after the view is created. One fills a card above the lists, and grid
 * ads are appended to adViews, which the item adapter shares.
 */
package com.dalnevik.album.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalnevik.ads.NativeAdQueue;
import com.dalnevik.album.cursor.ItemCursors;
import com.dalnevik.album.entity.Album;
import com.dalnevik.album.entity.Item;
import com.dalnevik.album.loader.AlbumItemLoader;
import com.dalnevik.album.ui.adapter.ActivityItemAdapter;
import com.dalnevik.album.ui.adapter.AlbumAdapter;
import com.dalnevik.album.ui.activity.GalleryActivity;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.mvp.event.TagPresenter;
import com.dalnevik.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class OtherFragment extends Fragment implements AlbumItemLoader.ItemCallback {

    RecyclerView itemList, albumGrid;
    AlbumAdapter albumAdapter;
    ActivityItemAdapter itemAdapter;
    /**
     * These lists are handed to the adapters in setupLists and are only ever refilled in place,
     * never reassigned, so the adapters keep reading the same instances and need only a notify
     * call.
     */
    List<Album> albums = new ArrayList<>();
    List<View> adViews = new ArrayList<>();
    List<Item> items = new ArrayList<>();
public OtherFragment() {
    }

    AlbumItemLoader itemLoader = new AlbumItemLoader();
    /**
     * The loader is reset before init so each album load starts over; the cursor comes back
     * through onCursorLoaded.
     */
    private void loadAlbum(Album album) {
        itemLoader.reset();
        itemLoader.init(getActivity(), this, this);
        itemLoader.loadAlbum(album, false);
    }
    CardView adContainer;
    TagPresenter adPresenter=new TagPresenter();
    private void bindViews(View view, Bundle savedInstanceState) {
        adContainer=view.findViewById(R.id.ac);
        itemList = view.findViewById(R.id.m4);
        albumGrid =  view.findViewById(R.id.m2);
    }
    private void loadTopAd() {
        if (getActivity()==null) return;
        NativeAdQueue queue=new NativeAdQueue(getActivity());

        queue.load(adPresenter.getGanNames(), R.layout.ah, 1, new NativeAdQueue.NativeAdCallback() {
            @Override
            public void onAdLoaded(UnifiedNativeAdView adView, UnifiedNativeAd nativeAd) {
if (adView!=null){
    adContainer.setVisibility(View.VISIBLE);
    if (adContainer.getChildCount()>0)
        adContainer.removeAllViews();
    // A View can have only one parent and addView throws if it already has one, so the ad view is
    // detached first; any earlier ad is cleared from the card.
    if (adView.getParent()!=null){
        ((ViewGroup)adView.getParent()).removeView(adView);
    }
    adContainer.addView(adView);
}
            }

            @Override
            public void onFinished() {
            }
        });

    }
    private void setupLists() {
        albumAdapter = new AlbumAdapter(getActivity(), albums);
        albumGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        albumGrid.setAdapter(albumAdapter);
        // Album taps load that album's items; item taps further down go to GalleryActivity, which
        // the cast requires as the host.
        albumAdapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int what, Object result) {
                loadAlbum(albums.get(position));

        }});

        GridLayoutManager itemLm = new GridLayoutManager(getActivity(), 4);
        // Capture, date and blank rows span all 4 columns and fill a whole row, while other items
        // take one cell, so a date header followed by 5 photos takes three rows: header, 4 photos,
        // 1 photo.
        itemLm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (items.get(position).isCaptureItem())
                    return 4;
                if (items.get(position).isDate())
                    return 4;
                if (items.get(position).isBlank()) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });

        itemList.setLayoutManager(itemLm);
        itemAdapter = new ActivityItemAdapter(getActivity(), items, adViews);
        itemList.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int what, Object result) {
                ((GalleryActivity) getActivity()).onItemClick(items.get(position));
            }
        });

    }

    private void loadGridAds() {

        // The same isSupported flag is passed to toItemsWithDateHeaders in onCursorLoaded, so grid
        // ads and the item list agree on whether ads are in use.
        if (!adPresenter.isSupported())
            return;
        if (getActivity() == null) return;
        NativeAdQueue queue = new NativeAdQueue(getActivity());

        queue.load(adPresenter.getSanNames(), R.layout.ag, 1, new NativeAdQueue.NativeAdCallback() {
            @Override
            public void onAdLoaded(UnifiedNativeAdView adView, UnifiedNativeAd nativeAd) {
                // Each loaded view is appended to the list shared with itemAdapter and the whole
                // grid is redrawn.
                adViews.add(adView);
                itemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bt, container, false);
    }

    @Override
    public void onLoadReset() {

    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // The list is rebuilt in place from the cursor and then the item grid replaces the album
        // grid. The flag sent to setSelectionMode is true here, since itemList was just made
        // visible.
        items.clear();
        items.addAll(ItemCursors.toItemsWithDateHeaders(cursor, adPresenter.isSupported()));
        itemAdapter.notifyDataSetChanged();
        DebugLog.d(items.size()+"");

        itemList.setVisibility(View.VISIBLE);
        albumGrid.setVisibility(View.GONE);
        ((GalleryActivity) getActivity()).setSelectionMode(itemList.getVisibility() == View.VISIBLE);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view, savedInstanceState);
        setupLists();

        // Both ad loaders check getActivity for null because the fragment may be detached when
        // this delayed task runs.
        itemList.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadTopAd();
                loadGridAds();
            }
        }, 200);
    }
    public void setAlbums(List<Album> albums) {
        // A null list is ignored. Before setupLists has run, albumAdapter is null, so the albums
        // are only stored and the adapter picks them up when it is built.
        if (albums == null) return;
        this.albums.clear();
        this.albums.addAll(albums);
        if (albumAdapter != null)
            albumAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike onCursorLoaded, this does not call setSelectionMode; onResume reports it again from
     * itemList's visibility.
     */
    public void showAlbumGrid() {
        albumGrid.setVisibility(View.VISIBLE);
       itemList.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((GalleryActivity) getActivity()).setSelectionMode(itemList.getVisibility() == View.VISIBLE);
    }

}
