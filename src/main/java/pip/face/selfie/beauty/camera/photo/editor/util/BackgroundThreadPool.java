/*
 * Runs tasks on one shared pool of two threads: at most two run at once, and the rest wait in a
 * queue.
 */
package pip.face.selfie.beauty.camera.photo.editor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundThreadPool {

    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
