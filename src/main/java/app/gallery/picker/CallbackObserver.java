/*
 * A LiveData Observer that passes each changed value to the object given at construction, and type
 * decides how it is delivered.
 */
package app.gallery.picker;

import androidx.lifecycle.Observer;

import app.function.Function1;

import editor.ui.MosaicFragment;

import java.util.List;

public final class CallbackObserver implements Observer {
    public final Object event;
    // Selects what event holds: a callback for 0 and 1, a MosaicFragment otherwise
    public final int type;

    public CallbackObserver(Object obj, int index) {
        type = index;
        event = obj;
    }

    @Override
    public void onChanged(Object obj) {
        switch(type) {
            // Types 0 and 1 make the same call and drop whatever the callback returns.
            case 0:
                Function1 function1 = (Function1) event;
                function1.invoke(obj);
                return;
            case 1:
                Function1 function1a = (Function1) event;
                function1a.invoke(obj);
                return;
            // Every other type lands here; the value has to be a List and event a MosaicFragment,
            // or a cast throws ClassCastException.
            default:
                MosaicFragment fergment = (MosaicFragment) event;
                List list = (List) obj;
                fergment.showMosaicItems(list);
                return;
        }
    }
}
