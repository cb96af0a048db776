/*
 * Builds the executor for background work: a cached pool that creates threads on demand, where
 * each thread lowers its own priority before it runs its task.
 */
package app.comic;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AndroidThreadPools {
    /**
     * A cached pool whose threads run at background priority, so they do not slow the UI.
     */
    static ExecutorService newCachedPool() {
        return Executors.newCachedThreadPool(runnable -> new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
        }));
    }
}
