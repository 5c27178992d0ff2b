/*
 * Concrete sticker page. It holds a lazily fetched item list, an online downloader whose delegate
 * handles finished and failed downloads, and the selection flow. onCreate reads the page index,
 * loads the first smart-sticker category into defaultItems and creates the downloader; onDestroy
 * detaches and drops the downloader. A click on a downloaded sticker tells the listener and
 * records pendingPosition; otherwise the click starts a download, and the delegate completes the
 * selection when it finishes. indexOfGroup returns list indices, so callers add one in group 0 for
 * the delete cell.
 */
package sticker.props;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tucamera.R;

import util.TextMeasure;

import sticker.ItemGroup;
import sticker.StickerCategory;
import sticker.StickerItem;
import sticker.StickerSources;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.lasque.tusdkpulse.core.secret.TuSDKOnlineStickerDownloader;
import org.lasque.tusdkpulse.core.type.DownloadTaskStatus;
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerGroup;

import model.ListItem;

public class StickerPropsFragment extends BaseStickerPageFragment {
    public static final int FIRST_GROUP = 0;
    /**
     * Fetched from the host activity on the first getItems call and reused afterwards, whatever
     * group is asked for.
     */
    public List<StickerItem> cachedItems;
    public TuSDKOnlineStickerDownloader downloader;
    public ArrayList defaultItems = new ArrayList();
    /**
     * Cell to rebind on the next onPageVisible; -1 means none.
     */
    public int pendingPosition = -1;
    /**
     * Cell that shows the remove marker when its sticker is downloaded; -1 means no cell.
     */
    public int selectedPosition = -1;
    public ItemProvider itemProvider = new ItemProvider();
    /**
     * Only the StatusDowned and StatusDownFailed states are handled; progress reports in other
     * states are ignored. The group id is mapped to a cell (plus one in the first group). On
     * success the listener gets the item and the cell becomes pendingPosition. On failure the
     * group is handed to removeStickerGroup. The cell is then rebound, and after a success the
     * first group is fully redrawn.
     */
    public final TuSDKOnlineStickerDownloader.LorviNiaOnlineStickerDownloaderDelegate downloadDelegate = new TuSDKOnlineStickerDownloader.LorviNiaOnlineStickerDownloaderDelegate() {
        @Override
        public final void onDownloadProgressChanged(long groupId, float progress, DownloadTaskStatus downloadTaskStatus) {
            Objects.toString(downloadTaskStatus);
            DownloadTaskStatus downloadTaskStatus2 = DownloadTaskStatus.StatusDowned;
            if (downloadTaskStatus == downloadTaskStatus2 || downloadTaskStatus == DownloadTaskStatus.StatusDownFailed) {
                StickerPropsFragment stickerPropsFragment = StickerPropsFragment.this;
                int indexOfGroup = stickerPropsFragment.indexOfGroup(groupId, stickerPropsFragment.groupIndex);
                // The increment is applied only to a found index, so a missing group stays -1.
                if (indexOfGroup != -1 && stickerPropsFragment.groupIndex == StickerPropsFragment.FIRST_GROUP) {
                    indexOfGroup++;
                }
                if (indexOfGroup != -1) {
                    if (downloadTaskStatus == downloadTaskStatus2) {
                        StickerPropsFragment stickerPropsFragment2 = StickerPropsFragment.this;
                        ItemListener itemListener = stickerPropsFragment2.listener;
                        if (itemListener != null) {
                            itemListener.onItemSelected(stickerPropsFragment2.itemProvider.getItem(indexOfGroup, stickerPropsFragment2.groupIndex), StickerPropsFragment.this.groupIndex);
                        }
                        StickerPropsFragment.this.pendingPosition = indexOfGroup;
                    }
                    Objects.requireNonNull(StickerPropsFragment.this);
                }
                if (downloadTaskStatus == DownloadTaskStatus.StatusDownFailed) {
                    // This runs before the rebind below, so the cell is redrawn with the
                    // downloader's state after the removal.
                    StickerPropsFragment.this.downloader.removeStickerGroup(groupId);
                }
                if (indexOfGroup != -1) {
                    StickerPropsFragment.this.refreshItem(indexOfGroup);
                }
                if (downloadTaskStatus == downloadTaskStatus2) {
                    BaseStickerPageFragment baseStickerPageFragment = StickerPropsFragment.this;
                    if (baseStickerPageFragment.groupIndex == StickerPropsFragment.FIRST_GROUP) {
                        baseStickerPageFragment.refreshAdapter();
                    }
                }
            }
        }
    };

    /**
     * Looks up each of the cell's views once, when the holder is created.
     */
    public static final class CellHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundImage;
        public ImageView deleteButton;
        public ImageView itemImage;
        public ProgressBar progressBar;
        public ImageView removeImage;
        public ImageView stateImage;

        public CellHolder(View view) {
            super(view);
            this.deleteButton = (ImageView) view.findViewById(R.id.lsq_item_delete_image);
            this.itemImage = (ImageView) view.findViewById(R.id.lsq_item_image);
            this.stateImage = (ImageView) view.findViewById(R.id.lsq_item_state_image);
            this.progressBar = (ProgressBar) view.findViewById(R.id.lsq_progress_image);
            this.removeImage = (ImageView) view.findViewById(R.id.lsq_item_remove);
            this.backgroundImage = (ImageView) view.findViewById(R.id.lsq_item_background);
        }
    }

    /**
     * Host activity contract: it supplies a group's item list and also acts as the selection
     * listener.
     */
    public interface GroupSource<ItemData extends ListItem> extends ItemListener<ItemData> {
        List<ItemData> getGroupItems(int group);
    }

    /**
     * Maps a grid cell to its sticker, or returns null when there is no list. For example, group 0
     * and cell 3 give list index 2. Cell 0 of group 0 is the delete cell and is not a valid
     * argument.
     */
    public final class ItemProvider implements ItemSource<StickerItem> {
        public final StickerItem getItem(int position, int group) {
            if (StickerPropsFragment.this.getItems(group) == null) {
                return null;
            }
            // the first group's cells are shifted by the leading delete cell
            if (group == StickerPropsFragment.FIRST_GROUP) {
                position--;
            }
            return StickerPropsFragment.this.getItems(group).get(position);
        }
    }

    /**
     * pendingPosition is reset before the rebind, so each pending cell is refreshed at most once.
     */
    @Override
    public final void onPageVisible() {
        int position = this.pendingPosition;
        this.pendingPosition = -1;
        if (position >= 0) {
            refreshItem(position);
        }
    }

    /**
     * The lookup stays null while the host is not a GroupSource and is retried on every call. For
     * the first group, a non-empty defaultItems replaces the cached contents whenever the sizes
     * differ; for example, 4 cached and 6 defaults leave the 6 defaults.
     */
    public final List<StickerItem> getItems(int group) {
        if (this.cachedItems == null) {
            FragmentActivity activity = requireActivity();
            if (activity instanceof GroupSource) {
                this.cachedItems = ((GroupSource) activity).getGroupItems(group);
            }
        }
        List<StickerItem> list = this.cachedItems;
        if (list != null && group == FIRST_GROUP && this.defaultItems.size() > 0 && this.cachedItems.size() != this.defaultItems.size()) {
            this.cachedItems.clear();
            this.cachedItems.addAll(this.defaultItems);
        }
        return this.cachedItems;
    }

    /**
     * Needs the downloader, which exists only between onCreate and onDestroy. The cell is rebound
     * in both branches, so it shows either the selection or the new download spinner.
     */
    public final void onItemClick(int position, int group) {
        StickerGroup stickerGroup = this.itemProvider.getItem(position, group).stickerGroup;
        if (this.downloader.isDownloaded(stickerGroup.groupId)) {
            ItemListener itemListener = this.listener;
            if (itemListener != null) {
                itemListener.onItemSelected(this.itemProvider.getItem(position, group), group);
            }
            this.pendingPosition = position;
        } else {
            this.downloader.downloadStickerGroup(stickerGroup);
        }
        refreshItem(position);
    }

    /**
     * Linear search that returns the first matching list index, not the grid position; it returns
     * -1 for a missing id or an empty or absent list.
     */
    public final int indexOfGroup(long groupId, int group) {
        List<StickerItem> items = getItems(group);
        if (items != null && items.size() > 0) {
            for (int i2 = 0; i2 < items.size(); i2++) {
                if (items.get(i2).stickerGroup.groupId == groupId) {
                    return i2;
                }
            }
        }
        return -1;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextMeasure.log("StickerPropsItemPageFragment", "onCreate\u3000" + this.groupIndex);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments the page keeps groupIndex 0, the first group.
            this.groupIndex = arguments.getInt("page_index", 0);
        }
        // Only the first loaded category supplies defaultItems, so at least one category must
        // load.
        List<StickerCategory> loadSmartStickers = StickerSources.loadSmartStickers();
        ArrayList arrayList = new ArrayList();
        arrayList.clear();
        arrayList.addAll(loadSmartStickers);
        this.defaultItems = new ArrayList(((ItemGroup) arrayList.get(0)).items);
        // Must be the ItemProvider, because the grid adapter casts itemSource to that type.
        this.itemSource = this.itemProvider;
        this.downloader = new TuSDKOnlineStickerDownloader();
        this.downloader.setDelegate(this.downloadDelegate);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        TextMeasure.log("StickerPropsItemPageFragment", "onDestroy\u3000" + this.groupIndex);
        // The delegate is cleared before the downloader is dropped, so download callbacks stop
        // reaching this fragment.
        this.downloader.setDelegate(null);
        this.downloader = null;
    }
}
