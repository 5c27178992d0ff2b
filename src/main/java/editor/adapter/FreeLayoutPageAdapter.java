/*
 * Shows free-layout page previews in a strip, each row sized to one fifth of the screen width.
 * Rows map to pageItems by index through keyAt, and each preview loads through a RequestBuilder
 * that the caller supplies. A click records the position, applies the page to the activity's
 * FreeSplicingLayer through the listener's activity, and rebinds the old and new rows.
 * previousPosition is refreshed during binding, so at click time it holds the selection as of the
 * last bind.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import app.editor.contract.LayoutPageListener;
import app.editor.layer.FreeSplicingLayer;
import app.layout.LayoutPageItem;
import app.shape2.LayoutPageCollection;

public final class FreeLayoutPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Example: a 1080-pixel-wide screen gives 216-pixel rows, so five fill the width.
     */
    public int itemWidth;
    public LayoutInflater inflater;
    /**
     * Indexed by position: keyAt(position) gives the key, and get(key, null) returns the item.
     */
    public LayoutPageCollection<LayoutPageItem> pageItems;
    public int selectedPosition = 0;
    public int previousPosition = 0;
    /**
     * Supplied by the caller, so placeholder, size and transforms are set outside this adapter.
     */
    public RequestBuilder requestBuilder;
    public LayoutPageListener listener;

    public FreeLayoutPageAdapter(Context context, RequestBuilder requestBuilder) {
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        itemWidth = dm.widthPixels / 5;
        this.requestBuilder = requestBuilder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_fragment_free_layout_page_item, parent,  false);
        // The inflated view carries layout params from the parent because inflate was given the
        // parent, so the width can be set before the holder is built.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PageViewHolder holder = (PageViewHolder)viewHolder;

        int key = this.pageItems.keyAt(position);
        LayoutPageItem pageItem = this.pageItems.get(key, (LayoutPageItem)null);
        // Rows with no item or no preview load nothing and keep the recycled image and border.
        if (pageItem != null && pageItem.getPreview() != null) {
            this.requestBuilder.load(pageItem.getPreview()).into(holder.pageImage);

            if (position == this.selectedPosition) {
                holder.borderImage.setVisibility(View.VISIBLE);
            } else {
                holder.borderImage.setVisibility(View.GONE);
            }

            // Records the selection seen by this bind; onClick later rebinds this row to clear its
            // border.
            this.previousPosition = this.selectedPosition;
        }
    }

    @Override
    public int getItemCount() {
        return this.pageItems != null ? this.pageItems.size() : 0;
    }

    public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView pageImage;
        public AppCompatImageView borderImage;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.pageImage = (AppCompatImageView)itemView.findViewById(R.id.editor_layoutItem);
            this.borderImage = (AppCompatImageView)itemView.findViewById(R.id.editor_free_layout_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            if (position != -1) {
                selectedPosition = position;
                final int key = pageItems.keyAt(position);
                final LayoutPageItem pageItem = pageItems.get(key, (LayoutPageItem)null);
                if (listener != null) {
                    // The listener must be a PhotoEditorActivity.LayoutPageCallback, or the cast
                    // throws.
                    PhotoEditorActivity activity = ((PhotoEditorActivity.LayoutPageCallback)listener).activity;
                    // categoryListeners holds the FreeSplicingLayer. When it is null the page is
                    // not applied, but the selection still moves.
                    FreeSplicingLayer freeLayer = activity.categoryListeners;
                    if (freeLayer != null) {
                        // The activity records the position before setSplicing applies the chosen
                        // page.
                        activity.selectedLayoutPosition = position;
                        freeLayer.setSplicing(pageItem);
                    }
                }

                // Both the previous and the new position are redrawn after the page is applied.
                notifyItemChanged(previousPosition);
                notifyItemChanged(selectedPosition);
            }
        }
    }

}
