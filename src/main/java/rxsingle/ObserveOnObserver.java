package rxsingle;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import rxcore.Scheduler;

/**
 * Delivers the result to the downstream observer on the scheduler's thread (RxJava 3's
 * Single.observeOn as an observer: each result is handed to Scheduler.scheduleDirect).
 */
public final class ObserveOnObserver<T> implements SingleObserver<T> {
    public final SingleObserver<? super T> downstream;
    public final Scheduler scheduler;

    public ObserveOnObserver(SingleObserver<? super T> downstream, Scheduler scheduler) {
        this.downstream = downstream;
        this.scheduler = scheduler;
    }

    @Override
    public void onSubscribe(Disposable d) {
        downstream.onSubscribe(d);
    }

    @Override
    public void onSuccess(T value) {
        scheduler.scheduler.scheduleDirect(() -> downstream.onSuccess(value));
    }

    @Override
    public void onError(Throwable error) {
        scheduler.scheduler.scheduleDirect(() -> downstream.onError(error));
    }
}
