package rxcore;

/**
 * The emitter a save's OnSubscribe reports its one result to (success or error), as RxJava 3's
 * SingleEmitter does; CreateSingle.CreateEmitter hands both on to the SingleEmitter it wraps.
 */
public interface Emitter<T> {
    void onSuccess(T value);

    void onError(Throwable error);
}
