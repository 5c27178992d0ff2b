package rxsingle;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import rxcore.Emitter;
import rxcore.OnSubscribe;
import rxcore.Scheduler;
import rxsource.ScheduledSingle;

/**
 * A Single whose work is an OnSubscribe (or RxJava 3's SingleOnSubscribe): RxJava 3's
 * Single.create, under the name RecordView's save and share use.
 */
public final class CreateSingle<T> {
    public final Single<T> single;

    public CreateSingle(OnSubscribe<T> source) {
        single = Single.create(emitter -> source.subscribe(new CreateEmitter<>(emitter)));
    }

    public CreateSingle(SingleOnSubscribe<T> source) {
        single = Single.create(source);
    }

    /**
     * The work runs on scheduler when the returned Single is subscribed.
     */
    public ScheduledSingle<T> subscribeOn(Scheduler scheduler) {
        return new ScheduledSingle<>(single.subscribeOn(scheduler.scheduler));
    }

    /**
     * Hands the result on to RxJava 3's SingleEmitter.
     */
    public static final class CreateEmitter<T> implements Emitter<T> {
        public final SingleEmitter<T> emitter;

        public CreateEmitter(SingleEmitter<T> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onSuccess(T value) {
            emitter.onSuccess(value);
        }

        @Override
        public void onError(Throwable error) {
            emitter.onError(error);
        }
    }
}
