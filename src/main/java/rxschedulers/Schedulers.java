package rxschedulers;

import rxcore.Scheduler;

/**
 * The background scheduler saves run on: RxJava 3's io() scheduler.
 */
public final class Schedulers {
    public static final Scheduler background = new Scheduler(io.reactivex.rxjava3.schedulers.Schedulers.io());

    private Schedulers() {
    }
}
