/*
 * Exposes a thumbnail item's views: image, selection indicator, adjustment bar and title text
 * inside a ConstraintLayout root. It has no bindable variables.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ThumbnailItemBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Typed as plain View, so the indicator may be any kind of view in the layout.
     */
    @NonNull
    public final View selectedIndicator;

    @NonNull
    public final AppCompatImageView selectedAdjustBar;

    @NonNull
    public final AppCompatTextView titleText;

    public ThumbnailItemBinding(Object _bindingComponent, View _root,
            ConstraintLayout rootLayout, AppCompatImageView imageView, View selectedIndicator,
            AppCompatImageView selectedAdjustBar, AppCompatTextView titleText) {
        super(_bindingComponent, _root, 0);
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.selectedIndicator = selectedIndicator;
        this.selectedAdjustBar = selectedAdjustBar;
        this.titleText = titleText;
    }
}
