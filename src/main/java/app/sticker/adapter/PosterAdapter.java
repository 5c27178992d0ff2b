/*
 * Shows poster catalog titles as selectable tabs. selectedPosition decides which row gets the
 * highlighted background, text color and selected state. A tap on a different row moves the
 * selection, rebinds the old and new rows, and makes the owning ShopFragment load posters for that
 * catalog into the first pager page. Each holder keeps the context, list and callback it was
 * created with.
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

import app.sticker.PosterShopFragment;
import app.sticker.ShopFragment;
import app.sticker.model.PosterCatalog;

import java.util.List;

public final class PosterAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * The last row whose tap was handled. It starts at 0, so tapping the first row before any
     * other tap does nothing.
     */
    public int previousPosition;
    /**
     * Starts at 0, so the first row is drawn as selected until a tap changes it.
     */
    public int selectedPosition;
    public String styleType;
    public List<PosterCatalog> items;
    public PosterCallback listener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PosterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_edit_poster_item, parent, false), this.context, this.items, this.listener);
    }

    public PosterAdapter(Context context, List<PosterCatalog> postercatalogs, PosterCallback listener, String style) {
        this.context = context;
        this.items = postercatalogs;
        this.listener = listener;
        this.styleType = style;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosterHolder posterHolder = (PosterHolder) holder;
        // A null title falls back to defaultTitle.
        if (posterHolder.items.get(position).title == null) {
            posterHolder.titleText.setText(posterHolder.items.get(position).defaultTitle);
        } else {
            posterHolder.titleText.setText(posterHolder.items.get(position).title);
        }
        // The "default" style changes both the background shape and the text color. Any other
        // style changes only the text color.
        if ("default".equals(this.styleType)) {
            if (this.selectedPosition == position) {
                posterHolder.titleText.setBackgroundResource(R.drawable.sticker_adpater_title_default_select_shape);
                posterHolder.titleText.setTextColor(posterHolder.context.getResources().getColor(R.color.sticker_shop_title_select_default_color));
            } else {
                posterHolder.titleText.setBackgroundResource(R.drawable.sticker_adpater_title_default_shape);
                posterHolder.titleText.setTextColor(posterHolder.context.getResources().getColor(R.color.sticker_shop_title_default_color));
            }
        } else if (this.selectedPosition == position) {
            posterHolder.titleText.setTextColor(posterHolder.context.getResources().getColor(R.color.sticker_shop_title_select_color));
        } else {
            posterHolder.titleText.setTextColor(posterHolder.context.getResources().getColor(R.color.sticker_shop_title_default_white_color));
        }
        // Sets the row's selected state from the same comparison used for the title styling.
        if (this.selectedPosition == position) {
            posterHolder.itemLayout.setSelected(true);
        } else {
            posterHolder.itemLayout.setSelected(false);
        }
    }

    @Override
    public final int getItemCount() {
        List<PosterCatalog> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public final class PosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public List<PosterCatalog> items;
        public PosterCallback listener;
        public ConstraintLayout itemLayout;
        public TextView titleText;

        public PosterHolder(View view, Context context2, List<PosterCatalog> items2, PosterCallback posterCallback) {
            super(view);
            this.context = context2;
            this.items = items2;
            this.listener = posterCallback;
            this.itemLayout = (ConstraintLayout) view.findViewById(R.id.poster_item_layout);
            this.titleText = (TextView) view.findViewById(R.id.poster_item_text);
            this.itemLayout.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int h = getAdapterPosition();
            PosterAdapter.this.selectedPosition = h;
            // Only a bound row other than the one already handled is acted on.
            if (PosterAdapter.this.previousPosition != h && h != -1) {
                // Catalog type 1 loads the hot poster list instead of a group.
                int i = this.items.get(h).type;
                if (this.listener != null) {
                    PosterCallback posterCallback = this.listener;
                    int previousPosition = PosterAdapter.this.previousPosition;
                    int currentPosition = PosterAdapter.this.selectedPosition;
                    ShopFragment shopFragment = (ShopFragment) posterCallback;
                    // Rebinding both rows removes the highlight from the old row and adds it to
                    // the new one.
                    shopFragment.posterAdapter.notifyItemChanged(previousPosition);
                    shopFragment.posterAdapter.notifyItemChanged(currentPosition);
                    shopFragment.lastPosition = currentPosition;
                    // The catalog is read from PosterCatalog.getAll() by adapter position, so it
                    // relies on getAll() listing catalogs in the same order as items.
                    List<PosterCatalog> catalogs = PosterCatalog.getAll();
                    // For example, a catalog with imageSize 4 gives the group name
                    // "posterCollage4", and posterImageSize is set to 4.
                    shopFragment.groupName = "posterCollage" + catalogs.get(currentPosition).imageSize;
                    int imageSize = shopFragment.posterImageSize = catalogs.get(currentPosition).imageSize;
                    shopFragment.isHotPoster = false;
                    String str = shopFragment.groupName;
                    // Page 0 of the shop pager is cast to PosterShopFragment.
                    PosterShopFragment posterShopFragment = (PosterShopFragment) shopFragment.pagerAdapter.fragments.get(0);
                    if (i == 1) {
                        posterShopFragment.loadHotPosters();
                    } else {
                        posterShopFragment.loadGroupStickers(str, imageSize);
                    }
                }
                // Recorded even when no listener is set, so tapping the same row again is ignored.
                PosterAdapter.this.previousPosition = PosterAdapter.this.selectedPosition;
            }
        }
    }

    public interface PosterCallback {
    }
}
