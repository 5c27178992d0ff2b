/*
 * Observer whose behavior depends on type: type 0 refreshes a cutout background fragment's sticker
 * layouts, and any other type passes the value to a Kotlin Function1 receiver. For type 0, a first
 * or forced load rebuilds the list and the adapter. A later update for the current group replaces
 * the list and applies the selected entry again, and both paths clear needFullRefresh.
 */
package editor.ui;

import androidx.lifecycle.Observer;

import app.database.entity.StickerLayout;
import editor.adapter.CutoutBackgroundAdapter2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EditorListObserver implements Observer {
    // Selects which of the observers below this instance acts as
    public final int type;
    /**
     * Cast according to type: an EditorCutoutBackgroundFragment for 0 and a Function1 otherwise; a
     * mismatched pair throws ClassCastException.
     */
    public final Object receiver;

    public EditorListObserver(Object receiver, int type) {
        this.type = type;
        this.receiver = receiver;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0: {
                EditorCutoutBackgroundFragment fragment = (EditorCutoutBackgroundFragment) this.receiver;
                List list = (List) obj;
                // Null lists, and updates that arrive while ignoreStickerUpdates is set, are
                // dropped without touching needFullRefresh.
                if (list != null && !fragment.ignoreStickerUpdates) {
                    // An empty held list or a set needFullRefresh takes the full path; otherwise
                    // only a non-empty list whose first entry belongs to currentGroup is used, and
                    // lists of other groups are ignored.
                    if (fragment.stickerLayouts.size() != 0 && !fragment.needFullRefresh) {
                        if (!list.isEmpty() && ((StickerLayout) list.get(0)).groupName.equals(fragment.currentGroup)) {
                            fragment.prepareStickerLayouts(list);
                            fragment.stickerLayouts.clear();
                            fragment.stickerLayouts.addAll(list);
                            ArrayList layouts = fragment.stickerLayouts;
                            boolean found = false;
                            StickerLayout match = null;
                            // Searches the new list for the entry whose fileName equals
                            // selectedKey while holding the fragment's lock; match is that entry
                            // whenever found is true.
                            synchronized (fragment) {
                                Iterator iterator = layouts.iterator();
                                while (iterator.hasNext()) {
                                    match = (StickerLayout) iterator.next();
                                    if (match.fileName.equals(fragment.selectedKey)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            // The selected item is applied only when its key still exists in the
                            // new list, wherever it now stands. A negative index leaves
                            // pendingSelection unchanged.
                            if (found) {
                                int selectedIndex = fragment.selectedIndex;
                                if (selectedIndex >= 0) {
                                    StickerLayout layout = match;
                                    // An entry with cutoutStencilType 1 is not applied, but
                                    // pendingSelection is still cleared.
                                    if (layout != null && layout.cutoutStencilType != 1) {
                                        fragment.applyStickerLayout(layout);
                                    }
                                    fragment.pendingSelection = false;
                                }
                            }
                        }
                    } else {
                        // The full path refills the adapter and selects the position of
                        // lastSelected; it applies no layout and leaves pendingSelection as it is.
                        fragment.prepareStickerLayouts(list);
                        fragment.stickerLayouts.clear();
                        fragment.stickerLayouts.addAll(list);
                        CutoutBackgroundAdapter2 adapter = fragment.stencilAdapter;
                        ArrayList layouts = fragment.stickerLayouts;
                        if (layouts != null) {
                            adapter.items.clear();
                            adapter.items.addAll(layouts);
                            adapter.notifyDataSetChanged();
                        }
                        fragment.stencilAdapter.setSelectedPosition(fragment.positionOf(fragment.lastSelected));
                    }
                    fragment.needFullRefresh = false;
                }
                return;
            }
            default: {
                kotlin.jvm.functions.Function1 function = (kotlin.jvm.functions.Function1) this.receiver;
                function.invoke(obj);
                return;
            }
        }
    }
}
