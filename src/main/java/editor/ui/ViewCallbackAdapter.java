package editor.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.fenvaro.photos.gallery.simple.widget.SelectDetailFitSystemLayout;
import com.google.android.material.search.SearchView;

/**
 * One adapter serves several callbacks. kind selects the insets behavior, and the runtime type of
 * target must match the callback being invoked.
 */
public final class ViewCallbackAdapter implements CancelOperateDialog.OnDiscardListener, OnApplyWindowInsetsListener {

    public final int kind;
    public final Object target;

    public ViewCallbackAdapter(Object obj, int kind) {

        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {

        switch (this.kind) {
            case 1:
                // For kind 1, target must be a SelectDetailFitSystemLayout, or this cast throws.
                SelectDetailFitSystemLayout selectDetailFitSystemLayout = (SelectDetailFitSystemLayout) this.target;

                // 2 is the navigation bars inset type
                Insets insets = windowInsetsCompat.c(2);
                int margin = insets.d - insets.b;
                View bottomView = selectDetailFitSystemLayout.bottomView;
                if (bottomView != null) {
                    ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
                    // The margin is applied only when bottomView exists and has margin layout
                    // params.
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = margin;
                        selectDetailFitSystemLayout.bottomView.setLayoutParams(layoutParams);
                    }
                }
                // The insets are returned as received, so child views still get them.
                return windowInsetsCompat;

            // Every kind other than 1 treats target as a SearchView.
            default:
                SearchView.a((SearchView) this.target, windowInsetsCompat);
                return windowInsetsCompat;
        }

    }

    @Override
    public final void onDiscard() {
        // As a discard listener, target must be a CutoutFragment.
        CutoutFragment cutoutFragment = (CutoutFragment) this.target;
        cutoutFragment.closeDialog(false, false);
        Dialog cutoutDialog = cutoutFragment.cutoutDialog;
        cutoutDialog.dismiss();
    }
}
