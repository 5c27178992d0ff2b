package app.gallery.home;

import android.view.View;

import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity;

import reflect.j_2;

/**
 * Back button listener. It routes through the activity's onBackPressed so any back handling the
 * activity defines still applies.
 */
public final class FileManagerBackClickListener implements View.OnClickListener {
    public final LibFileManagerHomeActivity activity;

    public FileManagerBackClickListener(LibFileManagerHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LibFileManagerHomeActivity activity = this.activity;
        int defaultIndex = LibFileManagerHomeActivity.defaultIndex;
        j_2.j(activity, "this$0");
        activity.onBackPressed();
    }
}
