/*
 * Routes values delivered to an Observer to one of several screens by type, casting receiver to
 * the matching class. For text layouts it does a full rebuild when nothing is held yet or
 * needFullRefresh is set. Otherwise it applies only an update for the current group, which refills
 * the adapter and applies the selected entry again. The album cases only forward or show the list,
 * updating the empty-state view and the toolbar title.
 */
package editor.ui;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import app.database.entity.TextLayout;
import app.gallery.ui2.AlbumChildFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.simple.ui.children.CutoutAlbumChildrenFragment;
import editor.adapter.CutoutBackgroundAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One observer class with four roles chosen by type. Type 0 refreshes the cutout fragment's text
 * layouts, 1 hands an album's loaded result to the album fragment's own observer, and 2 fills the
 * cutout album list. Any other value passes the delivered value to the wrapped function object.
 */
public final class MediaListObserver implements Observer {
    // Selects which of the observers below this instance acts as
    public final int type;
    /**
     * Cast according to type to EditorCutoutBackgroundFragment, AlbumChildFragment,
     * CutoutAlbumChildrenFragment or Function1; a mismatched pair throws ClassCastException.
     */
    public final Object receiver;

    public MediaListObserver(Object receiver, int type) {
        this.type = type;
        this.receiver = receiver;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0: {
                EditorCutoutBackgroundFragment fragment = (EditorCutoutBackgroundFragment) this.receiver;
                List list = (List) obj;
                // A null list skips the refresh, but needFullRefresh is still cleared after this
                // block.
                if (list != null) {
                    // The full path runs when no layouts are held or a refresh is forced;
                    // otherwise lists whose first entry comes from another group are ignored.
                    if (fragment.textLayouts.size() != 0 && !fragment.needFullRefresh) {
                        if (!list.isEmpty() && ((TextLayout) list.get(0)).groupName.equals(fragment.currentGroup)) {
                            fragment.prepareTextLayouts(list);
                            fragment.textLayouts.clear();
                            fragment.textLayouts.addAll(list);
                            // The group update refills the adapter here before the selected key is
                            // searched for.
                            CutoutBackgroundAdapter adapter = fragment.backgroundAdapter;
                            ArrayList layouts = fragment.textLayouts;
                            if (layouts != null) {
                                adapter.items.clear();
                                adapter.items.addAll(layouts);
                                adapter.notifyDataSetChanged();
                            }
                            ArrayList currentLayouts = fragment.textLayouts;
                            boolean found = false;
                            synchronized (fragment) {
                                Iterator iterator = currentLayouts.iterator();
                                while (iterator.hasNext()) {
                                    if (((TextLayout) iterator.next()).fileName.equals(fragment.selectedKey)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (found) {
                                fragment.pendingSelection = false;
                                // Takes the entry at selectedIndex in the new list; an entry with
                                // cutoutBackgroundType 1 is not applied, though pendingSelection
                                // has already been cleared.
                                TextLayout layout = fragment.textLayouts.get(fragment.selectedIndex);
                                if (layout.cutoutBackgroundType != 1) {
                                    fragment.applyTextLayout(layout);
                                }
                            }
                        }
                    } else {
                        fragment.prepareTextLayouts(list);
                        fragment.textLayouts.clear();
                        fragment.textLayouts.addAll(list);
                        CutoutBackgroundAdapter adapter = fragment.backgroundAdapter;
                        ArrayList layouts = fragment.textLayouts;
                        if (layouts != null) {
                            adapter.items.clear();
                            adapter.items.addAll(layouts);
                            adapter.notifyDataSetChanged();
                        }
                        // The full path only refreshes the adapter and sets its selected index to
                        // the position of lastSelected.
                        fragment.backgroundAdapter.setSelectedIndex(fragment.positionOf(fragment.lastSelected));
                    }
                }
                fragment.needFullRefresh = false;
                return;
            }
            case 1: {
                AlbumChildFragment fragment = (AlbumChildFragment) this.receiver;
                ((Observer) fragment.getMediaObserver()).onChanged(obj);
                return;
            }
            case 2: {
                CutoutAlbumChildrenFragment fragment = (CutoutAlbumChildrenFragment) this.receiver;
                List list = (List) obj;
                // The empty-state view is shown exactly when the list is empty, and the adapter
                // receives the list as delivered.
                fragment.setNoPhotosVisible(list.isEmpty());
                fragment.getAdapter().submitList(list);
                // The first item's bucket name becomes the title only when no album title was given.
                if (fragment.getAlbumTitle() == null && !list.isEmpty()) {
                    MediaItem item = (MediaItem) list.get(0);
                    Toolbar toolbar = fragment.getToolbar();
                    toolbar.setTitle(item.getBucketName());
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
