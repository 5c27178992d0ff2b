/*
 * Looks up the watermark item's views once through mapBindings and keeps them. With no variables,
 * a rebind does nothing beyond clearing the dirty flag.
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

public final class WaterItemBindingImpl extends WaterItemBinding {
    public static final SparseIntArray sViewsWithIdsMap;

    static {
        sViewsWithIdsMap = new SparseIntArray();
        // Slot numbers differ from the constructor's parameter order: the text is slot 1, the
        // image slot 2, the indicator slot 3 and the root slot 0.
        sViewsWithIdsMap.put(R.id.water_text, 1);
        sViewsWithIdsMap.put(R.id.water, 2);
        sViewsWithIdsMap.put(R.id.water_selected, 3);
    }

    public WaterItemBindingImpl(DataBindingComponent component, @NonNull View root) {
        // Four slots cover the root plus the three mapped ids.
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, null, sViewsWithIdsMap));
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

    private WaterItemBindingImpl(DataBindingComponent component, @NonNull View root,
            @NonNull Object[] bindings) {
            // The casts follow the parameter order (image, root, indicator, text), so their
            // indices are 2, 0, 3, 1 and not ascending.
            super(component, root
            , (AppCompatImageView) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (View) bindings[3]
            , (AppCompatTextView) bindings[1]
            );
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Marks the binding dirty and requests a rebind right after the views are attached.
        invalidateAll();
    }
	// dirty flag
	public long mDirtyFlags = 0xffffffffffffffffL;
}
