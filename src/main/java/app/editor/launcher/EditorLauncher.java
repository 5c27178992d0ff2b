/*
 * Holds the arguments for opening the photo editor and, when launch runs, copies them into the
 * editor library's launcher builder and starts it; onCancel does nothing.
 */
package app.editor.launcher;

import android.app.Activity;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;

import promotion.PromotionConfig;

import java.util.ArrayList;
import java.util.List;

public final class EditorLauncher implements PromotionConfig {
    public final Activity activity;
    public final List items;

    public final String subtitle;
    public final String title;
    public final int mode;
    public EditorLauncher(Activity activity, List items, int mode, String title, String subtitle) {
        this.activity = activity;
        this.items = items;
        this.mode = mode;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void launch() {
        PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
        // The items are copied into a new ArrayList, so later changes to the caller's list are not
        // seen by the builder.
        builder.imageUris = new ArrayList<>(items);
        builder.requestCode = mode;
        builder.editorType = title;
        // The title and subtitle fill the builder's editor type and editor style fields, alongside
        // fixed flag values.
        builder.isNewMultiple = true;
        builder.editorStyle = subtitle;
        builder.showStyle = false;
        builder.containEraser = true;
        builder.immersiveStatusBar = true;
        builder.build().start();
    }
}
