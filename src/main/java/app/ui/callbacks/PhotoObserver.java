/*
 * Adapts a Kotlin Function1 to an androidx.lifecycle Observer, passing each changed value
 * unchanged to the function. Both branches of the kind switch invoke that same function with the
 * observed value.
 */
package app.ui.callbacks;

import androidx.lifecycle.Observer;

import app.search.SearchResultFragment;

import kotlin.jvm.functions.Function1;

public final class PhotoObserver implements Observer {
    public final int kind;

    public final Function1 function;

    public PhotoObserver(Function1 function, int kind) {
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
                int initialState = SearchResultFragment.INITIAL_STATE;
                function2.invoke(obj);
                break;
        }
    }

}
