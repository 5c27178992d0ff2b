/*
 * Runs one of six actions on click, chosen by the kind fixed at construction. Each action casts
 * owner to the type it expects, so owner must match its kind or the cast throws ClassCastException
 * when clicked. The actions go back, collapse a control bar, confirm a dialog, finish an activity,
 * act on a search view, or dismiss a dialog.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.activity.ComponentActivity;

import app.dialog2.ConfirmDialog;
import app.gallery.listener.ViewActionListener;

import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar;
import com.fenvaro.pinview.ForgotPinActivity;
import com.google.android.material.search.SearchView;

/**
 * Click listener shared by several views; {@code kind} selects the handler.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * 0 to 4 select specific actions. Any other value, including a negative one, falls to the
     * default branch.
     */
    public final int kind;

    public final Object owner;

    public ClickDispatcher(Object obj, int kind) {
        this.kind = kind;
        this.owner = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MoreAlbumFragment moreAlbumFragment = (MoreAlbumFragment) this.owner;
                int defaultValue = MoreAlbumFragment.DEFAULT_VALUE;
                // Kind 0: back navigation runs only when the returned activity is non-null.
                ComponentActivity activity = moreAlbumFragment.A0();
                if (activity != null) {
                    activity.onBackPressed();
                    break;
                }
                break;
            case 1:
                GalleryDetailBottomControlBar galleryDetailBottomControlBar = (GalleryDetailBottomControlBar) this.owner;
                int defaultFlag = GalleryDetailBottomControlBar.DEFAULT_FLAG;
                // Kind 1: collapses through the control bar's callback, or does nothing when no
                // callback is set.
                ViewActionListener mCallback = galleryDetailBottomControlBar.getMCallback();
                if (mCallback != null) {
                    mCallback.onCollapse();
                    break;
                }
                break;
            case 2:
                ConfirmDialog confirmDialog = (ConfirmDialog) this.owner;
                int initialValue = ConfirmDialog.INITIAL_VALUE;
                // Kind 2: the confirm action runs before the dialog is cancelled.
                confirmDialog.onConfirm();
                confirmDialog.cancel();
                break;
            case 3:
                ForgotPinActivity forgotPinActivity = (ForgotPinActivity) this.owner;
                int pinDefaultValue = ForgotPinActivity.DEFAULT_VALUE;
                // Kind 3: finishes the owning activity.
                forgotPinActivity.finish();
                break;
            case 4:
                SearchView searchView = (SearchView) this.owner;
                // Kind 4: the empty text is set before d() is called.
                searchView.j.setText("");
                searchView.d();
                break;
            default:
                androidx.appcompat.app.e_2 dialog = (androidx.appcompat.app.e_2) this.owner;
                // Every other kind dismisses the owner.
                dialog.dismiss();
                break;
        }
    }

}
