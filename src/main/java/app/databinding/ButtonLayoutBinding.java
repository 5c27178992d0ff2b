/*
 * Exposes a button inside a ConstraintLayout root, with no bindable variables; LOCAL_FIELD_COUNT
 * of 0 matches the 0 passed to the superclass.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ButtonLayoutBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final AppCompatButton button;

    @NonNull
    public final ConstraintLayout rootLayout;

    public ButtonLayoutBinding(Object _bindingComponent, View _root,
            AppCompatButton button, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, 0);
        this.button = button;
        this.rootLayout = rootLayout;
    }
}
