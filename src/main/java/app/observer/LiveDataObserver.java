package app.observer;

import androidx.lifecycle.Observer;

import app.function.Function1;
import media.MediaLoadResult;

import java.util.List;

/**
 * Observer whose behaviour depends on kind. Kind 0 needs a PhotosFragment target and a
 * MediaLoadResult value. Any other kind needs a Function1 target, or the cast throws
 * ClassCastException.
 */
public final class LiveDataObserver implements Observer {

    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object obj) {
        // kind 0 delivers loaded media to the photos screen, any other kind forwards to a callback
        switch (this.kind) {
            case 0:
                PhotosFragment fragment = (PhotosFragment) this.target;
                MediaLoadResult result = (MediaLoadResult) obj;
                List items = result.items;
                fragment.getAdapter().submitList(items);
                // The scroll position and offset are copied from the same result whose items were
                // just submitted.
                fragment.scrollPosition = result.position;
                fragment.scrollOffset = result.offset;
                // An empty list is still submitted and turns the empty view on.
                fragment.showEmptyView(items.isEmpty());
                fragment.getSectionIndexer().update(items);
                return;
            default:
                ((Function1) this.target).invoke(obj);
                return;
        }
    }

    public LiveDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
