/*
 * Downloads a URL into a folder, naming the file after the URL's last path segment, and reports
 * through a DownloadListener. download builds the target path and reports completion at once when
 * that file already has content. Otherwise it calls onStart and runs the request on a new thread
 * with a progress-reporting Retrofit client, and saveResponse streams the body to disk there.
 * savePath and file are fields written by download and read by the worker thread, so one instance
 * handles one download at a time.
 */
package com.dalnevik.network;

import android.text.TextUtils;

import com.dalnevik.util.DebugLog;
import com.dalnevik.util.ErrorReporter;
import com.dalnevik.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FileDownloader {

    protected ApiService api;
    private File file;
    private String savePath;


    /**
     * A missing body, or a length below 1 (OkHttp uses -1 for unknown), fails before any stream is
     * opened. Otherwise the body is copied in 1 KB chunks, and onComplete gets the savePath field
     * rather than the file argument.
     */
    private void saveResponse(Response<ResponseBody> response, File file, DownloadListener listener) {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        try {
            if (response.body() == null || response.body().contentLength() < 1L) {
                listener.onError();
                return;
            }
            is = response.body().byteStream();
            long total = response.body().contentLength();
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                int progress = (int) (100L * sum / total);
            }
            // 下载完成
            if (listener != null)
                listener.onComplete(savePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (listener != null) listener.onError();
        } catch (IOException e) {
            e.printStackTrace();
            // A download broken midway leaves no part file, which would pass as complete next time.
            file.delete();
            if (listener != null) listener.onError();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void download(final String url, String path, final DownloadListener listener) {

        if (StorageUtils.ensureFolder(path)) {
            DebugLog.logWithTag("DownloadUtil", "path  " + path);
            // For example, url .../media/clip.mp4 and path /data/dl give /data/dl/clip.mp4,
            // because the substring keeps the slash.
            int lastSlash = url.lastIndexOf('/');
            if (lastSlash != -1) {
                savePath = path + url.substring(lastSlash);
            }
        }

        DebugLog.logWithTag("DownloadUtil", "path  " + savePath);

        if (TextUtils.isEmpty(savePath)) {
            DebugLog.logWithTag("DownloadUtil", "downloadVideo: 存储路径为空了");
            return;
        }

        this.file = new File(savePath);
        if ((StorageUtils.fileExists(file) || !StorageUtils.ensureFile(file)) && file.length() >= 1) {
            if (listener != null) {
                listener.onComplete(savePath);
            }
            return;
        }

        listener.onStart();
        ProgressInterceptor interceptor = new ProgressInterceptor(null, listener);
        Retrofit retrofit = RetrofitClient.createRetrofitWithProgress(interceptor);
        api = retrofit.create(ApiService.class);
        // execute blocks, so it runs here rather than on the caller's thread; from here on,
        // progress, completion and error callbacks arrive on this worker thread.
        new Thread() {
            public void run() {
                try {
                    Response<ResponseBody> response = api.downloadFile(url).execute();
                    saveResponse(response, file, listener);
                } catch (IOException e) {
                    ErrorReporter.report(e);
                    e.printStackTrace();

                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        }.start();
    }


}
