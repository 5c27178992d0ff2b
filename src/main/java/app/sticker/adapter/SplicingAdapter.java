/*
 * Shows splicing catalog titles as selectable tabs. selectedPosition drives the selected state and
 * the title styling. A tap on a new row moves the selection, rebinds the old and new rows, records
 * the choice on the owning ShopFragment, and reloads the second pager page with that catalog's
 * sticker group. Each holder keeps the context, list and callback passed in when it was created.
 */
package app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.stickershop.R;

import app.sticker.ShopFragment;
import app.sticker.StickerShopFragment2;
import app.sticker.model.SplicingCatalog;

import java.util.List;

public final class SplicingAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Together with selectedPosition starting at 0, the first row shows as selected, and a first
     * tap on it does nothing.
     */
    public int previousPosition = 0;
    public int selectedPosition = 0;
    public String styleType;
    public List<SplicingCatalog> items;
    public SplicingCallback listener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SplicingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_edit_splicing_item, parent, false), this.context, this.items, this.listener);
    }

    public SplicingAdapter(Context context2, List<SplicingCatalog> items2, SplicingCallback splicingCallback, String style) {
        this.context = context2;
        this.items = items2;
        this.listener = splicingCallback;
        this.styleType = style;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SplicingHolder splicingHolder = (SplicingHolder) holder;
        // Unlike the poster tabs, there is no fallback when title is null.
        splicingHolder.titleText.setText(splicingHolder.items.get(position).title);
        if (this.selectedPosition == position) {
            splicingHolder.itemLayout.setSelected(true);
        } else {
            splicingHolder.itemLayout.setSelected(false);
        }
        // The "default" style sets both the background shape and the text color. Other styles set
        // only the text color.
        if ("default".equals(this.styleType)) {
            if (this.selectedPosition == position) {
                splicingHolder.titleText.setBackgroundResource(R.drawable.sticker_adpater_title_default_select_shape);
                splicingHolder.titleText.setTextColor(splicingHolder.context.getResources().getColor(R.color.sticker_shop_title_select_default_color));
            } else {
                splicingHolder.titleText.setBackgroundResource(R.drawable.sticker_adpater_title_default_shape);
                splicingHolder.titleText.setTextColor(splicingHolder.context.getResources().getColor(R.color.sticker_shop_title_default_color));
            }
        } else if (this.selectedPosition == position) {
            splicingHolder.titleText.setTextColor(splicingHolder.context.getResources().getColor(R.color.sticker_shop_title_select_color));
        } else {
            splicingHolder.titleText.setTextColor(splicingHolder.context.getResources().getColor(R.color.sticker_shop_title_default_white_color));
        }
    }

    @Override
    public final int getItemCount() {
        List<SplicingCatalog> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public final class SplicingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public List<SplicingCatalog> items;
        public SplicingCallback listener;
        public ConstraintLayout itemLayout;
        public TextView titleText;

        public SplicingHolder(View view, Context context2, List<SplicingCatalog> items2, SplicingCallback splicingCallback) {
            super(view);
            this.context = context2;
            this.items = items2;
            this.listener = splicingCallback;
            this.itemLayout = (ConstraintLayout) view.findViewById(R.id.splicing_item_layout);
            this.titleText = (TextView) view.findViewById(R.id.splicing_item_text);
            this.itemLayout.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int h = getAdapterPosition();
            // Taps on a holder with no current position are dropped before the selection changes.
            if (h == RecyclerView.NO_POSITION) {
                return;
            }
            SplicingAdapter.this.selectedPosition = h;
            // Only a row other than the last handled one triggers rebinding and reloading.
            if (SplicingAdapter.this.previousPosition != h) {
                int i = this.items.get(h).type;
                if (this.listener != null) {
                    SplicingCallback splicingCallback = this.listener;
                    int previousPosition = SplicingAdapter.this.previousPosition;
                    int currentPosition = SplicingAdapter.this.selectedPosition;
                    ShopFragment shopFragment = (ShopFragment) splicingCallback;
                    // Rebinding both the old and new rows moves the highlight.
                    shopFragment.splicingAdapter.notifyItemChanged(previousPosition);
                    shopFragment.splicingAdapter.notifyItemChanged(currentPosition);
                    shopFragment.savedPosition = currentPosition;
                    shopFragment.isHotPoster = false;
                    // The catalog is looked up in SplicingCatalog.getAll() by adapter position, so
                    // that list must match the order of items.
                    List<SplicingCatalog> catalogs = SplicingCatalog.getAll();
                    // For example, imageSize 3 gives the group name "splicingCollage3", and
                    // splicingImageSize is set to 3.
                    shopFragment.splicingGroupName = "splicingCollage" + catalogs.get(currentPosition).imageSize;
                    int imageSize = shopFragment.splicingImageSize = catalogs.get(currentPosition).imageSize;
                    ((StickerShopFragment2) shopFragment.pagerAdapter.fragments.get(1)).loadStickerGroup(shopFragment.splicingGroupName, imageSize, true);
                }
                // Updated even without a listener, so tapping the same row again is ignored.
                SplicingAdapter.this.previousPosition = SplicingAdapter.this.selectedPosition;
            }
        }
    }

    public interface SplicingCallback {
    }
}
