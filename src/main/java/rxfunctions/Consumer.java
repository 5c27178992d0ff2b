package rxfunctions;

/**
 * A callback taking a Single's value or error: RxJava 3's Consumer under the name RecordView uses.
 */
public interface Consumer<T> extends io.reactivex.rxjava3.functions.Consumer<T> {
}
