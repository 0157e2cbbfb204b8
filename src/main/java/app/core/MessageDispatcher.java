/*
 * Delivers results to listeners either on the main thread or on one shared background thread. Each
 * post appends the listener to a queue and sends a Handler message carrying the code and
 * arguments; the handler removes the queue head and calls its onResult with that message's fields.
 * Pairing depends on both steps happening together inside the synchronized post and on the Handler
 * delivering messages in the order they were sent.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

public class MessageDispatcher {
    /**
     * Any message sent to these handlers other than through postMain or postWorker would take a
     * listener that was queued for a different message.
     */
    public static Handler mainHandler;
    public static Handler workerHandler;
    public static HandlerThread workerThread;
    public static Looper workerLooper;

    /**
     * FIFO lists of listeners waiting for their message, created on the first post; the getters
     * return null before then.
     */
    public static Vector<MessageListener> mainQueue;
    public static Vector<MessageListener> workerQueue;

    public static interface MessageListener {
        public void onResult(int code, int arg1, int arg2, Object obj);
    }

    public static Vector<MessageListener> getMainQueue() {
        return mainQueue;
    }

    /**
     * The overloads differ only in which Message fields they fill; unset fields reach onResult as
     * 0 or null.
     */
    public static synchronized void postMain(MessageListener msgListener, int code) {
        if (mainQueue == null) {
            mainQueue = new Vector<>();
        }
        mainQueue.add(msgListener);
        getMainHandler().sendEmptyMessage(code);
    }

    public static synchronized void postMain(MessageListener msgListener, int code, int arg1) {
        if (mainQueue == null) {
            mainQueue = new Vector<>();
        }
        mainQueue.add(msgListener);
        Message.obtain(getMainHandler(), code, arg1, 0).sendToTarget();
    }
    public static synchronized void postMain(MessageListener msgListener, int code, int arg1, int arg2) {
        if (mainQueue == null) {
            mainQueue = new Vector<>();
        }
        mainQueue.add(msgListener);
        Message.obtain(getMainHandler(), code, arg1, arg2).sendToTarget();
    }

    public static synchronized void postMain(MessageListener msgListener, int code, int arg1, int arg2, Object obj) {
        if (mainQueue == null) {
            mainQueue = new Vector<>();
        }
        mainQueue.add(msgListener);
        Message.obtain(getMainHandler(), code, arg1, arg2, obj).sendToTarget();
    }

    public static synchronized void postMain(MessageListener msgListener, int code, Object obj) {
        if (mainQueue == null) {
            mainQueue = new Vector<>();
        }
        mainQueue.add(msgListener);
        Message.obtain(getMainHandler(), code, obj).sendToTarget();
    }

    public static Vector<MessageListener> getWorkerQueue() {
        return workerQueue;
    }

    public static synchronized void postWorker(MessageListener msgListener, int code) {
        if (workerQueue == null) {
            workerQueue = new Vector<>();
        }
        workerQueue.add(msgListener);
        getWorkerHandler().sendEmptyMessage(code);
    }

    public static synchronized void postWorker(MessageListener msgListener, int code, int arg1, int arg2, Object obj) {
        if (workerQueue == null) {
            workerQueue = new Vector<>();
        }
        workerQueue.add(msgListener);
        Message.obtain(getWorkerHandler(), code, arg1, arg2, obj).sendToTarget();
    }

    public static synchronized void postWorker(MessageListener msgListener, int code, Object obj) {
        if (workerQueue == null) {
            workerQueue = new Vector<>();
        }
        workerQueue.add(msgListener);
        Message.obtain(getWorkerHandler(), code, obj).sendToTarget();
    }

    /**
     * Created lazily and bound to the main looper, so listeners run on the UI thread whichever
     * thread posted.
     */
    public static final synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // An empty queue means the message has no owner and it is dropped; a null
                    // listener still consumes its slot.
                    if (getMainQueue() != null && getMainQueue().size() > 0) {
                        MessageListener listener = getMainQueue().remove(0);
                        if (listener != null) {
                            listener.onResult(msg.what, msg.arg1, msg.arg2, msg.obj);
                        }
                    }
                }
            };
        }
        return mainHandler;
    }

    public static final synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            // The worker thread starts on first use and then serves every postWorker call in turn,
            // so a slow listener delays the ones behind it.
            workerThread = new HandlerThread("yiGlobalThreadHandler");
            workerThread.start();
            workerLooper = workerThread.getLooper();
            workerHandler = new Handler(workerLooper) {
                @Override
                public void handleMessage(Message msg) {
                    if (getWorkerQueue() != null && getWorkerQueue().size() > 0) {
                        MessageListener listener = getWorkerQueue().remove(0);
                        if (listener != null) {
                            listener.onResult(msg.what, msg.arg1, msg.arg2, msg.obj);
                        }
                    }
                }
            };
        }
        return workerHandler;
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
            workerLooper.quit();
        } catch (Throwable throwable) {
        }
    }
}
