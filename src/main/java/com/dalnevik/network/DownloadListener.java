/*
 * Callbacks a download reports: start, percent, saved path, failure.
 */
package com.dalnevik.network;

public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onComplete(String savePath);

    void onError();
}
