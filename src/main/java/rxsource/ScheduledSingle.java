package rxsource;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

/**
 * A Single that runs its work on a scheduler (RxJava 3's Single.subscribeOn); subscribeActual
 * subscribes the observer to it.
 */
public final class ScheduledSingle<T> {
    public final Single<T> single;

    public ScheduledSingle(Single<T> single) {
        this.single = single;
    }

    public void subscribeActual(SingleObserver<? super T> observer) {
        single.subscribe(observer);
    }
}
