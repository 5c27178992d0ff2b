/*
 * Binds the home tiles layout: the constructor looks up the toolbar and six card tiles, tags the
 * root and schedules a first bind. setClickListener stores a listener, marks the binding dirty and
 * requests a rebind. executeBindings then clears the flag under the lock and gives that one
 * listener to the six cards, but not the toolbar.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import camera.selfie.editor.R;

/**
 * Binding of home_main_tiles, the home screen's main tiles under its toolbar.
 * The click listener is the layout's one variable: it is set on every tile.
 */
public class HomeMainTilesBinding extends ViewDataBinding {

    @NonNull
    public final CardView beautyContainer;

    @NonNull
    public final CardView cameraContainer;

    @NonNull
    public final CardView collageContainer;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final CardView editorContainer;

    @NonNull
    public final CardView filterContainer;

    @NonNull
    public final CardView stickerContainer;

    public View.OnClickListener clickListener;

    /**
     * Guarded by this object's lock: setClickListener and invalidateAll set it, only
     * executeBindings clears it, and hasPendingBindings reports it.
     */
    private boolean dirty;

    public HomeMainTilesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        beautyContainer = root.findViewById(R.id.beauty_container);
        cameraContainer = root.findViewById(R.id.camera_container);
        collageContainer = root.findViewById(R.id.collage_container);
        toolbar = root.findViewById(R.id.toolbar);
        editorContainer = root.findViewById(R.id.editor_container);
        filterContainer = root.findViewById(R.id.filter_container);
        stickerContainer = root.findViewById(R.id.sticker_container);
        // Tagging the root lets the data binding library find this binding again from its root
        // view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Queues the first bind, so the tiles get whatever listener is set before it runs,
        // possibly null.
        invalidateAll();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            dirty = true;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        View.OnClickListener listener;
        synchronized (this) {
            // A rebind request with nothing changed since the last bind does no work.
            if (!dirty) {
                return;
            }
            dirty = false;
            // Reading the listener inside the lock gives all six cards the same value even if
            // setClickListener runs concurrently.
            listener = clickListener;
        }
        beautyContainer.setOnClickListener(listener);
        cameraContainer.setOnClickListener(listener);
        collageContainer.setOnClickListener(listener);
        editorContainer.setOnClickListener(listener);
        filterContainer.setOnClickListener(listener);
        stickerContainer.setOnClickListener(listener);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public synchronized boolean hasPendingBindings() {
        return dirty;
    }
}
