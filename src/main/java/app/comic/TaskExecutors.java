package app.comic;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class TaskExecutors {

    private final ExecutorService cachedPool;
    private final ScheduledExecutorService scheduledPool;
    private final Executor throttledExecutor;
    private static final TaskExecutors INSTANCE = new TaskExecutors();

    /**
     * Built once, when the class first loads. All callers share these pools.
     */
    private TaskExecutors() {
        cachedPool = !isAndroidRuntime()
            ? Executors.newCachedThreadPool()
            : AndroidThreadPools.newCachedPool();
        scheduledPool = Executors.newSingleThreadScheduledExecutor();
        throttledExecutor = new ThrottledExecutor();
    }

    public static ExecutorService getCachedPool() {
        return INSTANCE.cachedPool;
    }

    /**
     * An {@link Executor} that runs tasks directly until the call stack gets too deep.
     */
    static Executor getThrottledExecutor() {
        return INSTANCE.throttledExecutor;
    }

    private static boolean isAndroidRuntime() {
        // The property can be missing outside a standard runtime, and then the plain JDK pool is
        // used.
        String javaRuntimeName = System.getProperty("java.runtime.name");
        if (javaRuntimeName == null) {
            return false;
        }

        return javaRuntimeName
            .toLowerCase(Locale.US)
            .contains("android");
    }

    /**
     * An {@link Executor} that directly executes the runnable.
     *
     * <p>This should execute directly until we see that it has called
     * {@code execute()} too many times in the same callstack and switch to using
     * the cached thread pool instead.
     */
    private static class ThrottledExecutor implements Executor {
        // Set the max number of frames to allow this to almost always execute directly.
        private static final int MAX_DEPTH = 15;
        /**
         * Each thread keeps its own count. A command that goes to the pool starts from zero on its
         * new thread.
         */
        private ThreadLocal<Integer> _depth = new ThreadLocal<>();

        @Override
        public void execute(Runnable command) {
            int depth = incrementDepth();
            try {
                // Nested calls 1 to 15 run inline. The 16th nested execute() on one thread goes to
                // the cached pool, which limits stack growth.
                if (depth <= MAX_DEPTH) {
                    command.run();
                } else {
                    TaskExecutors.getCachedPool().execute(command);
                }
            } finally {
                // This is in finally, so the depth drops even when the command throws.
                decrementDepth();
            }
        }

        private int incrementDepth() {
            Integer currDepth = _depth.get();
            int newDepth = ((currDepth == null) ? 0 : currDepth) + 1;
            _depth.set(newDepth);
            return newDepth;
        }

        private int decrementDepth() {
            Integer currDepth = _depth.get();
            int newDepth = ((currDepth == null) ? 0 : currDepth) - 1;
            // At zero the ThreadLocal entry is removed, so pooled threads do not keep a stale
            // value.
            if (newDepth == 0) {
                _depth.remove();
            } else {
                _depth.set(newDepth);
            }
            return newDepth;
        }
    }
}
