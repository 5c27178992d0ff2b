/*
 * Adapts a Kotlin function to an androidx LiveData Observer: onChanged passes each emitted value,
 * unchanged and possibly null, to the stored callback. All four branches of the kind switch do the
 * same thing, so kind does not change behaviour.
 */
package editor.ui;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * LiveData observer that forwards each change to a callback.
 */
public final class CallbackObserver implements Observer {
    /**
     * Chooses the switch branch in onChanged; any int is accepted, and values other than 0 to 2 go
     * to the default branch.
     */
    public final int kind;
    public final Function1 callback;

    public CallbackObserver(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                Function1 target = this.callback;
                // Throws a Kotlin null-check exception naming $tmp0 when the callback is null,
                // before anything is invoked.
                Intrinsics.checkNotNullParameter(target, "$tmp0");
                target.invoke(value);
                return;
            }
            case 1: {
                Function1 target = this.callback;
                Intrinsics.checkNotNullParameter(target, "$tmp0");
                target.invoke(value);
                return;
            }
            case 2: {
                Function1 target = this.callback;
                Intrinsics.checkNotNullParameter(target, "$tmp0");
                target.invoke(value);
                return;
            }
            default: {
                Function1 target = this.callback;
                Intrinsics.checkNotNullParameter(target, "$tmp0");
                target.invoke(value);
                return;
            }
        }
    }
}
