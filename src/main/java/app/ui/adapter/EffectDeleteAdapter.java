/*
 * Shows sticker groups as round icons, loading each image with Glide from a URL built from the
 * group id, and lets the user toggle groups for deletion. Selection is stored in selectedGroups
 * keyed by group id, so binding finds an icon's selected state by lookup rather than by position.
 * A tap toggles the id in that map, rebinds that item, and reports the total and selected counts
 * to the listener, which is cast to EffectDeleteActivity. effects is a raw list, and its elements
 * are cast to StickerItem both on bind and on click.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.SparseArrayCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvaro.lib.photos.download.remote.DownloadPaths;
import com.fenvaro.tucamera.EffectDeleteActivity;
import com.fenvaro.tucamera.R;

import de.hdodenhof.circleimageview.CircleImageView;

import sticker.StickerItem;

import java.util.ArrayList;

public final class EffectDeleteAdapter extends RecyclerView.Adapter {

    public EffectDeleteListener listener;
    /**
     * Keyed by the group id narrowed to int, with the StickerItem as value. Items that share a
     * group id share one entry.
     */
    public final SparseArrayCompat<StickerItem> selectedGroups = new SparseArrayCompat<>();
    public final LayoutInflater inflater;
    /**
     * Filled by the caller, and every element must be a StickerItem because bind and click cast
     * it.
     */
    public ArrayList effects = new ArrayList();


    public EffectDeleteAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int i) {

        final EffectDeleteAdapter.EffectHolder effectHolder = (EffectDeleteAdapter.EffectHolder) holder;

        StickerItem data = null;
        // Negative positions are skipped, so nothing is bound for them.
        if (i >= 0) {
            data = (StickerItem) this.effects.get(i);
        }

        // Disk caching uses DiskCacheStrategy.ALL, and a failed load shows the default sticker
        // drawable instead.
        if (data != null) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(effectHolder.icon.getContext())
                    .load(DownloadPaths.baseUrl + "/api/stickerGroup/img?id=" + data.stickerGroup.groupId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .error(R.drawable.ic_sticker_default))
                    .into(effectHolder.icon);

            // Because the state comes from the map, a recycled view always shows the selection of
            // the group it now holds.
            effectHolder.icon.setSelected(this.selectedGroups.containsKey((int) data.stickerGroup.groupId));
        }
    }

    @Override
    public int getItemCount() {
        return this.effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.layout_item_effect_delete, parent, false);
        return new EffectDeleteAdapter.EffectHolder(view);
    }

    public final class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView icon;

        public EffectHolder(View view) {
            super(view);
            this.icon = (CircleImageView) view.findViewById(R.id.effectIcon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            StickerItem data = null;
            // getAdapterPosition returns -1 when the holder has no current position, and the tap
            // is ignored then.
            if (position >= 0) {
                data = (StickerItem) effects.get(position);
            }

            if (data != null) {
                if (selectedGroups.containsKey((int) data.stickerGroup.groupId)) {
                    // Remove the group by marking its slot as deleted
                    int key = (int) data.stickerGroup.groupId;
                    selectedGroups.remove(key);
                } else {
                    selectedGroups.put((int) data.stickerGroup.groupId, data);
                }
                // Rebinds only the tapped item so that its selected state refreshes.
                notifyItemChanged(position);
                if (listener != null) {
                    // Counts are read after the toggle. For example, with 5 effects and 1 group
                    // already chosen, tapping another group reports 5 and 2.
                    int totalCount = getItemCount();
                    int selectedCount = selectedGroups.size();
                    ((EffectDeleteActivity) listener).updateSelectionState(totalCount, selectedCount);
                }
            }
        }
    }

    /**
     * Declares no methods, and the click handler casts it to EffectDeleteActivity, so any other
     * implementation fails that cast.
     */
    public interface EffectDeleteListener {
    }
}
