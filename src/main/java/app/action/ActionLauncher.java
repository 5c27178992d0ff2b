package app.action;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.service.ServiceHandle;

/**
 * The host's media picker. Its result (RESULT_OK with the picked uris under "key-select-uris") goes
 * to the fragment when one is given, otherwise to the activity, under requestCode.
 */
public interface ActionLauncher extends ServiceHandle {
    void launch(Activity activity, Fragment fragment, int requestCode);
}
