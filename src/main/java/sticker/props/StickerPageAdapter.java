/*
 * Extends PageAdapter with calls that reach page fragments already created, found by the tag "f"
 * plus the page index. Each call silently does nothing when there is no FragmentManager or no
 * matching StickerPropsFragment. updateItems replaces the first group's default list and toggles
 * its download hint. Both updateItems and scrollToItem then scroll to the cell of a given group id
 * and click it. removeItems rebinds the cells of the listed ids. Cell positions are the list index
 * plus one in the first group, because of its leading delete cell.
 */
package sticker.props;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class StickerPageAdapter<F extends BaseStickerPageFragment> extends PageAdapter<F> {
    public FragmentManager fragmentManager;

    public StickerPageAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, PageAdapter.PageSource<F> pageSource) {
        super(fragmentManager, lifecycle, pageSource);
        this.fragmentManager = fragmentManager;
    }

    public final void refreshAllPages() {
        if (this.fragmentManager == null) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            // FragmentStateAdapter tags each page "f" plus its item id, which by default equals
            // the position; pages not yet created are skipped.
            Fragment fragment = this.fragmentManager.findFragmentByTag("f" + i);
            if (fragment instanceof BaseStickerPageFragment) {
                ((BaseStickerPageFragment) fragment).onPageVisible();
            }
        }
    }

    public final void updateItems(int pageIndex, int groupId, List<StickerItem> list, boolean refresh) {
        FragmentManager fragmentManager = this.fragmentManager;
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag("f" + pageIndex);
        if (!(fragment instanceof StickerPropsFragment)) {
            return;
        }
        // The new list holds the same items as the caller's list, so later changes to that list do
        // not reach the page.
        ArrayList arrayList = new ArrayList<>();
        arrayList.clear();
        arrayList.addAll(list);
        StickerPropsFragment stickerPropsFragment = (StickerPropsFragment) fragment;
        // defaultItems is refilled in place. For the first group, getItems copies it into the
        // cached list whenever the two sizes differ.
        ArrayList defaultItems = stickerPropsFragment.defaultItems;
        if (defaultItems != null) {
            defaultItems.clear();
            stickerPropsFragment.defaultItems.addAll(arrayList);
        }
        // The download hint applies to the first group only. It is visible when the list is
        // empty and gone otherwise, and it is set only on change.
        boolean empty = arrayList.size() <= 0;
        int visibility = View.VISIBLE;
        View downloadText = stickerPropsFragment.downloadText;
        if (downloadText != null && pageIndex == StickerPropsFragment.FIRST_GROUP) {
            if (!empty) {
                visibility = View.GONE;
            }
            if (downloadText.getVisibility() != visibility) {
                stickerPropsFragment.downloadText.setVisibility(visibility);
            }
        }
        // -1 means the group id is not in this page's list.
        int indexOfGroup = stickerPropsFragment.indexOfGroup(groupId, pageIndex);
        // Worked example: a group id found at list index 9 on page 0 becomes cell 10. Since 10 - 5
        // = 5 > 0, scrollToPage(5) scrolls to cell 10, and onItemClick(10, 0) then selects the
        // sticker or starts its download. A cell at 5 or below is clicked without scrolling.
        if (indexOfGroup != -1) {
            if (pageIndex == StickerPropsFragment.FIRST_GROUP) {
                indexOfGroup++;
            }
            // scrollToPage adds 5 back to the position
            if (indexOfGroup - 5 > 0) {
                stickerPropsFragment.scrollToPage(indexOfGroup - 5);
            }
            stickerPropsFragment.onItemClick(indexOfGroup, pageIndex);
        }
        // The first group is always redrawn because its list may have just been replaced; other
        // pages redraw only on request.
        if (refresh || pageIndex == StickerPropsFragment.FIRST_GROUP) {
            stickerPropsFragment.refreshAdapter();
        }
    }

    /**
     * Same lookup, scroll and click as in updateItems, without touching lists or the hint; the
     * grid is redrawn only when refresh is set.
     */
    public final void scrollToItem(int pageIndex, int groupId, boolean refresh) {
        FragmentManager fragmentManager = this.fragmentManager;
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag("f" + pageIndex);
        if (!(fragment instanceof StickerPropsFragment)) {
            return;
        }
        StickerPropsFragment stickerPropsFragment = (StickerPropsFragment) fragment;
        int indexOfGroup = stickerPropsFragment.indexOfGroup(groupId, pageIndex);
        if (indexOfGroup != -1) {
            if (pageIndex == StickerPropsFragment.FIRST_GROUP) {
                indexOfGroup++;
            }
            // scrollToPage adds 5 back to the position
            int scrollTarget = indexOfGroup - 5;
            if (scrollTarget > 0) {
                stickerPropsFragment.scrollToPage(scrollTarget);
            }
            stickerPropsFragment.onItemClick(indexOfGroup, pageIndex);
        }
        if (refresh) {
            stickerPropsFragment.refreshAdapter();
        }
    }

    /**
     * Rebinds the cell of each listed group id found on the page so it shows the current local and
     * download state; ids not found are skipped.
     */
    public final void removeItems(int pageIndex, List<Long> list) {
        FragmentManager fragmentManager = this.fragmentManager;
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag("f" + pageIndex);
        if (!(fragment instanceof StickerPropsFragment)) {
            return;
        }
        StickerPropsFragment stickerPropsFragment = (StickerPropsFragment) fragment;
        for (int i2 = 0; i2 < list.size(); i2++) {
            int indexOfGroup = stickerPropsFragment.indexOfGroup(list.get(i2).longValue(), pageIndex);
            if (indexOfGroup != -1) {
                if (pageIndex == StickerPropsFragment.FIRST_GROUP) {
                    indexOfGroup++;
                }
                // Throws if no item exists at that cell; only then is the cell rebound.
                Objects.requireNonNull(stickerPropsFragment.itemProvider.getItem(indexOfGroup, pageIndex));
                stickerPropsFragment.refreshItem(indexOfGroup);
            }
        }
    }
}
