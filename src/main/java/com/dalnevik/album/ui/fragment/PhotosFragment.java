/*
 * Shows one album's items in a four-column grid, with native ads. setAlbum stores the album and
 * the capture flag and starts a load, and onResume reloads the album. The fragment is its own
 * loader callback, so onCursorLoaded rebuilds items with date headers and an optional capture
 * item. 200 ms after the view is created, one ad is placed in a card above the list and, when
 * presenter supports it, more ads go into adViews, the list the adapter shares. Item taps are
 * forwarded to the host GalleryActivity.
 */
package com.dalnevik.album.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.dalnevik.ads.NativeAdQueue;
import com.dalnevik.album.loader.AlbumItemLoader;
import com.dalnevik.album.cursor.ItemCursors;
import com.dalnevik.album.entity.Album;
import com.dalnevik.album.entity.Item;
import com.dalnevik.album.ui.adapter.ActivityItemAdapter;
import com.dalnevik.album.ui.activity.GalleryActivity;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.mvp.event.TagPresenter;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class PhotosFragment extends Fragment implements AlbumItemLoader.ItemCallback {
    RecyclerView recyclerView;
    CardView adContainer;
    Album album;
    List<Item> items = new ArrayList<>();
    /**
     * Shared with the adapter. Loaded ad views are appended here.
     */
    List<View> adViews = new ArrayList<>();
    ActivityItemAdapter adapter;
    /**
     * Set by setAlbum and read on each cursor load.
     */
    boolean showCaptureItem = false;
    AlbumItemLoader itemLoader = new AlbumItemLoader();
    TagPresenter presenter = new TagPresenter();

    private void loadAdsIntoList() {
        // The same isSupported flag also decides the blank rows added in onCursorLoaded.
        if(!presenter.isSupported()) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        NativeAdQueue adQueue = new NativeAdQueue(getActivity());
        adQueue.load(presenter.getSpnNames(), R.layout.ag, 1, new NativeAdQueue.NativeAdCallback() {
            @Override
            public void onAdLoaded(UnifiedNativeAdView adView, UnifiedNativeAd unifiedNativeAd) {
                adViews.add(adView);
                // adapter already exists here, because initViews runs before the delayed ad call
                // is posted.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initViews(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.m4);
        adContainer = view.findViewById(R.id.ac);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        // Here a capture item takes one cell, while date and blank items span all 4 columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position).isCaptureItem()) {
                    return 1;
                }
                if (items.get(position).isDate()) {
                    return 4;
                }
                if (items.get(position).isBlank()) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // The grid shows a capture item alone until the first cursor arrives. That cursor clears
        // it, and it is added back only when showCaptureItem is set.
        items.add(Item.createCapture());

        adapter = new ActivityItemAdapter(getActivity(), items, adViews);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int actionId, Object object) {
                ((GalleryActivity)getActivity()).onItemClick(items.get(position));
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void showAdCard() {
        if(getActivity() == null) {
            return;
        }
        final NativeAdQueue adQueue = new NativeAdQueue(getActivity());
        adQueue.load(presenter.getGpnNames(), R.layout.ah, 1, new NativeAdQueue.NativeAdCallback() {
            @Override
            public void onAdLoaded(UnifiedNativeAdView adView, UnifiedNativeAd unifiedNativeAd) {
                if(adView != null) {
                    adContainer.setVisibility(View.VISIBLE);
                    // Clearing first keeps only one ad in the card.
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                    // A view can have only one parent. Adding it while still attached elsewhere
                    // would make addView throw IllegalStateException.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adContainer.addView(adView);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bv, container, false);
    }

    @Override
    public void onLoadReset() {

    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // The whole list is rebuilt from each cursor, replacing the initial capture item and any
        // earlier result.
        items.clear();
        // The blank rows between days depend on presenter.isSupported().
        items.addAll(ItemCursors.toItemsWithDateHeaders(cursor, presenter.isSupported()));
        if(showCaptureItem) {
            // The capture item goes after the first entry when the list has entries, otherwise at
            // index 0. For example, [x, a, b] becomes [x, capture, a, b].
            items.add(items.size() > 0 ? 1 : 0, Item.createCapture());
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
        // Delays ad loading by 200 ms, after initViews has built the adapter.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdCard();
                loadAdsIntoList();
            }
        }, 200);
    }

    /**
     * The album and flag are stored even when the album is null or no activity is attached. In the
     * detached case the load is left to onResume, which uses the stored album.
     */
    public void setAlbum(Album album, boolean showCapture) {
        this.showCaptureItem = showCapture;
        this.album = album;
        if(album == null) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        itemLoader.reset();
        // The fragment is passed both as the second argument and as the callback that receives
        // cursors.
        itemLoader.init(getActivity(), this, this);
        itemLoader.load(album);
    }

    @Override
    public void onResume() {
        super.onResume();
        // itemLoader is never null because it is created with the fragment, so only the album
        // check can skip the reload.
        if(itemLoader != null && album != null) {
            itemLoader.reset();
            itemLoader.init(getActivity(), this, this);
            itemLoader.reload(album, false);
        }
    }
}
