/*
 * Runs the material server as a child JVM process shared by every test in the JVM, and exposes its
 * base URL through the api.base.url system property. start must run before any test that talks to
 * the server. Only the first call launches the process, but every call sets the property again.
 * waitFor is the polling helper the tests use for asynchronous results.
 */
package com.dalnevik.mvp.material;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts the material server stand-in (stubs/server) once per test JVM and points the app at it. */
public final class StoreServer {
    static String url;
    static File log;
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process == null) {
            // Finds a free port by binding port 0 and then releasing it for the child process to
            // bind.
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            log = File.createTempFile("store-server", ".log");
            // Runs the server's source file with this JVM's own java launcher. The path is
            // relative, so it resolves against the working directory of the test run.
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/MaterialServer.java", "" + port)
                    .redirectErrorStream(true).redirectOutput(log).start();
            // Nothing else stops the child process, so the hook destroys it when the test JVM
            // exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            url = "http://127.0.0.1:" + port + "/";
            // Tries to connect every 100 ms for up to 30 s. A successful connect means the server
            // is listening, and on timeout the failure message includes the server log.
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end) fail("server did not start: " + serverLog());
                    Thread.sleep(100);
                }
            }
        }
        // Set on every call, so a test that changed the URL gets it back on the next start.
        System.setProperty("api.base.url", url);
    }

    static String serverLog() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp threads). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses a 20 s real-time deadline. Each round idles the main looper before checking the
        // condition, so callbacks posted from other threads run first, and then sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
