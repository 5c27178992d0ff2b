/*
 * Shows poster template thumbnails, sized and rounded according to multiple mode, with a border on
 * the selected cover. The constructor copies the covers, reads the corner radius and preview size
 * from dimension resources, and builds one Glide RequestBuilder that every bind reuses with center
 * crop, rounded corners, a placeholder and error image and a fixed decode size. Binding loads
 * either a cover's local path or a remote thumbnail URL, depending on its type and on network
 * state. A tap on a different cover moves the border and passes the position and cover to
 * PosterFragment.selectItem.
 */
package editor.adapter;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import android.content.Context;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.shape2.DensityUtils;
import app.util2.ShopUtils;

import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.List;

import editor.ui.PosterFragment;
import poster.PosterCover;

/**
 * 文 件 名: PosterCoverAdapter
 */
public final class PosterCoverAdapter extends RecyclerView.Adapter<PosterCoverAdapter.PosterCoverViewHolder> {
    public Context context;
    public int selected = 0;
    public int lastSelected;
    public int radius;
    public int layoutHeight = 0;
    public int layoutWidth = 0;
    /**
     * When false, every tap is ignored, so the selection cannot change through the list.
     */
    public boolean selectable = true;
    public LayoutInflater inflater;
    public OnCoverSelectListener listener;
    public RequestBuilder requestBuilder;
    public RequestOptions requestOptions;
    /**
     * Raw list expected to hold PosterCover objects; bind and click cast each element, so any
     * other type throws ClassCastException.
     */
    public ArrayList items = new ArrayList();
    public boolean multiple;

    public PosterCoverAdapter(Context context, List<PosterCover> items, boolean multiple) {
        this.context = context;
        this.multiple = multiple;
        this.inflater = LayoutInflater.from(context);
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        // The two branches pick the corner radius and decode size for the single and multiple
        // layouts; onCreateViewHolder picks the matching layout with the same flag.
        if (!multiple) {
            this.radius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
            this.layoutHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_height);
            this.layoutWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_width);
        } else {
            this.radius = context.getResources().getDimensionPixelOffset(R.dimen.editor_multiple_radius);
            this.layoutHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_multiple_layout_height);
            this.layoutWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_multiple_layout_width);
        }
        // Center crop runs before the rounded corners, so the corners are cut on the already
        // cropped image.
        this.requestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
        // override fixes the decode size at layoutWidth by layoutHeight pixels whatever size the
        // view has.
        this.requestBuilder = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                .asDrawable()
                .error(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6))
                .placeholder(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6))
                .override(this.layoutWidth, this.layoutHeight))
                .apply(this.requestOptions);
    }

    @Override
    public void onBindViewHolder(PosterCoverViewHolder holder, int position) {
        if (this.items != null) {
            PosterCover cover = (PosterCover) this.items.get(position);
            // Types 2 and 0 always use the local path. Any other type uses the remote thumbnail
            // when the network is up and falls back to the local path offline; for example, type 1
            // online loads DownloadPaths.thumbUrl() followed by its relativePath.
            if (cover.type == 2 || cover.type == 0) {
                this.requestBuilder.load(((PosterCover) this.items.get(position)).path).into(holder.coverView);
            } else {
                if (ShopUtils.isNetworkAvailable(context)) {
                    // Plain string concatenation with no separator added between the base and
                    // relativePath.
                    String fullPath = DownloadPaths.thumbUrl() + cover.relativePath;
                    this.requestBuilder.load(fullPath).into(holder.coverView);
                } else {
                    this.requestBuilder.load(((PosterCover) this.items.get(position)).path).into(holder.coverView);
                }
            }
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
    public PosterCoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = multiple ? inflater.inflate(R.layout.editor_adapter_poster_cover_multiple, parent, false)
                : inflater.inflate(R.layout.editor_adapter_poster_cover, parent, false);
        return new PosterCoverViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }


    public final class PosterCoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView coverView;
        public AppCompatImageView borderView;

        public PosterCoverViewHolder(View itemView) {
            super(itemView);
            this.coverView = (AppCompatImageView) itemView.findViewById(R.id.iv_poster_cover_icon);
            this.borderView = (AppCompatImageView) itemView.findViewById(R.id.editor_poster_cover_border);

            itemView.setOnClickListener(this);
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                public void getOutline(View view, Outline outline) {
                    // The outline follows the view's current size with 5 dp corners each time it
                    // is queried, so it tracks layout changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dpToPx(context, 5));
                }
            };
            this.coverView.setOutlineProvider(viewOutlineProvider);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, reported while the holder is not bound to a current
            // position.
            if (position != -1 && selectable) {
                lastSelected = selected;
                // A repeat tap on the selected cover does nothing, and selectItem is not called
                // again.
                if (lastSelected != position) {
                    selected = position;
                    // The payload only marks a partial change; since only the two-argument
                    // onBindViewHolder is overridden, the row is still bound in full.
                    notifyItemChanged(selected, R.id.editor_splicing_cover_border);
                    if (lastSelected >= 0) {
                        notifyItemChanged(lastSelected, R.id.editor_splicing_cover_border);
                    }
                    if (listener != null) {
                        PosterCover cover = (PosterCover) items.get(position);
                        ((PosterFragment) listener).selectItem(position, cover);
                    }
                }
            }
        }
    }

    /**
     * Declares no methods; the click handler casts the object to PosterFragment.
     */
    public interface OnCoverSelectListener {
    }

}
