package rxandroid;

import android.os.Handler;
import android.os.Looper;

import rxcore.Scheduler;

/**
 * The main-thread scheduler results are reported on: an RxJava 3 Scheduler (Schedulers.from) over
 * an executor that posts each task to the main Looper.
 */
public final class MainThread {
    private static Scheduler scheduler;

    private MainThread() {
    }

    public static synchronized Scheduler scheduler() {
        if (scheduler == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            scheduler = new Scheduler(io.reactivex.rxjava3.schedulers.Schedulers.from(handler::post));
        }
        return scheduler;
    }
}
