package editor.ui;

import androidx.lifecycle.Observer;

import app.shape2.LayoutPageCollection;

/**
 * Stores the loaded layout collection and starts loading unless a load is already running.
 */
public final class ResultObserver implements Observer {
    public final EditorCallback owner;

    public ResultObserver(EditorCallback callback) {
        owner = callback;
    }

    @Override
    public void onChanged(Object value) {
        // A null collection is ignored.
        LayoutPageCollection layout = (LayoutPageCollection) value;
        if (layout != null) {
            owner.layoutCollection = layout;
            // While a load is running, the collection is only stored and no second task is
            // started.
            if (!owner.loading) {
                owner.new LoadTask().execute(new String[0]);
            }
        }
    }
}
