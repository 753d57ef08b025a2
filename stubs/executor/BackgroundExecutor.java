package executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the sync SDK's background executor: a small pool of named daemon threads for the
 * SDK's background work, and a queue of transfer tasks ({@link TaskFuture}) that can be taken out
 * again before they run.
 */
public final class BackgroundExecutor {
    private static final String PREFIX = "cloud_bg_";
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ThreadFactory FACTORY = r -> {
        Thread t = new Thread(r, PREFIX + COUNT.incrementAndGet());
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService POOL = Executors.newCachedThreadPool(FACTORY);
    private static ThreadPoolExecutor queue;

    private BackgroundExecutor() {
    }

    public static String getThreadNamePrefix() {
        return PREFIX;
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static Future<?> submit(Runnable runnable) {
        return POOL.submit(runnable);
    }

    /** The flag marks work the SDK would run with a raised priority; here it runs alike. */
    public static Future<?> submit(boolean priority, Runnable runnable) {
        return POOL.submit(runnable);
    }

    public static <T> Future<T> submit(ExecutorService executor, boolean priority, Callable<T> task) {
        return executor.submit(task);
    }

    /**
     * Queues a transfer task: at most maxRunning run at once, waiting ones are ordered by the
     * comparator; false when maxWaiting tasks already wait.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized boolean enqueue(TaskFuture<?> future, int maxRunning, int maxWaiting,
            Comparator<Item<?>> comparator) {
        if (queue == null) {
            int threads = Math.max(1, maxRunning);
            queue = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                    new PriorityBlockingQueue(11, comparator), FACTORY);
        }
        if (queue.getQueue().size() >= maxWaiting) {
            return false;
        }
        queue.execute(future);
        return true;
    }

    /** Takes a task out of the queue before it starts; false when it already started or ended. */
    public static synchronized boolean removeFromQueue(TaskFuture<?> future) {
        return queue != null && queue.remove(future);
    }

    /** A queued piece of work. */
    public interface Item<V> {
        Runnable getTask();
    }

    /** A queued task together with the work it runs. */
    public static class TaskFuture<V> extends java.util.concurrent.FutureTask<V> implements Item<V> {
        private final Runnable task;

        public TaskFuture(boolean priority, Runnable task, V result) {
            super(task, result);
            this.task = task;
        }

        @Override
        public Runnable getTask() {
            return task;
        }
    }
}
