/*
 * Tests the network helpers against the material server started by StoreServer. It covers
 * JsonRequests.fetchData's success and error callbacks, MaterialDownloader's failure callback,
 * DownloadReporter's statistics requests, and FileDownloader's handling of a reply cut short.
 * Every callback appends to the shared results list, and the tests poll that list through
 * StoreServer.waitFor, which idles the main looper so posted callbacks run. Tests that point
 * api.base.url at a dead port rely on tearDown to restore the server URL.
 */
package com.dalnevik.mvp.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.bean.ThemesGetBean;
import com.dalnevik.mvp.event.DownloadReporter;
import com.dalnevik.network.DownloadListener;
import com.dalnevik.network.FileDownloader;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.JsonRequests;
import com.dalnevik.util.MaterialDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** JsonRequests' reply/error paths, MaterialDownloader's failure and DownloadReporter against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreNetworkTest {
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
    }

    @After
    public void tearDown() {
        System.setProperty("api.base.url", StoreServer.url);
    }

    private JsonRequests.JsonResultListener record() {
        return new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String message) {
                // Both callbacks assert that they run on the main looper, which checks that
                // JsonRequests posts its result back there.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                results.add(message);
            }

            @Override
            public void onError(int error, String message) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                // Only the numeric code is kept, so the tests compare the entry with boxed
                // Integers such as 1 and -1.
                results.add(error);
            }
        };
    }

    /**
     * Fills the common parameters through ApiRequest, then sets the action and the ThemesStore
     * name. Only the action differs between the tests.
     */
    private ThemesGetBean request(String action) {
        ThemesGetBean bean = new ThemesGetBean();
        ApiRequest.fillCommonParams(bean);
        bean.setAction(action);
        bean.setName("ThemesStore");
        return bean;
    }

    @Test
    public void topicListArrivesAsJsonArrayOnMainThread() throws Exception {
        JsonRequests.fetchData(ApiRequest.buildRequest(request("get_topic_list")), record());
        StoreServer.waitFor("reply", () -> !results.isEmpty());
        // The reply string must parse as a JSON array, and the server's topic list has five
        // entries.
        assertEquals(5, JSON.parseArray((String) results.get(0)).size());
    }

    @Test
    public void errorPaths() throws Exception {
        // server-side error code
        JsonRequests.fetchData(ApiRequest.buildRequest(request("no_such_action")), record());
        // An unknown action gets error code 1 from the server's reply, which is distinct from the
        // transport failure below.
        StoreServer.waitFor("code 1", () -> results.size() == 1);
        assertEquals(1, results.get(0));
        // no server listening: I/O failure
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        JsonRequests.fetchData(ApiRequest.buildRequest(request("get_topic_list")), record());
        StoreServer.waitFor("io error", () -> results.size() == 2);
        assertEquals(-1, results.get(1));
    }

    @Test
    public void missingMaterialFileFailsTheThemeDownload() throws Exception {
        MaterialBean bean = new MaterialBean();
        bean.setId("1");
        bean.setType("sticker");
        // The nanoTime suffix makes the file name unique, so the server can have no such file.
        bean.setUrl(StoreServer.url + "files/none-" + System.nanoTime() + ".png");
        MaterialDownloader downloader = new MaterialDownloader(RuntimeEnvironment.getApplication());
        downloader.addMaterials(Collections.singletonList(bean));
        downloader.setCallback(new MaterialDownloader.DownloadCallback() {
            @Override
            public void onSuccess(List<ThemeBean> data) {
                results.add(data);
            }

            @Override
            public void onFailure() {
                results.add("failed");
            }
        });
        // The callback is set before startDownload so that the failure is observed.
        downloader.startDownload();
        StoreServer.waitFor("failure", () -> !results.isEmpty());
        assertEquals("failed", results.get(0));
    }

    @Test
    public void downloadStatisticsReachTheServer() throws Exception {
        // The report is sent asynchronously. The wait ends once the server's output log contains
        // both the just_like and the event_statistics markers.
        DownloadReporter.recordDownload("6001", DownloadReporter.DownloadResult.DOWNLOAD_OK);
        StoreServer.waitFor("server log", () -> {
            try {
                String log = StoreServer.serverLog();
                return log.contains("[just_like]") && log.contains("[event_statistics]");
            } catch (Exception e) {
                return false;
            }
        });
        assertNotNull(StoreServer.serverLog());
        assertTrue(StoreServer.serverLog().contains("DOWNLOAD_OK"));
    }

    @Test
    public void aDownloadBrokenMidwayFailsAndIsFetchedWholeNextTime() throws Exception {
        // Port 0 picks a free port. A raw socket server lets the reply be cut at an exact byte
        // count.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            // The first reply breaks after 10 of its 100 bytes, the second is whole.
            for (int sent : new int[]{10, 100}) {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    // Reads up to the blank line that ends the request headers. end counts how
                    // much of CR LF CR LF has matched so far and resets to 0 on any other byte.
                    // For example, after "\r\n\r" end is 3, and a following '\n' makes it 4, which
                    // ends the loop.
                    for (int end = 0; end < 4; ) end = in.read() == (end % 2 == 0 ? '\r' : '\n') ? end + 1 : 0;
                    OutputStream out = socket.getOutputStream();
                    // Both replies promise 100 bytes and close the connection. The first sends
                    // only 10 zero bytes, so the client sees the stream end before reaching
                    // Content-Length.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[sent]);
                } catch (Exception ignored) {
                }
            }
        }).start();
        // Both downloads write into the same folder, so the second one meets whatever the first
        // one left behind.
        String folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads").getPath();
        DownloadListener listener = new DownloadListener() {
            public void onStart() {
            }

            public void onProgress(int progress) {
            }

            public void onComplete(String savePath) {
                // Records the saved file's size so the assert can tell a whole 100-byte file from
                // a leftover 10-byte one.
                results.add("complete " + new File(savePath).length());
            }

            public void onError() {
                results.add("error");
            }
        };
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/a.png";
        // The same URL is fetched twice. The second fetch starts only after the first has
        // reported.
        new FileDownloader().download(url, folder, listener);
        StoreServer.waitFor("broken download", () -> results.size() == 1);
        new FileDownloader().download(url, folder, listener);
        StoreServer.waitFor("second download", () -> results.size() == 2);
        server.close();
        // The broken reply must report an error, and the retry must complete with all 100 bytes
        // instead of keeping the partial file.
        assertEquals(Arrays.asList("error", "complete 100"), results);
    }
}
