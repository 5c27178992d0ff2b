/*
 * Reacts to each AsyncListDiffer update of file items by calling saveDetailItems(null) on the
 * fragment, only while its detail view is open. Both lists passed in are ignored.
 */
package app.gallery.media;

import java.util.List;

public final class ListChangeListener implements androidx.recyclerview.widget.AsyncListDiffer.ListListener<app.gallery.model.FileItem> {
    /**
     * BaseMediaFragment List变化监听
     */

    public final BaseMediaFragment fragment;

    public ListChangeListener(BaseMediaFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onCurrentListChanged(List<app.gallery.model.FileItem> previousList, List<app.gallery.model.FileItem> currentList) {
        if (fragment.isDetailOpened()) {
            fragment.saveDetailItems(null);
        }
    }
}
