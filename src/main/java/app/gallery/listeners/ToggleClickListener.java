/*
 * Click handler with two behaviours, picked by the kind code. Kind 0 forwards the click to the
 * secondary action of a detail bottom bar's callback. Any other kind toggles the detail page of a
 * camera detail fragment between selected and deselected. The clicked view's own selected state
 * decides the direction and is flipped after the page has been told.
 */
package app.gallery.listeners;

import android.view.View;

import app.callback.DetailControlCallback;
import app.detail.DetailPage;
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar;
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraDetailFragment;
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar;

public final class ToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                DetailBottomControlBar bar = (GalleryDetailBottomControlBar) target;
                DetailControlCallback callback = bar.getMCallback();
                if (callback != null) {
                    callback.onSecondaryActionClick();
                }
                break;
            }
            default: {
                CameraDetailFragment fragment = (CameraDetailFragment) target;
                DetailPage page = fragment.getDetailPage();
                // With no detail page, the click changes nothing, not even the view's selected
                // state.
                if (page != null) {
                    boolean selected = view.isSelected();
                    boolean deselected;
                    // A selected view means the toggle is on, so this click turns it off and the
                    // fragment records true in toggleDeselected; an unselected view records false.
                    if (selected) {
                        page.onToggleDeselected();
                        deselected = true;
                    } else {
                        page.onToggleSelected();
                        deselected = false;
                    }
                    fragment.toggleDeselected = deselected;
                    view.setSelected(!selected);
                }
                break;
            }
        }
    }

    public ToggleClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
