/*
 * Adapts a Kotlin single-argument function into a LiveData Observer, passing each emitted value
 * straight to it.
 */
package app.gallery.detail;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class LiveDataObserver implements Observer {
    /**
     * Only chooses which switch branch runs; every branch, including default for values outside 0
     * to 2, invokes callback with the same value, so behaviour does not depend on it.
     */
    public final int kind;
    public final Function1 callback;

    public LiveDataObserver(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                Function1 detailCallback = this.callback;
                detailCallback.invoke(obj);
                break;
            case 1:
                Function1 albumPickerCallback = this.callback;
                albumPickerCallback.invoke(obj);
                break;
            case 2:
                Function1 detailBaseCallback = this.callback;
                detailBaseCallback.invoke(obj);
                break;
            default:
                Function1 mediaPickerCallback = this.callback;
                mediaPickerCallback.invoke(obj);
                break;
        }
    }
}
