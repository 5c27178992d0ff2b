package rxcore;

/**
 * A thread a Single runs or reports on: holds the RxJava 3 Scheduler that does the work.
 */
public final class Scheduler {
    public final io.reactivex.rxjava3.core.Scheduler scheduler;

    public Scheduler(io.reactivex.rxjava3.core.Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
