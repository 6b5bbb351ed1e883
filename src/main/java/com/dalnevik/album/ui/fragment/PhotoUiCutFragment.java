/*
 * Shows the items of two albums in one four-column grid, the first album's items followed by the
 * second's. In onResume each non-null album gets its own AlbumItemLoader, and each loader's
 * callback replaces its own list and calls mergeItems, which rebuilds allItems, the list the
 * adapter was built over. Tapping an image item whose path decodes opens ImageEditActivity for a
 * result. The returned Uri is then loaded as a bitmap and handed to the host ImageEffectActivity
 * as a sticker. A scroll listener keeps atTop current, and isSlidable reports it.
 */
package com.dalnevik.album.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.album.loader.AlbumItemLoader;
import com.dalnevik.album.cursor.ItemCursors;
import com.dalnevik.album.entity.Album;
import com.dalnevik.album.entity.Item;
import com.dalnevik.album.ui.adapter.ItemAdapter;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.mvp.ui.activity.ImageEditActivity;
import com.dalnevik.mvp.ui.activity.ImageEffectActivity;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.UiMessages;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class PhotoUiCutFragment extends SlidFragment {
    com.dalnevik.album.ui.adapter.ItemAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Each of these two lists holds only its loader's latest result.
     */
    List<Item> secondItems = new ArrayList<>();
    List<Item> firstItems = new ArrayList<>();
    /**
     * allItems is only changed in place, because the adapter and the span lookup read this same
     * list object.
     */
    List<Item> allItems = new ArrayList<>();
    private static final String ARG_FIRST_ALBUM = "param1";
    private static final String ARG_SECOND_ALBUM = "param2";

    ImageLoader imageLoader;

    private Album firstAlbum;
    private Album secondAlbum;


    /**
     * Creates a new instance of this fragment for the two given albums.
     *
     * @param firstAlbum Album whose items are listed first.
     * @param secondAlbum Album whose items are listed after the first one.
     * @return A new instance of PhotoUiCutFragment.
     */
    public static PhotoUiCutFragment newInstance(Album firstAlbum, Album secondAlbum) {
        PhotoUiCutFragment fragment = new PhotoUiCutFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FIRST_ALBUM, firstAlbum);
        args.putParcelable(ARG_SECOND_ALBUM, secondAlbum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the combined list from scratch, so the order stays first album then second,
     * whichever loader finishes last. For example, 3 first items and 2 second items give positions
     * 0 to 2 and 3 to 4. Before initView the adapter is null, so an early cursor only fills the
     * list.
     */
    private void mergeItems() {
        allItems.clear();
        if(firstItems.size() > 0) {
            allItems.addAll(firstItems);
        }
        if(secondItems.size() > 0) {
            allItems.addAll(secondItems);
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onLoadReset does nothing, so the list keeps its last result after a loader reset.
     */
    AlbumItemLoader.ItemCallback firstCursorCallback = new AlbumItemLoader.ItemCallback() {
        @Override
        public void onLoadReset() {

        }

        @Override
        public void onCursorLoaded(Cursor cursor) {
            // Clearing before addAll makes a reload replace the items instead of appending
            // duplicates.
            firstItems.clear();
            firstItems.addAll(ItemCursors.toItems(cursor));
            mergeItems();
        }
    };

    AlbumItemLoader.ItemCallback secondCursorCallback = new AlbumItemLoader.ItemCallback() {
        @Override
        public void onLoadReset() {

        }

        @Override
        public void onCursorLoaded(Cursor cursor) {
            secondItems.clear();
            secondItems.addAll(ItemCursors.toItems(cursor));
            mergeItems();
        }
    };

    /**
     * Identifies the edit screen's result. The same value is passed to ImageEditActivity.start in
     * the click listener.
     */
    private int requestCode = 6;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes only go to super.
        if(requestCode == this.requestCode) {
            if(resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the Uri comes from the "resultData" extra of the returned intent.
                Uri uri = data.getParcelableExtra("resultData");
                loadEditedImage(uri);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The host activity must be an ImageEffectActivity, because the loading and sticker calls cast
     * to it. Does nothing once the fragment is detached.
     */
    public void loadEditedImage(Uri uri) {
        if(getActivity() == null) {
            return;
        }
        ((ImageEffectActivity)getActivity()).showLoading();
        // The loading indicator shown just above is dismissed in both callbacks, but only while an
        // activity is still attached.
        imageLoader.loadFromUri(uri, 500, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bmp, String cacheFile) {
                // If the fragment was detached before the callback, it returns without touching
                // the activity.
                if(getActivity() != null) {
                    ((ImageEffectActivity)getActivity()).dismissLoading();
                } else {
                    return;
                }
                // A null bitmap with no error is reported with a snackbar instead of a sticker.
                if(bmp != null) {
                    ((ImageEffectActivity) getActivity()).showSticker(bmp);
                } else {
                    UiMessages.showSnackbar(recyclerView, getString(R.string.ba));
                }
            }

            @Override
            public void onError(String message) {
                if(getActivity() != null) {
                    ((ImageEffectActivity) getActivity()).dismissLoading();
                    // The loader's error text is shown as is, in a snackbar anchored to the list.
                    UiMessages.showSnackbar(recyclerView, message);
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either album can be absent. onResume skips a null album.
        if (getArguments() != null) {
            firstAlbum = getArguments().getParcelable(ARG_FIRST_ALBUM);
            secondAlbum = getArguments().getParcelable(ARG_SECOND_ALBUM);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        secondLoader.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each loader is paired with the callback for the album it loads. secondLoader fills
        // secondItems from secondAlbum, and firstLoader fills firstItems from firstAlbum.
        if(secondAlbum != null) {
            // Resetting before init lets the same loader object be reused on every resume. The
            // items are replaced when the new cursor arrives.
            secondLoader.reset();
            secondLoader.init(getActivity(), this, secondCursorCallback);
            secondLoader.reload(secondAlbum, false);
        }
        if(firstAlbum != null) {
            firstLoader.reset();
            firstLoader.initWithActivity(getActivity(), firstCursorCallback);
            firstLoader.reload(firstAlbum, false);
        }
    }


    /**
     * Created with the fragment, so these loaders exist before onResume and onDestroyView call
     * them.
     */
    AlbumItemLoader secondLoader = new AlbumItemLoader();
    AlbumItemLoader firstLoader = new AlbumItemLoader();


    @Override
    protected void initListener() {
        // loadEditedImage relies on this field being set.
        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    protected void initData() {
        // Uses recyclerView, so initView must already have run.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.m4);
        adapter = new com.dalnevik.album.ui.adapter.ItemAdapter(getActivity(), allItems);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        // Capture, date, blank and titled items take the full row of 4 columns, and all other
        // items take one cell. For example, a date item followed by 6 images lays out as one
        // header row, a row of 4 and a row of 2.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (allItems.get(position).isCaptureItem()) {
                    return 4;
                }
                if (allItems.get(position).isDate()) {
                    return 4;
                }
                if (allItems.get(position).isBlank()) {
                    return 4;
                }
                if (allItems.get(position).isTitled()) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int actionId, Object object) {
                // Only image items react to a tap.
                Item item = allItems.get(position);
                if(item.isImage()) {
                    if (getActivity() != null) {
                        // An undecodable path shows a toast and returns before both the edit
                        // screen and the analytics event.
                        if (!StorageUtils.isDecodableImage(item.path)) {
                            UiMessages.showToast(getActivity(), getString(R.string.df));
                            return;
                        }
                        // Started from the fragment so the result comes back to this fragment's
                        // onActivityResult under requestCode.
                        ImageEditActivity.start(PhotoUiCutFragment.this, item.uri, requestCode);
                    }
                    // Logged for each image tap that passes the decode check, and also when
                    // getActivity() is null.
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectStickerGalleryClick);
                }
            }
        });
    }

    // The fragment may only be slid while the list is scrolled to its top.
    private boolean atTop = false;
    /**
     * atTop starts false, so sliding stays off until the first scroll state change.
     */
    @Override
    public boolean isSlidable() {
        return atTop;
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // canScrollVertically(-1) is true while there is content above. The check flips atTop
            // only when it disagrees, which leaves atTop equal to !canScrollUp. It runs on scroll
            // state changes only, not in onScrolled.
            boolean canScrollUp = recyclerView.canScrollVertically(-1);
            if(canScrollUp == atTop) {
                atTop = !canScrollUp;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.bu;
    }
}
