/*
 * A LiveData Observer that hands every changed value straight to the Kotlin Function1 it was built
 * with. type only picks a switch branch, both branches make the same call, and the callback's
 * return value is dropped.
 */
package app.gallery.picker;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class FunctionObserver implements Observer {
    public final Function1 callback;
    // Selects which of the shared observer's uses this instance serves
    public final int type;

    public FunctionObserver(Function1 callback, int index) {
        this.type= index;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object obj) {
        switch (type) {
            case 0:
                Function1 function1 = callback;
                function1.invoke(obj);
                return;
            default:
                Function1 function12 = callback;
                function12.invoke(obj);
                return;
        }
    }
}
