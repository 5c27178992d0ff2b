/*
 * Adapter for layout pages held in a LayoutPageCollection keyed by int and read in index order
 * through keyAt. Each cell loads a thumbnail with the supplied Glide request builder and
 * highlights the page at selected. pages is assigned from outside, and until then getItemCount
 * reports zero. setPage replaces the page at an index and refreshes its cell. Clicks report the
 * page and its position to OnPageClickListener.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.R;

import app.shape2.LayoutPageCollection;
import shape.ShapeLayout;

public final class PageAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public RequestBuilder<Drawable> glide;
    /**
     * Must be assigned before any binding. Position p shows the layout stored under keyAt(p).
     */
    public LayoutPageCollection<ShapeLayout> pages;
    public OnPageClickListener listener;
    public int selected;
    public int previous;

    public PageAdapter(Context context, RequestBuilder<Drawable> requestManager) {
        this.inflater = LayoutInflater.from(context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        int itemWidth = metrics.widthPixels / 5;
        this.selected = 0;
        this.previous = 0;
        // The same request builder is reused for every thumbnail load.
        this.glide = requestManager;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PageViewHolder holder = (PageViewHolder)viewHolder;
        // The position is used as a collection index: keyAt turns it into a key, and get returns
        // that layout, or null when the key is absent.
        int key = this.pages.keyAt(position);
        ShapeLayout layout = this.pages.get(key, null);
        // Hidden layouts load from their id and show their name. Visible ones load the asset URL
        // and hide the name.
        if(!layout.visible) {
            this.glide.load(layout.id).into(holder.image);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(layout.name);
        } else if(layout.getAssetUrl() != null) {
            this.glide.load(layout.getAssetUrl()).into(holder.image);
            holder.title.setVisibility(View.GONE);
        }

        // Only the cell whose position equals selected gets the highlighted background.
        if(this.selected == position) {
            holder.container.setBackgroundResource(R.drawable.editor_layout_bg_select_shape);
        } else {
            holder.container.setBackgroundResource(R.drawable.editor_layout_bg_shape);
        }

        // Each bind overwrites previous with selected, so after any bind the two are equal.
        this.previous = this.selected;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.editor_fragment_multiple_layout_page_item, parent, false);
        return new PageViewHolder(view);
    }

    /**
     * i is a collection index, which here equals the adapter position passed to notifyItemChanged.
     */
    public final void setPage(int i, ShapeLayout l) {
        pages.setValueAt(i, l);
        // Only cell i is rebound. selected and previous are left untouched.
        notifyItemChanged(i);
    }

    @Override
    public final int getItemCount() {
        return this.pages != null ? this.pages.size() : 0;
    }

    public final class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public AppCompatTextView title;
        public LinearLayoutCompat container;

        public PageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView)itemView.findViewById(R.id.editor_multiple_layoutItem);
            this.title = (AppCompatTextView)itemView.findViewById(R.id.editor_multiple_name);
            this.container = (LinearLayoutCompat)itemView.findViewById(R.id.editor_multiple_adapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position;
            // Only a bound holder reports a click, and the layout is looked up again from pages at
            // click time.
            if((position = getAdapterPosition()) != -1) {
                ShapeLayout l = pages.get(pages.keyAt(position), null);
                if(PageAdapter.this.listener != null) {
                    PageAdapter.this.listener.onPageClick(l, position);
                }
            }
        }
    }

    public interface OnPageClickListener {
        void onPageClick(ShapeLayout layout, int position);
    }
}
