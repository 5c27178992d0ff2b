/*
 * Shows splicing covers as rounded, center-cropped thumbnails loaded from each entry's local file,
 * with a border on the selected one. The constructor copies the given list and builds one Glide
 * request from the preview radius and size in the dimension resources, and every bind reuses it. A
 * tap on a different cover moves the border and calls SplicingCoverFragment.selectItem with the
 * position and true. Setting selectable to false turns taps off.
 */
package editor.adapter;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import editor.model.SplicingCover;

import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.List;

import editor.ui.SplicingCoverFragment;

/**
 * 文 件 名: SplicingCoverAdapter
 */
public final class SplicingCoverAdapter extends RecyclerView.Adapter<SplicingCoverAdapter.SplicingCoverViewHolder> {

    public int selected = 0;
    public int lastSelected;
    /**
     * Raw list expected to hold SplicingCover objects; bind and click cast each element, so any
     * other type throws ClassCastException.
     */
    public ArrayList items = new ArrayList();
    public LayoutInflater inflater;
    public OnSplicingSelectListener listener;
    /**
     * Built once in the constructor and reused for every row, so all covers share one size,
     * radius, placeholder and error image.
     */
    public RequestBuilder requestBuilder;
    public RequestOptions requestOptions;
    public int layoutHeight = 0;
    public int layoutWidth = 0;
    public boolean selectable = true;
    public int radius;

    public SplicingCoverAdapter(Context context, List<SplicingCover> items) {
        this.inflater = LayoutInflater.from(context);
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        // Reads the same radius and preview dimensions that PosterCoverAdapter uses outside
        // multiple mode.
        this.radius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        this.layoutHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_height);
        this.layoutWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_width);
        // Center crop runs first, then the corners are rounded by radius pixels.
        this.requestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
        this.requestBuilder = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                .asDrawable()
                .error(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6))
                .placeholder(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6))
                .override(this.layoutWidth, this.layoutHeight))
                .apply(this.requestOptions);
    }

    @Override
    public void onBindViewHolder(SplicingCoverViewHolder holder, int position) {
        // Every cover loads from its entry's local file; there is no network fallback here.
        if (this.items != null) {
            // Each entry and its item must be non-null, since localPath is read through both
            // without a check.
            this.requestBuilder.load(((SplicingCover) this.items.get(position)).item.localPath).into(holder.imageView);
            // Both branches set visibility, so a recycled holder drops the border of its earlier
            // row.
            if (position == this.selected) {
                holder.borderView.setVisibility(View.VISIBLE);
            } else {
                holder.borderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public SplicingCoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.editor_adapter_splicing_cover, parent, false);
        return new SplicingCoverViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }


    public final class SplicingCoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView imageView;
        public AppCompatImageView borderView;

        public SplicingCoverViewHolder(View itemView) {
            super(itemView);
            this.imageView = (AppCompatImageView) itemView.findViewById(R.id.iv_splicing_cover_icon);
            this.borderView = (AppCompatImageView) itemView.findViewById(R.id.editor_splicing_cover_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps without a bound position, or any tap while selectable is false, are dropped.
            if (position != -1 && selectable) {
                lastSelected = selected;
                // A repeat tap on the selected cover changes nothing and does not notify the
                // fragment.
                if (lastSelected != position) {
                    selected = position;
                    // The payload marks a partial change, but with only the two-argument bind
                    // overridden, the row is rebound in full.
                    notifyItemChanged(selected, R.id.editor_splicing_cover_border);
                    if (lastSelected >= 0) {
                        notifyItemChanged(lastSelected, R.id.editor_splicing_cover_border);
                    }
                    if (listener != null) {
                        ((SplicingCoverFragment) listener).selectItem(position, true);
                    }
                }
            }
        }
    }

    /**
     * Declares no methods; the click handler casts the object to SplicingCoverFragment.
     */
    public interface OnSplicingSelectListener {
    }

}
