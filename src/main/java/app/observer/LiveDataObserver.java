package app.observer;

import androidx.lifecycle.Observer;

import android.view.View;

import app.gallery.result.ItemsResult;
import app.function.Function1;

import java.util.List;

/**
 * Observer whose behaviour depends on kind. Kind 0 needs a PhotosFragment target and an
 * ItemsResult value (the timeline). Any other kind needs a Function1 target, or the cast throws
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
                ItemsResult result = (ItemsResult) obj;
                List items = result.getDisplayList();
                fragment.getAdapter().submitList(items);
                // The image and video counts are copied from the same result whose items were
                // just submitted.
                fragment.setImageCount(result.getImageCount());
                fragment.setVideoCount(result.getVideoCount());
                // An empty list is still submitted and turns the empty view on.
                fragment.getNoPhotosLayout().setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                fragment.getListObserver().onListChanged(items);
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
