/*
 * Looks up the thumbnail item's views once through mapBindings and passes them to the base fields.
 * With no variables, a rebind only clears the dirty state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.tucamera.R;

public final class ThumbnailItemBindingImpl extends ThumbnailItemBinding {
    public static final SparseIntArray sViewsWithIdsMap;

    static {
        sViewsWithIdsMap = new SparseIntArray();
        // These numbers fix each view's slot in the bindings array. The constructor reads slots 2
        // to 5, and slot 1 is filled but no field receives it.
        sViewsWithIdsMap.put(R.id.Image_view_layout, 1);
        sViewsWithIdsMap.put(R.id.item_image, 2);
        sViewsWithIdsMap.put(R.id.item_selected, 3);
        sViewsWithIdsMap.put(R.id.item_selected_adjust_bar, 4);
        sViewsWithIdsMap.put(R.id.title, 5);
    }

    public ThumbnailItemBindingImpl(DataBindingComponent component, @NonNull View root) {
        // Six slots are needed: the root at 0 plus the five mapped ids.
        this(component, root, ViewDataBinding.mapBindings(component, root, 6, null, sViewsWithIdsMap));
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    private ThumbnailItemBindingImpl(DataBindingComponent component, @NonNull View root,
            @NonNull Object[] bindings) {
            // Each cast index must match a slot number from the map above; a wrong index would
            // bind the wrong view or throw ClassCastException.
            super(component, root
            , (ConstraintLayout) bindings[0]
            , (AppCompatImageView) bindings[2]
            , (View) bindings[3]
            , (AppCompatImageView) bindings[4]
            , (AppCompatTextView) bindings[5]
            );
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Sets one dirty bit and requests a rebind, so an initial binding pass runs after
        // construction.
        invalidateAll();
    }
	// dirty flag
	public long mDirtyFlags = 0xffffffffffffffffL;
}
