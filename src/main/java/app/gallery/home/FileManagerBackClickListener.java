/*
 * Click listener that forwards each click to the held activity's onBackPressed, so the clicked
 * view acts like the back key; a null activity makes the Kotlin check throw first.
 */
package app.gallery.home;

import android.view.View;

import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FileManagerBackClickListener implements View.OnClickListener {
    public final LibFileManagerHomeActivity activity;

    public FileManagerBackClickListener(LibFileManagerHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int defaultIndex = LibFileManagerHomeActivity.defaultIndex;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.onBackPressed();
    }
}
