/*
 * Exposes a watermark item's image, selection indicator and label inside a ConstraintLayout root,
 * with no bindable variables.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class WaterItemBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Declared as plain View, so the layout can use any view type for the selection marker.
     */
    @NonNull
    public final View selectedIndicator;

    @NonNull
    public final AppCompatTextView waterText;

    public WaterItemBinding(Object _bindingComponent, View _root,
            AppCompatImageView imageView, ConstraintLayout rootLayout, View selectedIndicator,
            AppCompatTextView waterText) {
        super(_bindingComponent, _root, 0);
        this.imageView = imageView;
        this.rootLayout = rootLayout;
        this.selectedIndicator = selectedIndicator;
        this.waterText = waterText;
    }
}
