/*
 * Sends queued SOS messages one at a time on a single background thread. enqueue adds a message,
 * and the thread blocks until one arrives. It sends the message if its type is not -1 and it has
 * recipients, then waits five seconds before taking the next. start must be called once before
 * anything is sent, and stop ends the loop.
 */
package sos.message;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SosMessageQueue {

    private Thread senderThread;
    private BlockingQueue<SosMessage> messageQueue;
    private boolean running;

    public SosMessageQueue() {
        running = true;
        messageQueue = new LinkedBlockingQueue<>();
        senderThread = new Thread() {
            public void run() {
                while (running) {
                    try {
                        // take() blocks until a message arrives or stop() interrupts it, and
                        // running is rechecked after either.
                        SosMessage message = dequeue();
                        if (message != null && message.getMessageType() != -1
                                && !TextUtils.isEmpty(message.getRecipients())) {
                            Log.d("SOSHelperApp_SOSMessageQueue", "sendSOSMessage");
                            message.send();
                        }
                        // The pause spaces sends at least five seconds apart. If send throws, the
                        // catch skips the pause and the next message is taken at once.
                        sleep(5000L);
                    } catch (Exception e) {
                        Log.e("SOSHelperApp_SOSMessageQueue", "sendSOSMessage exception = " + e.getMessage());
                    }
                }
            }
        };
    }

    public void enqueue(SosMessage message) {
        if (message != null) {
            messageQueue.offer(message);
        }
    }

    public SosMessage dequeue() throws InterruptedException {
        return messageQueue.take();
    }

    public void stop() {
        running = false;
        // Interrupts the thread and clears references. enqueue or start afterwards
        // would throw NullPointerException.
        if (senderThread != null) {
            senderThread.interrupt();
        }
        senderThread = null;
        messageQueue = null;
    }

    /**
     * A second call throws IllegalThreadStateException, because a Thread can be started only once.
     */
    public synchronized void start() {
        senderThread.start();
    }
}
