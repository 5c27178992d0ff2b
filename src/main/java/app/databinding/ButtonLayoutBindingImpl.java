/*
 * Looks up the button layout's views once through mapBindings and keeps them. Because it binds no
 * variables, a rebind does nothing but clear the dirty state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.tucamera.R;

public final class ButtonLayoutBindingImpl extends ButtonLayoutBinding {
    public static final SparseIntArray sViewsWithIdsMap;

    static {
        sViewsWithIdsMap = new SparseIntArray();
        // The title view gets slot 1 of the bindings array, and slot 0 holds the root, so
        // mapBindings is asked for 2 slots.
        sViewsWithIdsMap.put(R.id.title, 1);
    }

    public ButtonLayoutBindingImpl(DataBindingComponent component, @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 2, null, sViewsWithIdsMap));
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // There are no variables to push into views, so executing bindings only marks the
            // binding clean.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // One bit is enough with no variables, because any nonzero value makes
                // hasPendingBindings return true.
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

    private ButtonLayoutBindingImpl(DataBindingComponent component, @NonNull View root,
            @NonNull Object[] bindings) {
            super(component, root
            , (AppCompatButton) bindings[1]
            , (ConstraintLayout) bindings[0]
            );
        // Clears the root's tag, then stores this binding under the dataBinding id so it can be
        // fetched from the root view later.
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Sets the dirty bit and requests a rebind, so a first executeBindings pass follows
        // construction.
        invalidateAll();
    }
	// dirty flag
	public long mDirtyFlags = 0xffffffffffffffffL;
}
