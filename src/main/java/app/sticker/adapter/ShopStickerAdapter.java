/*
 * Lists sticker-shop entries in a RecyclerView, where each row shows an entry's remote thumbnail
 * and a localized name, and a tap reports the entry to a listener. items, backgroundStyle and
 * listener are public fields the owner sets directly. A null items list shows as an empty list.
 * One Glide request template built in the constructor is reused for every row.
 */
package app.sticker.adapter;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import app.database.entity.SpliceLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.strings.StringsCache;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.stickershop.R;


import java.util.List;

public final class ShopStickerAdapter extends RecyclerView.Adapter<ShopStickerAdapter.ShopItemHolder> {

    public List<SpliceLayout> items;
    /**
     * The shared template loads a bitmap with center crop, shows an error image on failure, uses
     * both memory and full disk caching, and has no animation.
     */
    public RequestBuilder imageRequest;
    public LayoutInflater inflater;

    // 0 selects the white-background item layout, 1 the black-background one
    public int backgroundStyle = 0;
    /**
     * Receives the tapped entry; taps are ignored while this is null.
     */
    public StickerSelectListener listener;

    public ShopStickerAdapter(Context context, RequestManager glide) {
        inflater = LayoutInflater.from(context);
        imageRequest = glide
                .asBitmap()
                .apply(RequestOptions.centerCropTransform())
                .error(R.mipmap.sticker_ic_no)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.noAnimation());
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public ShopItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only styles 0 and 1 inflate a layout; with any other value view stays null when the
        // holder is built.
        if (backgroundStyle == 0) {
            view = inflater.inflate(R.layout.sticker_adapter_shop_layout_white_bg, parent, false);
        } else if (backgroundStyle == 1) {
            view = inflater.inflate(R.layout.sticker_adapter_shop_layout_black_bg, parent, false);
        }
        return new ShopItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopItemHolder holder, int position) {
        final SpliceLayout item = items.get(position);
        // A null entry binds nothing, so a recycled holder keeps the previous row's image and
        // name.
        if (item != null) {
            // The image model is a string: the prefix returned by q() followed by item.storeImg.
            imageRequest
                    .load(DownloadPaths.thumbUrl() + item.storeImg)
                    .into(holder.image);

            // Translations are keyed by fileName. For example, fileName "cats" with a translation
            // shows that text; with no translation, or with a null fileName, enName is shown
            // instead.
            StringsCache translations = StringsCache.get(StringsCache.appContext, DownloadPaths.inChina);
            String name = item.fileName != null ? translations.strings.get(item.fileName) : null;
            if (name != null) {
                holder.nameText.setText(name);
            } else {
                holder.nameText.setText(item.enName);
            }
        }
    }

    public final class ShopItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView image;
        public AppCompatTextView nameText;

        public ShopItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_adapter_shop_img);
            nameText = itemView.findViewById(R.id.sticker_adapter_shop_name);
            itemView.setOnClickListener(this);
            // Both the row and its ripple view send taps to the same handler.
            itemView.findViewById(R.id.sticker_adapter_ripple).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView.NO_POSITION, returned while the holder has no adapter position,
            // such as during a removal.
            int position = getAdapterPosition();
            if (position != -1 && listener != null) {
                // Reads items at click time, so the reported entry is whatever currently sits at
                // that position.
                SpliceLayout item = items.get(position);
                if (item != null) {
                    listener.onSelected(item);
                }
            }
        }
    }
}
