/*
 * Reacts to LiveData emissions for two fragment types chosen by kind. Kind 1 takes a layout
 * collection for the editor main fragment and points a sticker query at it. Every other kind takes
 * a search result for the search album fragment and refills its media list. The splicingResult and
 * splicingObserver fields carry state between emissions so that only the latest sticker query
 * stays observed. Null emissions are ignored in both branches.
 */
package editor.ui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.database.dao.StickerViewModel;
import app.gallery.model.SearchResultItem;
import app.search.SearchAlbumFragment;
import app.shape2.LayoutPageCollection;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * LiveData observer for collage, layout and search album fragments, selected by kind.
 */
public final class CollageObserver implements Observer {
    public final int kind;
    public final Fragment owner;
    /**
     * Holds the sticker LiveData from the last kind 1 emission, with splicingObserver as its
     * observer; both stay null until the first non-null collection arrives.
     */
    private LiveData splicingResult;
    private Observer splicingObserver;

    public CollageObserver(Fragment fragment, int code) {
        this.kind = code;
        this.owner = fragment;
    }

    /**
     * Kind 1 serves EditorMainFragment, and any other kind SearchAlbumFragment.
     */
    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 1:
                EditorMainFragment fragment = (EditorMainFragment) owner;
                LayoutPageCollection collection = (LayoutPageCollection) value;
                int iValue = EditorMainFragment.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (collection != null) {
                    fragment.splicingCollection = collection;
                    // The key is the prefix plus the fragment's splicingIndex, so index 2 gives
                    // "splicingCollage2"; the same key is passed to getSplicingStickers below.
                    fragment.splicingKey = new StringBuilder("splicingCollage")
                            .append(fragment.splicingIndex)
                            .toString();
                    // The view model is kept in the fragment's ViewModelStore, and the observer
                    // from the previous emission is removed before a new one is added.
                    StickerViewModel viewModel = new ViewModelProvider(fragment, ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.requireActivity().getApplication())).get(StickerViewModel.class);
                    if (splicingResult != null) {
                        splicingResult.removeObserver(splicingObserver);
                    }
                    LiveData result = viewModel.getSplicingStickers(fragment.splicingKey);
                    LifecycleOwner lifecycleOwner = fragment.getViewLifecycleOwner();
                    SplicingLoadCallback cb = new SplicingLoadCallback(fragment);
                    splicingObserver = new LambdaObserver(cb, 0);
                    // The pair is stored before observing so the next emission can detach it.
                    // Observing through the view lifecycle owner ends delivery when the fragment's
                    // view is destroyed.
                    splicingResult = result;
                    result.observe(lifecycleOwner, splicingObserver);
                }
                return;
            default:
                SearchAlbumFragment search = (SearchAlbumFragment) owner;
                SearchResultItem item = (SearchResultItem) value;
                int mCount = SearchAlbumFragment.defaultMode;
                Intrinsics.checkNotNullParameter(search, "this$0");
                if (item != null) {
                    // loadMedia runs only on the first result, while no item is selected yet;
                    // later results just replace the shown list.
                    if (search.getSelectedItem() == null) {
                        search.loadMedia();
                    }

                    search.setSelectedItem(item);
                    // The media list is copied into a new ArrayList, and that copy is what the
                    // fragment stores, tests for emptiness and submits to the adapter.
                    ArrayList items = new ArrayList();
                    items.addAll(item.getMediaList());
                    search.setMediaItems(items);
                    search.setNoPhotosVisible(items.isEmpty());
                    search.adapter.submitList(items);
                    String title = item.getTitle();
                    // A null title leaves the previous title text in place.
                    if (title != null) {
                        search.titleView.setText(title);
                    }

                    search.updateSubtitle(item.getImageCount(), item.getVideoCount());
                }
                return;
        }
    }
}
