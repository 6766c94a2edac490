/*
 * Runs its own Looper and takes work from other threads. The constructor starts the thread. run
 * prepares a Looper, creates a Handler bound to it, opens the latch and then loops. post and
 * postWhenReady block their caller until that Handler exists, then queue the Runnable on it.
 */
package emoji.view;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {
    private volatile Handler handler = null;
    private CountDownLatch readyLatch = new CountDownLatch(1);

    public LooperThread(String name) {
        setName(name);
        start();
    }

    public void post(Runnable runnable) {
        postWhenReady(runnable, 0);
    }

    public void postWhenReady(Runnable runnable, long delay) {
        try {
            readyLatch.await();
        } catch (Exception ignore) {
        }

        if (delay <= 0)
            handler.post(runnable);
        else
            handler.postDelayed(runnable, delay);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        // Opened only after the handler is assigned, so a waiter released here sees a non-null
        // handler.
        readyLatch.countDown();
        Looper.loop();
    }
}
