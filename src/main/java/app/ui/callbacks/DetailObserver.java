/*
 * Adapts a Kotlin Function1 to an androidx.lifecycle Observer, passing each new value unchanged to
 * the function. Both values of kind lead to the same function being invoked with the same
 * argument.
 */
package app.ui.callbacks;

import androidx.lifecycle.Observer;

import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailFragment;

import kotlin.jvm.functions.Function1;

public final class DetailObserver implements Observer {
    public final int kind;

    public final Function1 function;

    public DetailObserver(Function1 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                Function1 function = this.function;
                int defaultState = ObserverOwner.DEFAULT_STATE;
                function.invoke(obj);
                break;
            default:
                Function1 function2 = this.function;
                SelectDetailFragment.Companion companion = SelectDetailFragment.companion;
                function2.invoke(obj);
                break;
        }
    }

}
