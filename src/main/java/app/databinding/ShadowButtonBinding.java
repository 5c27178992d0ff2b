/*
 * Exposes a ShadowRotateImageButton in a ConstraintLayout root and declares two bindable
 * variables, a click listener and an option item, which the subclass applies to the button.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.ui.adapter.SubMenuAdapter;

import com.fenvaro.tucamera.views.ShadowRotateImageButton;

public abstract class ShadowButtonBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ShadowRotateImageButton shadowButton;

    /**
     * Both variables are written only through the abstract setters below, which in the
     * implementation also set the matching dirty bit.
     */
    public View.OnClickListener mClickListener;

    public SubMenuAdapter.OptionItem mState;

    public ShadowButtonBinding(Object _bindingComponent, View _root,
            ConstraintLayout rootLayout, ShadowRotateImageButton shadowButton) {
        super(_bindingComponent, _root, 0);
        this.rootLayout = rootLayout;
        this.shadowButton = shadowButton;
    }

    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    public abstract void setState(@Nullable SubMenuAdapter.OptionItem state);
}
