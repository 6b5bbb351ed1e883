/*
 * Materials queued by addMaterials are fetched strictly in sequence: downloadNext starts one
 * download, and its onComplete starts the next. Layers therefore come out in the same order as the
 * materials. startDownload clears the layers but not the queue, so calling it again fetches every
 * material added so far once more.
 */
package com.dalnevik.util;

import android.content.Context;

import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.network.DownloadListener;
import com.dalnevik.network.FileDownloader;
import com.dalnevik.util.theme.LayerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a theme's materials one after another with FileDownloader and turns each file into a
 * layer: a material of type "background" becomes the BACKGROUND layer (bgPix = its id), any other
 * a STICKER. Any failed file ends the whole run with onFailure. Callbacks come from the download
 * thread (or the calling thread when every file is already on disk).
 */
public class MaterialDownloader {

    public interface DownloadCallback {
        void onSuccess(List<ThemeBean> data);

        void onFailure();
    }

    /**
     * A callback of null makes the run silent; both outcomes check for it.
     */
    DownloadCallback callback;
    List<MaterialBean> materials = new ArrayList<>();
    List<ThemeBean> layers = new ArrayList<>();

    public MaterialDownloader(Context context) {
    }

    public void addMaterials(List<MaterialBean> items) {
        if (items != null) {
            materials.addAll(items);
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void startDownload() {
        layers.clear();
        downloadNext(0);
    }

    private void downloadNext(final int index) {
        // Past the last material, the run succeeds; with no materials, onSuccess comes at once
        // with an empty list.
        if (index >= materials.size()) {
            if (callback != null) callback.onSuccess(layers);
            return;
        }
        final MaterialBean material = materials.get(index);
        final LayerType type = "background".equalsIgnoreCase(material.getType()) ? LayerType.BACKGROUND : LayerType.STICKER;
        // A null external folder falls back to the internal folder for the same layer type.
        String folder = StorageUtils.getExternalFolder(type);
        new FileDownloader().download(material.getUrl(), folder != null ? folder : StorageUtils.getInternalFolder(type), new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(String savePath) {
                layers.add(new ThemeBean(type, type == LayerType.BACKGROUND ? material.getId() : null, savePath));
                // Calling downloadNext from the completion callback chains the downloads, so each
                // one starts only after the previous file is saved.
                downloadNext(index + 1);
            }

            @Override
            public void onError() {
                // The run stops here: downloadNext is not called, so later materials are never
                // fetched, and layers keeps the files already saved.
                if (callback != null) callback.onFailure();
            }
        });
    }
}
