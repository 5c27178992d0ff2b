/*
 * Adapter for a list of stickers. Each cell loads the sticker icon with the supplied Glide request
 * builder, shows its name, and highlights the position stored in selected. Item references are
 * copied into the adapter's own list at construction. Clicks on a cell's container report the
 * position to OnStickerClickListener. The adapter never changes selected itself, so the highlight
 * follows only what callers write there before refreshing.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.List;

import app.brush.StickerItem;

public final class StickerAdapter extends RecyclerView.Adapter {
    public ArrayList stickers = new ArrayList();
    public RequestBuilder glide;
    public LayoutInflater inflater;
    public OnStickerClickListener listener;
    /**
     * -1 means no sticker is highlighted, since no position equals it.
     */
    public int selected = -1;

    public StickerAdapter(Context context, RequestBuilder requestManager, List<StickerItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.glide = requestManager;
        this.stickers.clear();
        this.stickers.addAll(items);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder)viewHolder;
        // Raw list. Each element is cast to StickerItem when bound.
        StickerItem item = (StickerItem)this.stickers.get(position);
        this.glide.load(item.icon).into(holder.icon);
        holder.name.setText(item.name);
        // Only the cell whose position equals selected gets the highlighted background.
        if(position == this.selected) {
            holder.container.setBackgroundResource(R.drawable.editor_layout_bg_select_shape);
        } else {
            holder.container.setBackgroundResource(R.drawable.editor_layout_bg_shape);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.editor_fragment_multiple_sticker_adapter, parent, false);
        return new StickerAdapter.StickerViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.stickers != null ? this.stickers.size() : 0;
    }

    public final class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView icon;
        public AppCompatTextView name;
        public LinearLayoutCompat container;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.icon = (AppCompatImageView)itemView.findViewById(R.id.editor_multiple_adapter_sticker_icon);
            this.name = (AppCompatTextView)itemView.findViewById(R.id.editor_multiple_adapter_sticker_name);
            (this.container = (LinearLayoutCompat)itemView.findViewById(R.id.ll_multiple_adapter_sticker)).setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position;
            // A click is reported only when it comes from the container, the holder is bound, and
            // a listener is set.
            if(view.getId() == R.id.ll_multiple_adapter_sticker && (position = this.getAdapterPosition()) != -1 && StickerAdapter.this.listener != null) {
                StickerAdapter.this.listener.onStickerClick(position);
            }

        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(int position);
    }
}
