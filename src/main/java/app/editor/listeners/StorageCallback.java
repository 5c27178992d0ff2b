/*
 * Connects a StorageActivity to a PathAdapter path listener; the class adds no behaviour beyond
 * keeping that activity reference.
 */
package app.editor.listeners;

import com.fenvaro.lib.photos.editor.activity.StorageActivity;

import editor.adapter.PathAdapter;

public final class StorageCallback implements PathAdapter.PathListener {

    public final StorageActivity activity;

    public StorageCallback(StorageActivity activity) {
        this.activity = activity;
    }

}
