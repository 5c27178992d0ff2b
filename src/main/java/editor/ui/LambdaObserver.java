/*
 * Adapts a Kotlin Function1 into a LiveData Observer, handing each emitted value, null included,
 * to that callback.
 */
package editor.ui;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class LambdaObserver implements Observer {
    public final int type;
    public final Function1 callback;

    public LambdaObserver(Function1 callback,int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object object) {
        // Every variant forwards the value to the callback
        callback.invoke(object);
    }
}
