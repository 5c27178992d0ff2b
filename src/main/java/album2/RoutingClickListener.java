/*
 * Routes a single click to one of several actions chosen by an integer type fixed at construction,
 * casting the stored target to the class that branch expects. Type 0 forwards the click and the
 * holder's position to the holder's callback, and type 1 makes the fragment's activity go back.
 * Type 2 toggles playback on the fragment's current camera page, and any other value runs an
 * ad-load callback. The creator must pair type and target correctly, since a mismatch fails with a
 * ClassCastException on the first click.
 */
package album2;

import android.view.View;

import androidx.activity.ComponentActivity;

import adcore.AdViewLoadCallback;

import reflect.j_2;

import app.detail.CameraControl;
import app.gallery.detail.BaseGalleryDetailFragment;

import com.fenvaro.photos.gallery.common.lib.ui.view.CameraSimpleDetailFragment;

public final class RoutingClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                AlbumCardViewHolder holder = (AlbumCardViewHolder) target;
                holder.callback.onItemTouch(view, holder.getPosition());
            } break;
            case 1: {
                BaseGalleryDetailFragment fragment = (BaseGalleryDetailFragment) target;
                int requestCode = BaseGalleryDetailFragment.NO_REQUEST;
                j_2.j(fragment, "this$0");
                ComponentActivity activity = fragment.getActivity();
                // A fragment with no activity attached makes this click do nothing.
                if (activity != null) {
                    activity.onBackPressed();
                }
            } break;
            case 2: {
                CameraSimpleDetailFragment fragment = (CameraSimpleDetailFragment) target;
                CameraSimpleDetailFragment.Companion companion = CameraSimpleDetailFragment.Companion;
                j_2.j(fragment, "this$0");

                CameraControl cameraControl = fragment.getCurrentPage();
                // With no current page, neither playback nor the view's selected state changes.
                if (cameraControl != null) {
                    // The view's selected state marks playback as running, so selected pauses and
                    // unselected plays. Example: for a selected view, pause() runs, isPaused
                    // becomes true and the view is deselected; the next click calls play() and
                    // selects it again.
                    boolean isPaused = view.isSelected();

                    if (isPaused) {
                        cameraControl.pause();
                        fragment.isPaused = true;
                    } else {
                        cameraControl.play();
                        fragment.isPaused = false;
                    }

                    view.setSelected(!isPaused);
                }
            } break;
            // Every other type lands here and treats target as an AdViewLoadCallback. A null target is
            // ignored.
            default: {
                AdViewLoadCallback action = (AdViewLoadCallback) target;
                if (action != null) action.onAction();
            }
        }
    }

    public RoutingClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
