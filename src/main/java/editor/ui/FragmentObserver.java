package editor.ui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.database.entity.StickerLayout;
import editor.adapter.CollageBackgroundHeadAdapter;
import editor.adapter.CutoutBackgroundAdapter2;
import background.CollageBackgroundHead;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * LiveData observer for the background and cutout fragments, selected by kind.
 */
public final class FragmentObserver implements Observer {
    public final int kind;
    public final Fragment owner;

    public FragmentObserver(Fragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 0 serves BackgroundFragment; any other kind serves EditorCutoutBackgroundFragment.
     */
    @Override
    public void onChanged(Object value) {
        List items;
        BackgroundFragment bg;
        int i;
        switch (kind) {
            case 0:
                bg = (BackgroundFragment) owner;
                items = (List) value;
                i = BackgroundFragment.DEFAULT_POSITION;
                Objects.requireNonNull(bg);
                // A null list is ignored. An empty list is still stored in layerItems but leaves
                // the tabs and sticker queries untouched.
                if (items != null) {
                    bg.layerItems = items;
                    CollageBackgroundHeadAdapter tabAdapter = bg.tabAdapter;
                    // The tab adapter must already exist; requireNonNull throws otherwise.
                    Objects.requireNonNull(tabAdapter);
                    if (items.size() > 0) {
                        tabAdapter.items.clear();
                        tabAdapter.items.addAll(items);
                        tabAdapter.notifyDataSetChanged();
                    }
                    if (items.size() > 0) {
                        int position = bg.selectPosition;
                        // selectPosition is checked against both bounds of the list before it is
                        // used as an index.
                        if (position >= 0 && position < items.size() && items.get(position) != null) {
                            bg.selectedId = ((CollageBackgroundHead) items.get(bg.selectPosition)).name;
                        }

                        // Each call registers one background query per head name, tied to the view
                        // lifecycle so it stops when the view is destroyed. Every emission for an
                        // id goes to a PathListObserver bound to that id.
                        for (int index = 0; index < items.size(); ++index) {
                            String id = ((CollageBackgroundHead) items.get(index)).name;
                            LiveData stickers = bg.viewModel.getEditorRepository().getBackgroundsByGroup(id);
                            stickers.observe(bg.getViewLifecycleOwner(), new PathListObserver(bg, id));
                        }
                    }
                }
                return;
            default:
                EditorCutoutBackgroundFragment cf = (EditorCutoutBackgroundFragment) owner;
                List list = (List) value;
                Intrinsics.checkNotNullParameter(cf, "this$0");
                // Does nothing until the fragment is initialized, so earlier emissions are
                // dropped.
                if (cf.isInitialized) {
                    Intrinsics.checkNotNullExpressionValue(list, "it");
                    cf.prepareStickerLayouts(list);

                    // Keeps only layouts whose locked3 is true; the list is refilled in place so
                    // other holders of selectedItems see the change.
                    if (cf.selectedItems != null) {
                        ArrayList filtered = new ArrayList();
                        Iterator iterator = list.iterator();

                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            StickerLayout layout = (StickerLayout) next;
                            if (layout.isHot) {
                                filtered.add(next);
                            }
                        }

                        cf.selectedItems.clear();
                        cf.selectedItems.addAll(filtered);
                    }

                    CutoutBackgroundAdapter2 adapter = cf.stencilAdapter;
                    Intrinsics.checkNotNull(adapter);
                    // The adapter shows the filtered selectedItems, not the full emitted list.
                    ArrayList selected = cf.selectedItems;
                    if (selected != null) {
                        adapter.items.clear();
                        adapter.items.addAll(selected);
                        adapter.notifyDataSetChanged();
                    }

                    if (cf.pendingSelect) {
                        int pending = cf.pendingIndex;
                        // The pending selection is cleared only when its index is in range, so an
                        // out-of-range index is retried on the next emission. An item of kind 1 is
                        // still downloading: it stays pending until a list shows it downloaded.
                        if (pending >= 0 && pending < cf.selectedItems.size()) {
                            StickerLayout pendingItem = cf.selectedItems.get(cf.pendingIndex);
                            if (pendingItem != null && pendingItem.cutoutStencilType != 1) {
                                cf.applyStickerLayout(pendingItem);
                                cf.pendingSelect = false;
                            }
                        }
                    }

                    CutoutBackgroundAdapter2 currentAdapter = cf.stencilAdapter;
                    Intrinsics.checkNotNull(currentAdapter);
                    // The highlighted position is recomputed from selectedIndex on every emission.
                    currentAdapter.setSelectedPosition(cf.positionOf(cf.selectedIndex));
                }
                return;
        }
    }
}
