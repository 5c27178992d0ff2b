/*
 * Routes one click to one of three behaviours, picked by the kind code passed at construction, and
 * casts the stored target to the type that behaviour needs. Kind 0 forwards the click to the
 * callback of a detail bottom bar. Kind 1 closes a camera detail screen through its activity's
 * back handling, with no transition animation. Any other kind switches the transformation method
 * of a text field held by the target.
 */
package app.gallery.listeners;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import app.callback.DetailControlCallback;
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar;
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraDetailFragment;
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar;
import com.google.android.material.textfield.s_2;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Kinds other than 0 and 1 all take the default branch.
     */
    public final int kind;
    /**
     * Must be of the type the chosen kind casts to, or onClick throws ClassCastException.
     */
    public final Object target;
    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                DetailBottomControlBar bar = (GalleryDetailBottomControlBar) this.target;
                DetailControlCallback callback = bar.getMCallback();
                // With no callback set, the click does nothing.
                if (callback != null) {
                    callback.onActionClick();
                }
                break;
            }
            case 1: {
                Fragment fragment = (CameraDetailFragment) this.target;
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    // Zero for both animation resources suppresses the transition for the finish
                    // that follows, so the screen closes without animation.
                    activity.overridePendingTransition(0, 0);
                }
                ComponentActivity componentActivity = fragment.getActivity();
                if (componentActivity != null) {
                    componentActivity.onBackPressed();
                }
                break;
            }
            default: {
                // Toggles between hidden and plain password text, keeping the cursor position.
                s_2 delegate = (s_2) this.target;
                TextView editText = delegate.f;
                if (editText != null) {
                    // getSelectionEnd returns -1 when there is no selection, and the later check
                    // then skips the restore.
                    int selectionEnd = editText.getSelectionEnd();
                    TextView currentEditText = delegate.f;
                    if (currentEditText != null
                            && currentEditText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        delegate.f.setTransformationMethod(null);
                    } else {
                        delegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        delegate.f.setSelection(selectionEnd);
                    }
                    delegate.q();
                }
                break;
            }
        }
    }

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
