/*
 * Fills a grid with two sections: items from the DalneVik album under "Cutouts" and items from the
 * sticker album under "My Work". GalleryActivity passes the albums in through setCutoutAlbum and
 * setStickerAlbum. Each album has its own loader, and that loader's cursor callback replaces its
 * section's items and then calls rebuildItems to rebuild the shared grid list. onResume loads both
 * albums again, which also covers an album set while no activity was available. A tap on any cell
 * goes to GalleryActivity.onItemClick.
 */
package com.dalnevik.album.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.album.cursor.ItemCursors;
import com.dalnevik.album.entity.Album;
import com.dalnevik.album.entity.Item;
import com.dalnevik.album.loader.AlbumItemLoader;
import com.dalnevik.album.loader.WorkLoader;
import com.dalnevik.album.ui.adapter.ActivityItemAdapter;
import com.dalnevik.album.ui.activity.GalleryActivity;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.mvp.event.TagPresenter;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class DalneVikFragment extends Fragment implements AlbumItemLoader.ItemCallback, WorkLoader.WorkCallback {
    RecyclerView recyclerView;
    ActivityItemAdapter gridAdapter;
    Album dalneVikAlbum;
    Album stickerAlbum;
    /**
     * The two loaders fill these section lists. gridItems, which the adapter shows, is rebuilt
     * from them and never filled directly.
     */
    List<Item> myWorkItems = new ArrayList<>();
    List<Item> cutoutItems = new ArrayList<>();
    List<Item> gridItems = new ArrayList<>();
    List<View> extraViews = new ArrayList<>();
    AlbumItemLoader dalneVikLoader = new AlbumItemLoader();
    WorkLoader workLoader = new WorkLoader();
    TagPresenter adPresenter = new TagPresenter();

    private void setupRecycler(View view, Bundle savedState) {
        recyclerView = view.findViewById(R.id.m4);

        // Title, date, blank and capture cells span all 4 columns, while photos take one. A title
        // followed by 6 photos gives a header row, a row of 4 and a row of 2.
        int spanCount = 4;
        GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (gridItems.get(position).isCaptureItem()) {
                    return 4;
                } else if (gridItems.get(position).isDate()) {
                    return 4;
                } else if (gridItems.get(position).isBlank()) {
                    return 4;
                } else if (gridItems.get(position).isTitled()) {
                    return 4;
                }

                return 1;
            }
        });


        recyclerView.setLayoutManager(manager);

        // rebuildItems refills gridItems in place rather than replacing it, and then notifies this
        // adapter.
        gridAdapter = new ActivityItemAdapter(getActivity(), gridItems, extraViews);
        recyclerView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        // Casting the host means this fragment works only inside GalleryActivity.
        gridAdapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int what, Object data) {
                ((GalleryActivity) getActivity()).onItemClick(gridItems.get(position));
            }
        });

    }


    private void rebuildItems() {
        // The whole list is rebuilt on each load, so reloading one section keeps the other
        // section's current items.
        gridItems.clear();


        // An empty section gets no title. Cutouts always come before My Work, and a blank item
        // ends a section only when adPresenter.isSupported().
        if (cutoutItems.size() > 0) {
            gridItems.add(Item.createTitled("Cutouts"));
            gridItems.addAll(cutoutItems);
            if (adPresenter.isSupported()) {
                gridItems.add(Item.createBlank());
            }
        }

        if (myWorkItems.size() > 0) {
            gridItems.add(Item.createTitled("My Work"));
            gridItems.addAll(myWorkItems);
            if (adPresenter.isSupported()) {
                gridItems.add(Item.createBlank());
            }

        }


        // gridAdapter exists only after onViewCreated. A load that finishes earlier still fills
        // gridItems, and the adapter shows it once it is created.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler(view, savedInstanceState);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 200);
    }

    /**
     * A null album is stored but loads nothing. Without an activity only the album is kept, and
     * onResume loads it later.
     */
    public void setStickerAlbum(Album stickerAlbum) {
        this.stickerAlbum = stickerAlbum;
        if (this.stickerAlbum == null) {
            return;
        }
        if (getActivity() != null) {
            workLoader.reset();
            workLoader.init(getActivity(), this);
            workLoader.loadAlbum(stickerAlbum);
        }
    }

    public void setCutoutAlbum(Album dalneVikAlbum) {
        this.dalneVikAlbum = dalneVikAlbum;
        if (this.dalneVikAlbum == null) {
            return;
        }
        if (getActivity() != null) {
            dalneVikLoader.reset();
            dalneVikLoader.load(getActivity(), this);
            dalneVikLoader.loadAlbum(dalneVikAlbum);
        }
    }

    /**
     * Each resume reloads both sections, so files saved while the user was away appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dalneVikAlbum != null) {
            dalneVikLoader.reset();
            dalneVikLoader.load(getActivity(), this, this);
            dalneVikLoader.loadAlbum(dalneVikAlbum, false);
        }
        if (stickerAlbum != null) {
            workLoader.reset();
            workLoader.init(getActivity(), this);
            workLoader.loadAlbum(stickerAlbum, false);
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadReset() {

    }

    /**
     * Receives the DalneVik album's items from dalneVikLoader.
     */
    @Override
    public void onCursorLoaded(Cursor cursor) {
        cutoutItems.clear();
        cutoutItems.addAll(ItemCursors.toItems(cursor));
        rebuildItems();
    }

    /**
     * Receives the sticker album's items from workLoader.
     */
    @Override
    public void onWorkLoaded(Cursor cursor) {
        myWorkItems.clear();
        myWorkItems.addAll(ItemCursors.toItems(cursor));
        rebuildItems();
    }

}
