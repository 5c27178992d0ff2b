/*
 * Shows one group's stickers as images in a RecyclerView and reports a tapped sticker to a
 * FragmentNavigator. shopMode selects either a square shop cell sized by itemSize or the plain
 * item layout. Both fields are read only in onCreateViewHolder, so they must be set before holders
 * are created.
 */
package app.sticker.adapter;

import app.database.entity.GroupLayout;
import app.fragment.callback.FragmentNavigator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.stickershop.R;

import java.util.List;

public final class StickerItemAdapter extends RecyclerView.Adapter<StickerItemAdapter.ItemHolder> {

    public List<GroupLayout> items;
    /**
     * The shared template loads a drawable with fit center and a placeholder, skips disk caching
     * but keeps the memory cache, and has no animation.
     */
    public RequestBuilder imageRequest;
    public LayoutInflater inflater;
    public boolean shopMode;
    /**
     * The width and height of each shop-mode cell; left at 0, it gives zero-size cells.
     */
    public int itemSize;

    public FragmentNavigator listener;

    public StickerItemAdapter(Context context, RequestManager requestManager) {
        inflater = LayoutInflater.from(context);
        imageRequest = requestManager
                .asDrawable()
                .apply(RequestOptions.fitCenterTransform())
                .skipMemoryCache(false)
                .placeholder(R.mipmap.icon_photo6)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.noAnimation());
        shopMode = false;
    }

    @Override
    public int getItemCount() {
        if (items != null) return items.size();
        return 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (shopMode) {
            itemView = inflater.inflate(R.layout.sticker_adapter_shop_item_layout, parent, false);
            // Inflating with the parent fills in layout params even though the view is not
            // attached, so they can be resized here.
            itemView.getLayoutParams().width = itemSize;
            itemView.getLayoutParams().height = itemSize;
        } else {
            itemView = inflater.inflate(R.layout.sticker_adapter_item_layout, parent, false);
        }
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final GroupLayout item = items.get(position);
        // A null entry binds nothing, leaving a recycled holder's old image in place.
        if (item != null) {
            // SVG stickers pass the GroupLayout itself as the load model; all others load from
            // localPath.
            if (item.isSvg) {
                imageRequest.load(item).into(holder.image);
            } else {
                imageRequest.load(item.localPath).into(holder.image);
            }
        }
    }

    public final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView image;

        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_item_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped when the holder is unbound (-1) or when no listener is set.
            int position = getBindingAdapterPosition();
            if (position != -1 && listener != null) {
                GroupLayout item = items.get(position);
                if (item != null) {
                    // This adapter always passes 0 as the second argument.
                    listener.onItemSelected(item, 0);
                }
            }
        }
    }
}
