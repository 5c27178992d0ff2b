package rxcore;

/**
 * The work of a Single made by CreateSingle: it runs when the Single is subscribed and reports its
 * result to the Emitter (RxJava 3's SingleOnSubscribe in the form RecordView writes it).
 */
public interface OnSubscribe<T> {
    void subscribe(Emitter<T> emitter) throws Throwable;
}
