/*
 * Dispatches a click by an integer type fixed at construction, casting the stored target to the
 * class each branch needs. Type 0 asks the create-album holder's callback to create an album, and
 * type 1 presses back on the camera detail fragment's activity with no transition animation. Type
 * 2 presses back on the cutout detail fragment's activity, and other types run an ad listener
 * action, skipping a null target. A type paired with the wrong target fails with a
 * ClassCastException.
 */
package album2;

import android.app.Activity;
import android.view.View;

import androidx.activity.ComponentActivity;

import adcore.AdViewListener;

import reflect.j_2;

import com.fenvaro.photos.gallery.common.lib.ui.view.CameraSimpleDetailFragment;
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailFragment;

public final class TypedClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                CreateAlbumViewHolder holder = (CreateAlbumViewHolder) target;
                j_2.j(holder, "this$0");
                holder.callback.onAlbumCreate();
            } break;
            case 1: {
                CameraSimpleDetailFragment fragment = (CameraSimpleDetailFragment) target;
                CameraSimpleDetailFragment.Companion companion = CameraSimpleDetailFragment.Companion;
                j_2.j(fragment, "this$0");

                Activity activity = fragment.getActivity();
                if (activity != null) {
                    // Zero resource ids request no enter or exit animation; a fragment without an
                    // activity skips both this and the back press.
                    activity.overridePendingTransition(0, 0);
                }

                ComponentActivity requireActivity = fragment.getActivity();
                if (requireActivity != null) requireActivity.onBackPressed();
            } break;
            case 2: {
                CutoutDetailFragment fragment = (CutoutDetailFragment) target;
                CutoutDetailFragment.Companion companion = CutoutDetailFragment.Companion;
                j_2.j(fragment, "this$0");

                ComponentActivity activity = fragment.getActivity();
                if (activity != null) activity.onBackPressed();
            } break;
            default: {
                AdViewListener listener = (AdViewListener) target;
                if (listener != null) listener.onAction();
            }
        }
    }

    public TypedClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
