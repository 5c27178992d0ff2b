/*
 * Declares the view binding for an image list item. It holds the root layout, a card and two image
 * views, and leaves setClickListener to a subclass, which decides how the listener reaches the
 * views.
 */
package databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class ItemImageBinding extends ViewDataBinding {
    /**
     * Matches the 0 passed to the superclass constructor, so this layout observes no data fields.
     */
    public static final int LOCAL_FIELD_COUNT;
    public final MaterialCardView card;
    public View.OnClickListener clickListener;
    public final AppCompatImageView itemImage;
    public final AppCompatImageView itemImageChecked;
    public final ConstraintLayout root;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public abstract void setClickListener(View.OnClickListener onClickListener);

    public ItemImageBinding(Object obj, View view, ConstraintLayout constraintLayout, MaterialCardView materialCardView, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2) {
        super(obj, view, 0);
        this.root = constraintLayout;
        this.card = materialCardView;
        this.itemImage = appCompatImageView;
        this.itemImageChecked = appCompatImageView2;
    }
}
