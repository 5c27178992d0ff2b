/*
 * Implements the item binding by tracking pending work in a bit mask. Setting the listener sets
 * bit 1 and invalidateAll sets bit 2. executeBindings clears the mask and attaches the listener to
 * the card when either bit was set. The constructor maps the four views, tags the root view with
 * this binding and schedules a first bind.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import camera.selfie.editor.R;

import com.google.android.material.card.MaterialCardView;

public final class ItemImageBindingImpl extends ItemImageBinding {
    /**
     * Puts the two image view ids in slots 2 and 3 of the array mapBindings builds, while slots 0
     * and 1 hold the root and the card.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so only bit 2 remains set.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.item_image, 2);
        sparseIntArray.put(R.id.item_image_checked, 3);
    }

    public ItemImageBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, sViewsWithIds));
    }

    private ItemImageBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, (ConstraintLayout) objArr[0], (MaterialCardView) objArr[1], (AppCompatImageView) objArr[2], (AppCompatImageView) objArr[3]);
        // The -1 start value is replaced by invalidateAll below, which leaves only bit 2 set.
        this.mDirtyFlags = -1L;
        this.root.setTag(null);
        this.card.setTag(null);
        // Lets this binding be looked up later from its root view.
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // databinding.ItemImageBinding
    public final void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        View.OnClickListener onClickListener = this.clickListener;
        // Mask 3 covers both bits, so either a new listener or a full rebind reapplies it,
        // including a null listener.
        if ((3 & j) != 0) {
            this.card.setOnClickListener(onClickListener);
        }
    }
}
