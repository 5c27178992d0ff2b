/*
 * Turns each non-empty background list loaded for one head name into a Selection labelled with
 * that name and adds it to the fragment's pageItems. It also shows the list in the background
 * adapter when the name equals the selected head id.
 */
package editor.ui;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.brush.Selection;

import java.util.List;

/**
 * Collects the backgrounds loaded for one head name and shows them when that head is the selected one.
 */
public final class PathListObserver implements Observer {
    public final BackgroundFragment owner;
    public final String path;

    public PathListObserver(BackgroundFragment fragment, String path) {
        this.owner = fragment;
        this.path = path;
    }

    @Override
    public void onChanged(Object value) {
        List list = (List) value;
        if (list != null && list.size() > 0) {
            Selection data = new Selection();
            int refIndex = owner.selectPosition;
            data.items = list;
            if (!TextUtils.isEmpty(data.label = path) && path.equals(owner.selectedId)) {
                data.index = owner.pageSelectPosition;
                owner.backgroundAdapter.setItems(list, data.index);
            } else {
                data.index = -1;
            }

            // Appended on every non-empty emission, so repeated emissions for one name add
            // repeated entries.
            owner.pageItems.add(data);
        }
    }
}
