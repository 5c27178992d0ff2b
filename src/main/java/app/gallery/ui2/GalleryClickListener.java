/*
 * A single View.OnClickListener class shared by four kinds of owner, where the int type picks both
 * the cast applied to owner and the action taken. Type 0 sends back-press to an album fragment's
 * activity. Type 1 sends back-press to the home activity, and type 2 finishes a cutout fragment's
 * activity. Any other type forwards bottom-bar button clicks to the control bar's callback.
 */
package app.gallery.ui2;

import android.app.Activity;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.simple.R;
import com.fenvaro.photos.gallery.simple.ui.children.CutoutAlbumChildrenFragment;
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar;

import app.gallery.listener.ViewActionListener;

public final class GalleryClickListener implements View.OnClickListener {
    /**
     * The owner must be of the class that type selects, or onClick throws ClassCastException.
     */
    public final Object owner;

    // Selects which kind of owner this listener serves.
    public final int type;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                AlbumChildFragment fragment = (AlbumChildFragment) owner;
                // getActivity returns null once the fragment is detached, so the click then does
                // nothing.
                ComponentActivity activity = fragment.getActivity();
                if(activity != null) {
                    activity.onBackPressed();
                }
                break;
            }
            case 1: {
                LibCameraHomeActivity homeActivity = (LibCameraHomeActivity) owner;
                homeActivity.onBackPressed();
                break;
            }
            case 2: {
                CutoutAlbumChildrenFragment fragment = (CutoutAlbumChildrenFragment) owner;
                Activity activity = fragment.getActivity();
                if(activity != null) {
                    // Type 2 finishes the activity outright instead of going through back-press
                    // handling.
                    activity.finish();
                }
                break;
            }
            // Every type other than 0, 1 and 2 lands here. Four button ids each map to one
            // callback method. A null view, an unlisted id or a missing callback does nothing.
            default: {
                DetailBottomControlBar controlBar = (DetailBottomControlBar) owner;
                // The id is boxed so that a null view yields null and matches none of the
                // branches.
                Integer integer = view != null ? Integer.valueOf(view.getId()) : null;
                if(integer != null && integer.intValue() == R.id.bottom_control_share) {
                    ViewActionListener callback = controlBar.getMCallback();
                    if(callback != null) {
                        callback.onExpand();
                    }
                }
                else if(integer != null && integer.intValue() == R.id.bottom_control_edit) {
                    ViewActionListener callback = controlBar.getMCallback();
                    if(callback != null) {
                        callback.onShow();
                    }
                }
                else if(integer != null && integer.intValue() == R.id.bottom_control_delete) {
                    ViewActionListener callback = controlBar.getMCallback();
                    if(callback != null) {
                        callback.onBind();
                    }
                }
                else if(integer != null && integer.intValue() == R.id.bottom_control_more) {
                    ViewActionListener callback = controlBar.getMCallback();
                    if(callback != null) {
                        // Only the more button passes the clicked view on to the callback.
                        callback.onViewClick(view);
                    }
                }
                break;
            }
        }
    }

    public GalleryClickListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }
}
