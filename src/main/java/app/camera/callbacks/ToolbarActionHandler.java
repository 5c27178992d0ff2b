/*
 * Handles toolbar search, consent failure, image loading and permission completion through one
 * untyped target plus an integer kind. Only the menu click reads kind: 1 treats the target as the
 * album activity, any other value as the home activity, and both add a search fragment. Consent
 * failures are logged and then reported as finished. Image loads fill an image view, and
 * permission completion launches the picker with request code 117.
 */
package app.camera.callbacks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.fenvaro.camera.MainActivity;
import com.fenvaro.photos.gallery.album.LibCameraAlbumActivity;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.lib.gallery.R;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import common.ImageLoader;

import consent.ConsentCallback;

import app.permission2.PermissionHelper;

import picker.PickerLauncher;

import app.search.SearchFragment;

import app.ui.gallery.WindowUtilsKt;

public final class ToolbarActionHandler implements PermissionHelper.PermissionCallback, Toolbar.OnMenuItemClickListener, ConsentInformation.OnConsentInfoUpdateFailureListener, ImageLoader.Callback {
    /**
     * Used only by menu clicks: 1 means the album activity, and any other value means the home
     * activity.
     */
    public final int kind;
    public final Object target;

    public ToolbarActionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        // A null target skips the callback, but the failure is logged either way.
        ConsentCallback consentCallback = (ConsentCallback) this.target;
        StringBuilder b = new StringBuilder("requestConsentInfoUpdate error: code: ");
        b.append(error.getErrorCode());
        b.append(" msg: ");
        b.append((Object) error.getMessage());
        Log.d("UMP", b.toString());
        if (consentCallback != null) {
            // The caller is told the flow finished even though the update failed, so it carries on
            // along its normal path.
            consentCallback.onFinished();
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.kind) {
            case 1:
                LibCameraAlbumActivity albumActivity = (LibCameraAlbumActivity) this.target;
                // Any item other than search is left unhandled, and the method returns false.
                if (menuItem.getItemId() != R.id.action_search) {
                    return false;
                }
                SearchFragment.Factory albumFactory = SearchFragment.Factory;
                Intent albumIntent = albumActivity.getIntent();
                // The search fragment gets the activity's launch extras, or null when there is no
                // intent. It is added to child_fragment_container with the class simple name as
                // its tag.
                WindowUtilsKt.addFragmentWithDefaults(albumActivity, albumFactory.newInstance(albumIntent != null ? albumIntent.getExtras() : null), R.id.child_fragment_container, SearchFragment.class.getSimpleName());
                return true;
            default:
                LibCameraHomeActivity homeActivity = (LibCameraHomeActivity) this.target;
                if (menuItem.getItemId() != R.id.action_search) {
                    return false;
                }
                SearchFragment.Factory homeFactory = SearchFragment.Factory;
                Intent homeIntent = homeActivity.getIntent();
                WindowUtilsKt.addFragmentWithDefaults(homeActivity, homeFactory.newInstance(homeIntent != null ? homeIntent.getExtras() : null), R.id.child_fragment_container, SearchFragment.class.getSimpleName());
                return true;
        }
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap) {
        AppCompatImageView imageView = (AppCompatImageView) this.target;
        // A null bitmap leaves the current image in place.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onComplete() {
        MainActivity mainActivity = (MainActivity) this.target;
        // Launches with request code 117 and passes no extras bundle.
        PickerLauncher.Companion.launch(mainActivity, 117, 2, 9, null, true, 7680);
    }
}
