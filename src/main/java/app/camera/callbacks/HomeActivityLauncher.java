/*
 * Once a permission request completes, it starts the gallery home activity from the held main
 * activity, with a bundle that sets key-full-screen to false.
 */
package app.camera.callbacks;

import android.content.Intent;
import android.os.Bundle;

import com.fenvaro.camera.MainActivity;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;

import app.permission2.PermissionHelper;

public final class HomeActivityLauncher implements PermissionHelper.PermissionCallback {

    public final MainActivity activity;

    public HomeActivityLauncher(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        MainActivity mainActivity = activity;
        Intent intent = new Intent(mainActivity, LibCameraHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("key-full-screen", false);
        intent.putExtras(bundle);
        mainActivity.startActivity(intent);
    }
}
