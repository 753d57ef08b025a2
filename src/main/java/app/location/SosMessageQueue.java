/*
 * Keeps pending contact matches in one app-wide unbounded blocking queue: producers enqueue
 * entries, and the sender thread blocks in take until one arrives.
 */
package app.location;

import android.util.Log;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SosMessageQueue {
    private static SosMessageQueue instance;
    private static final String tag = ("SOSHelperApp" + SosMessageQueue.class.getSimpleName());
    private BlockingQueue<ContactMatch> mMessageQueue = new LinkedBlockingQueue();

    private SosMessageQueue() {}

    public static SosMessageQueue getInstance() {
        if (instance == null) {
            synchronized (SosMessageQueue.class) {
                if (instance == null) {
                    instance = new SosMessageQueue();
                }
            }
        }
        return instance;
    }

    public void enqueue(ContactMatch message) {
        // Null entries are dropped; offer on the unbounded queue does not reject non-null ones.
        if (message != null) {
            mMessageQueue.offer(message);
        }
    }

    public void clear() {
        Log.d(tag, "clearMessageQueue.");
        Collection<ContactMatch> queue = mMessageQueue;
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Blocks the caller until an entry is available; interrupting the waiting thread throws
     * InterruptedException, which the sender loop uses to exit.
     */
    public ContactMatch take() throws InterruptedException {
        return mMessageQueue.take();
    }

    public int size() {
        Collection<ContactMatch> queue = mMessageQueue;
        return queue != null ? queue.size() : 0;
    }
}
