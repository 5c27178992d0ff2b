/*
 * Pairs a lifecycle-bound worker thread with a task that deletes downloaded stickers.
 * StickerRemoveTask removes each id through StickerLocalPackage, then calls its DeleteCallback,
 * either directly on the thread running the task or posted to a Handler. The manager's onCreate
 * starts the worker, whose loop pops Runnables from tasks and runs them, waiting on lock while the
 * list is empty. onDestroy sets stopped and interrupts the worker to end that loop.
 */
package com.fenvaro.tucamera;

import android.os.Handler;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerLocalPackage;

/**
 * Runs queued tasks one at a time on its own worker thread, which is started from onCreate.
 */
public final class EffectDeleteManager implements DefaultLifecycleObserver, Runnable {

    public static final class StickerRemoveTask implements Runnable {
        /**
         * Held weakly so a task does not keep its callback alive; once the callback is collected,
         * completion is skipped without notice.
         */
        public final WeakReference<DeleteCallback> callbackRef;
        public final List<Long> stickerIds;
        public Handler handler;

        public StickerRemoveTask(List<Long> stickerIds, DeleteCallback callback,
                                 Handler handler) {
            this.stickerIds = stickerIds;
            this.callbackRef =
                    new WeakReference<>(callback);
            this.handler = handler;
        }

        @Override
        public final void run() {
            // stickerIds must not be null; an empty list removes nothing but still reports
            // completion.
            if (this.stickerIds.size() > 0) {
                for (Long stickerId : stickerIds) {
                    StickerLocalPackage.shared()
                            .removeDownloadWithIdt(stickerId);
                }
            }
            DeleteCallback callback =
                    this.callbackRef.get();
            if (callback != null) {
                // Deliver the callback on the given handler's thread when one is set
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Read again here because the callback may be collected between
                            // posting and running on the handler's thread.
                            DeleteCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onDone();
                            }
                        }
                    });
                } else {
                    callback.onDone();
                }
            }
        }
    }

    public final Object lock = new Object();
    public final LinkedList<Runnable> tasks = new LinkedList<>();
    /**
     * Created with the manager but started only in onCreate; a Thread can be started once, so
     * onCreate must run at most once per instance.
     */
    public Thread worker = new Thread(this);
    public boolean stopped = false;

    // Worker loop: runs queued tasks one by one until the owner is destroyed
    @Override
    public final void run() {
        while (!stopped) {
            if (tasks.isEmpty()) {
                try {
                    synchronized (lock) {
                        // Blocks until another thread notifies lock or onDestroy interrupts the
                        // worker; the interrupt is swallowed and the stopped check below ends the
                        // loop.
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                }
                if (stopped) {
                    break;
                }
            }
            tasks.pop().run();
        }
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        worker.start();
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        stopped = true;
        worker.interrupt();
    }

    public interface DeleteCallback {
        void onDone();
    }
}
