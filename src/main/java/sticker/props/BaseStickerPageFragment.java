/*
 * Base page for a five-column sticker grid. The grid adapter casts the fragment to
 * StickerPropsFragment, so it works only through that subclass. onAttach takes the host as
 * ItemListener when it implements it, onCreateView builds the grid, adapter and spacing, and
 * onResume attaches the adapter. Items come from StickerPropsFragment.getItems and the
 * ItemProvider stored in itemSource. In the first group, cell 0 is a delete cell and item cells
 * are shifted by one. Binding shows local-package, download-task and selection state, and each
 * cell's click and long-click go back to the fragment's onItemClick.
 */
package sticker.props;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.ranges.RangesKt;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownloadPaths;
import com.fenvaro.tucamera.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Objects;

import model.ListItem;

import org.lasque.tusdkpulse.core.secret.TuSDKOnlineStickerDownloader;
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerGroup;
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerLocalPackage;

import sticker.StickerItem;

public abstract class BaseStickerPageFragment extends Fragment {
    public AppCompatTextView downloadText;
    public GridAdapter gridAdapter;
    public ItemSource itemSource;
    public ItemListener listener;
    /**
     * Picks which group's items this page shows; the subclass sets it from the "page_index"
     * argument in onCreate.
     */
    public int groupIndex = 0;
    /**
     * Stays null until onCreateView; scrollToPage and onResume use it without a check.
     */
    public RecyclerView recyclerView = null;

    public interface ItemListener<ItemData extends ListItem> {
        void onItemSelected(ItemData itemdata, int group);

        boolean isSelected(ItemData itemdata);
    }

    public interface ItemSource<ItemData extends ListItem> {
    }

    /**
     * Hook called by StickerPageAdapter.refreshAllPages for each page fragment it finds; the base
     * does nothing.
     */
    public void onPageVisible() {
    }

    /**
     * A no-op until onCreateView has created the adapter.
     */
    public final void refreshAdapter() {
        RecyclerView.Adapter adapter = this.gridAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void refreshItem(int position) {
        RecyclerView.Adapter adapter = this.gridAdapter;
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Adds five to the position and clamps it to [0, count - 1]. For example, 12 cells and
     * position 10 give coerceIn(15, 0, 11) = 11. It returns early when there are no cells, because
     * Kotlin's coerceIn throws when the upper bound -1 is below 0.
     */
    public final void scrollToPage(int position) {
        GridAdapter gridAdapter = this.gridAdapter;
        if (gridAdapter == null || gridAdapter.getItemCount() <= 0) {
            return;
        }
        this.recyclerView.scrollToPosition(RangesKt.coerceIn(position + 5, 0, gridAdapter.getItemCount() - 1));
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ItemListener leaves listener null.
        if (context instanceof ItemListener) {
            this.listener = (ItemListener) context;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.props_item_page, viewGroup, false);
        this.downloadText = (AppCompatTextView) inflate.findViewById(R.id.down_load_text);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        this.recyclerView = recyclerView;
        // Five columns. The first-row test in the decoration below depends on this span count.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        this.gridAdapter = new GridAdapter();
        // Offsets are in pixels. Each cell gets 60 at the bottom, and the last cell gets 210.
        // Cells in the first row (position < spanCount) also get 30 on top, so with five columns
        // positions 0 to 4 are padded. A layout manager that is not a GridLayoutManager gives a
        // span count of 0, and then no cell gets top spacing.
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView2, RecyclerView.State state) {
                int position = recyclerView2.getChildAdapterPosition(view);
                RecyclerView.LayoutManager layoutManager = recyclerView2.getLayoutManager();
                int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 0;
                int bottomSpacing = 60;
                int topSpacing = position < spanCount ? 30 : 0;
                if (position == BaseStickerPageFragment.this.gridAdapter.getItemCount() - 1) {
                    bottomSpacing = 210;
                }
                rect.top = topSpacing;
                rect.bottom = bottomSpacing;
            }
        });
        return inflate;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the host.
        this.listener = null;
    }

    public final class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Returns 0 when the subclass has no list for groupIndex. For example, 8 stickers in group
         * 0 give 9 cells, and 8 in any other group give 8.
         */
        @Override
        public final int getItemCount() {
            BaseStickerPageFragment baseStickerPageFragment = BaseStickerPageFragment.this;
            int group = baseStickerPageFragment.groupIndex;
            StickerPropsFragment stickerPropsFragment = (StickerPropsFragment) baseStickerPageFragment;
            if (stickerPropsFragment.getItems(group) == null) {
                return 0;
            }
            int size = stickerPropsFragment.getItems(group).size();
            // the first group has an extra leading delete cell
            return group == StickerPropsFragment.FIRST_GROUP ? size + 1 : size;
        }

        /**
         * Every cell uses the same layout and CellHolder, whatever the view type.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate = LayoutInflater.from(((StickerPropsFragment) BaseStickerPageFragment.this).requireContext()).inflate(R.layout.sticker_list_cell_view, viewGroup, false);
            return new StickerPropsFragment.CellHolder(inflate);
        }

        /**
         * Binds one cell of the current group. A cell is either the delete cell (group 0, position
         * 0) or a sticker. A sticker cell shows its thumbnail plus one status view: the remove
         * marker for a downloaded sticker at selectedPosition, a spinner while the downloader has
         * a task for the group, or the state image when the sticker is not downloaded. Finally the
         * cell's click listeners are bound to this position and group.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            BaseStickerPageFragment baseStickerPageFragment = BaseStickerPageFragment.this;
            StickerPropsFragment.ItemProvider itemSource = (StickerPropsFragment.ItemProvider) baseStickerPageFragment.itemSource;
            int group = baseStickerPageFragment.groupIndex;
            StickerPropsFragment stickerPropsFragment = (StickerPropsFragment) baseStickerPageFragment;
            Objects.requireNonNull(itemSource);
            StickerPropsFragment.CellHolder cellHolder = (StickerPropsFragment.CellHolder) viewHolder;
            // With an empty first group, getItemCount is 1, and that lone delete cell is hidden.
            if (group == StickerPropsFragment.FIRST_GROUP && stickerPropsFragment.getItems(group).size() <= 0) {
                cellHolder.itemView.setVisibility(View.GONE);
                return;
            }
            // Holders are recycled, so every status view is reset before the state of this cell is
            // applied.
            cellHolder.itemView.setVisibility(View.VISIBLE);
            cellHolder.progressBar.setVisibility(View.GONE);
            cellHolder.removeImage.setVisibility(View.GONE);
            cellHolder.stateImage.setVisibility(View.GONE);
            if (group == StickerPropsFragment.FIRST_GROUP && position == 0) {
                cellHolder.deleteButton.setVisibility(View.VISIBLE);
                cellHolder.itemImage.setVisibility(View.GONE);
            } else {
                cellHolder.deleteButton.setVisibility(View.GONE);
                cellHolder.itemImage.setVisibility(View.VISIBLE);
                // For group 0, getItem maps the cell position back to the list index by
                // subtracting one.
                StickerItem item = itemSource.getItem(position, group);
                StickerGroup stickerGroup = item.stickerGroup;
                // True when the sticker group is already in the local package, meaning it is
                // downloaded.
                boolean contains = StickerLocalPackage.shared().containsGroupId(stickerGroup.groupId);
                cellHolder.progressBar.setVisibility(View.GONE);
                cellHolder.removeImage.setVisibility(View.GONE);
                cellHolder.stateImage.setVisibility(View.GONE);
                Context context = stickerPropsFragment.requireContext();
                // The thumbnail is fetched by group id from the remote base URL. It is cached on
                // disk but not in memory, and the default sticker image shows while it loads.
                Glide.with(context).load(DownloadPaths.baseUrl + "/api/stickerGroup/img?id=" + stickerGroup.groupId).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_sticker_default).skipMemoryCache(true).into(cellHolder.itemImage);
                if (contains) {
                    if (position == stickerPropsFragment.selectedPosition) {
                        cellHolder.backgroundImage.setImageResource(R.drawable.sticker_cell_remove_background);
                        cellHolder.removeImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Not local: a spinner shows while the downloader holds a task for this group,
                    // otherwise the state image shows.
                    long groupId = stickerGroup.groupId;
                    TuSDKOnlineStickerDownloader downloader = stickerPropsFragment.downloader;
                    if (downloader != null && downloader.containsTask(groupId)) {
                        cellHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        cellHolder.stateImage.setVisibility(View.VISIBLE);
                    }
                }
                // The background is set last, from the listener's selection state.
                if (stickerPropsFragment.listener.isSelected(item)) {
                    cellHolder.backgroundImage.setImageResource(R.drawable.sticker_cell_background);
                } else {
                    cellHolder.backgroundImage.setImageDrawable(null);
                }
            }
            // Both listeners capture the position and group as bound now.
            cellHolder.itemView.setOnClickListener(new EffectClickListener(stickerPropsFragment, position, group));
            cellHolder.itemView.setOnLongClickListener(new EffectLongClickListener(stickerPropsFragment, position, group));
        }
    }

    /**
     * The adapter is attached on the first resume only; later resumes keep the adapter already
     * set.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(this.gridAdapter);
        }
    }
}
