/*
 * Binds a click listener and an option item's icon to the shadow button. Each setter stores its
 * value, sets its own dirty bit and requests a rebind. executeBindings later takes the bits and
 * updates only the parts they mark. invalidateAll's bit 0x4 counts as dirty for both.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.R;

import app.ui.adapter.SubMenuAdapter;

import com.fenvaro.tucamera.views.ShadowRotateImageButton;

public final class ShadowButtonBindingImpl extends ShadowButtonBinding {

    public ShadowButtonBindingImpl(DataBindingComponent component, @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 2, null, null));
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setter that runs during this pass sets
        // its bit for the next pass and the change is not lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = mClickListener;
        int iconImage = 0;
        SubMenuAdapter.OptionItem state = mState;

        // Both masks include 0x4. For example, after only setState the flags are 0x2: 0x2&0x5 is
        // 0, so the listener is skipped, while 0x2&0x6 is nonzero, so the icon is updated.
        long dirtyFlagsMaskClickListener = dirtyFlags & 0x5;
        long dirtyFlagsMaskState = dirtyFlags & 0x6;
        // A null state leaves iconImage at 0, and that 0 is then passed to setImageResource.
        if (dirtyFlagsMaskState != 0 && state != null) {
            iconImage = state.icon;
        }
        if (dirtyFlagsMaskClickListener != 0) {
            this.shadowButton.setOnClickListener(clickListener);
        }
        if (dirtyFlagsMaskState != 0) {
            // An icon of -1 skips the call, so the button keeps whatever image it already shows.
            if (iconImage != -1) {
                this.shadowButton.setImageResource(iconImage);
            }
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x4 is neither variable's bit but falls inside both masks, so it forces the
                // listener and the icon to refresh together.
                mDirtyFlags = 4;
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

    @Override
    public final void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public final void setState(@Nullable SubMenuAdapter.OptionItem State) {
        this.mState = State;
        synchronized(this) {
            mDirtyFlags |= 0x2;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }

    private ShadowButtonBindingImpl(DataBindingComponent component, @NonNull View root,
            @NonNull Object[] bindings) {
            super(component, root
            , (ConstraintLayout) bindings[0]
            , (ShadowRotateImageButton) bindings[1]
            );
        this.rootLayout.setTag(null);
        this.shadowButton.setTag(null);
        // Stores this binding under the dataBinding id on the root, after clearing the tags on
        // both mapped views.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
	// dirty flag
	public long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): clickListener
		flag 1 (0x2L): state
	flag mapping end*/
}
