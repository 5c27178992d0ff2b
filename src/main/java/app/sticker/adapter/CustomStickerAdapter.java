package app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.stickershop.R;

import java.util.ArrayList;
import java.util.List;

import app.sticker.model.CustomStickerItem;

/**
 * The custom sticker page's cells: the add button (an item with iconRes, its word shown) and the saved stickers
 * (an item with path), each marked when selected. Any style other than "default" tints the add
 * button with color.
 */
public final class CustomStickerAdapter extends RecyclerView.Adapter<CustomStickerAdapter.ItemHolder> {

    public List<CustomStickerItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    public RequestManager glide;
    public CustomStickerListener listener;
    public String style = "default";
    public int color;

    public CustomStickerAdapter(Context context, RequestManager glide) {
        inflater = LayoutInflater.from(context);
        this.glide = glide;
    }

    public void setItems(List<CustomStickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.sticker_adapter_custom_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        CustomStickerItem item = items.get(position);
        if (item.iconRes != 0) {
            glide.clear(holder.image);
            holder.image.setImageResource(item.iconRes);
            if ("default".equals(style)) {
                holder.image.clearColorFilter();
            } else {
                holder.image.setColorFilter(color);
            }
        } else {
            holder.image.clearColorFilter();
            glide.load(item.path).into(holder.image);
        }
        holder.selectMark.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        holder.addWord.setVisibility(item.iconRes != 0 ? View.VISIBLE : View.GONE);
    }

    /** A tap on the add button asks for a photo to cut out; one on a sticker hands it on. */
    public final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView image;
        public View selectMark;
        public View addWord;

        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_custom_item_img);
            selectMark = itemView.findViewById(R.id.sticker_custom_item_select);
            addWord = itemView.findViewById(R.id.sticker_custom_item_add);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            CustomStickerItem item = items.get(position);
            if (item.iconRes != 0) {
                listener.onAddSticker();
            } else {
                listener.onStickerSelected(item.path);
            }
        }
    }

    /**
     * Implemented by the custom sticker page.
     */
    public interface CustomStickerListener {
        /** The add button: a photo is picked and cut out into a new sticker. */
        void onAddSticker();

        /** A saved sticker, by its file, goes on the picture. */
        void onStickerSelected(String path);
    }
}
