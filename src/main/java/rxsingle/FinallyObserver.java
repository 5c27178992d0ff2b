package rxsingle;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Passes the result on to the downstream observer, then runs the action once (RxJava 3's
 * Single.doFinally as an observer).
 */
public final class FinallyObserver<T> implements SingleObserver<T> {
    public final SingleObserver<? super T> downstream;
    public final Action onFinally;

    public FinallyObserver(SingleObserver<? super T> downstream, Action onFinally) {
        this.downstream = downstream;
        this.onFinally = onFinally;
    }

    @Override
    public void onSubscribe(Disposable d) {
        downstream.onSubscribe(d);
    }

    @Override
    public void onSuccess(T value) {
        downstream.onSuccess(value);
        runFinally();
    }

    @Override
    public void onError(Throwable error) {
        downstream.onError(error);
        runFinally();
    }

    private void runFinally() {
        try {
            onFinally.run();
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
        }
    }
}
