/*
 * Shows a row of splicing layout previews, each loaded from a local image path, clipped to rounded
 * corners and sized from dimension resources. A border image is shown on the row at selectedIndex.
 * The constructor builds one shared Glide request with a placeholder, an error image, a fixed size
 * and a center-crop-then-round transformation, which every bind reuses with a different path.
 * Clicking a row other than the selected one reports its position to
 * OnSplicingLayoutClickListener; selectedIndex itself is only read, never updated, within this
 * adapter.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.List;

import app.database.entity.WatermarkLayout;

public final class SplicingLayoutAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public ArrayList<WatermarkLayout> items = new ArrayList<>();
    public RequestBuilder requestBuilder;
    public RequestOptions requestOptions;
    public OnSplicingLayoutClickListener listener;
    public int itemHeight = 0;
    public int itemWidth = 0;
    /**
     * Pixel radius shared by the Glide rounding and by both outline clips, so the image corners
     * and the border corners match.
     */
    public int cornerRadius;
    /**
     * Starts at 0, so the first preview shows the border until selectedIndex changes.
     */
    public int selectedIndex = 0;
    public int lastSelectedIndex = 0;

    public SplicingLayoutAdapter(Context mContext, List<WatermarkLayout> items) {
        inflater = LayoutInflater.from(mContext);
        // The list is copied, so later changes to the caller's list do not reach the adapter; a
        // null list leaves it empty.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        cornerRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.editor_multiple_radius);
        itemHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.editor_multiple_layout_height);
        itemWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.editor_multiple_layout_width);
        // Center crop runs before rounding, so the image is first filled to the target size and
        // then its corners are cut.
        requestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius)));
        // override asks Glide to decode at the item's width and height from resources, and the
        // same icon stands in both while loading and on failure.
        requestBuilder = Glide.with(mContext).asDrawable()
                .error(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6)
                .placeholder(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6)
                .override(itemWidth, itemHeight)
                .apply(requestOptions);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SplicingLayoutViewHolder holder = (SplicingLayoutViewHolder) viewHolder;
        if (items != null) {
            // Each bind reuses the shared builder and changes only the path, keeping size,
            // placeholder and corners the same for all rows.
            requestBuilder.load(items.get(position).localPath)
                    .into(holder.icon);
            if (position == selectedIndex) {
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.border.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.editor_adapter_layout_splicing, parent, false);
        return new SplicingLayoutViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }


    public final class SplicingLayoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView icon;
        public AppCompatImageView border;

        public SplicingLayoutViewHolder(View itemView) {
            super(itemView);
            icon = (AppCompatImageView) itemView.findViewById(R.id.iv_splicing_layout_icon);
            border = (AppCompatImageView) itemView.findViewById(R.id.editor_splicing_layout_border);
            itemView.setOnClickListener(this);

            // The outline is computed from the icon's current width and height each time it is
            // requested, so the clip follows the view's laid-out size.
            ViewOutlineProvider mOutlineProviderOne = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, icon.getWidth(), icon.getHeight(), cornerRadius);
                }
            };

            icon.setOutlineProvider(mOutlineProviderOne);
            // setClipToOutline makes the view draw inside that rounded rectangle, which also
            // rounds the placeholder and error images that Glide's transformation does not touch.
            icon.setClipToOutline(true);
            ViewOutlineProvider mOutlineProviderTwo = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, border.getWidth(), border.getHeight(), cornerRadius);
                }
            };
            border.setOutlineProvider(mOutlineProviderTwo);
            border.setClipToOutline(true);
        }

        @Override
        public final void onClick(View v) {
            // NO_POSITION (-1) is returned while the row is being removed, so such clicks are
            // dropped.
            int position = getAdapterPosition();
            if (position != -1) {
                // Clicking the already selected layout is ignored.
                if (selectedIndex != position) {
                    if (listener != null) {
                        // The listener gets only the position; the border moves only after
                        // selectedIndex is set and the row is rebound.
                        listener.onItemClick(position);
                    }
                }
            }
        }
    }


    public interface OnSplicingLayoutClickListener {
        void onItemClick(int position);
    }
}
