/*
 * Binds a list of TextLayout backgrounds to a RecyclerView. Each thumbnail is loaded from a remote
 * asset path through one prebuilt Glide request that center-crops, rounds the corners and fixes
 * the size to the preview dimensions. When an item's cutoutBackgroundType is 1, its row shows a
 * download icon, plus a percentage while it downloads. The row at selectedIndex shows a border. A
 * click, when showDownload is set, moves the selection, refreshes the old and new rows and reports
 * the item to the listener; setSelectedIndex instead rebinds every row.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.R;

import app.database.entity.TextLayout;

import java.util.ArrayList;
import java.util.List;

public final class CutoutBackgroundAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    /**
     * Position of the highlighted row; it starts on the first item, so the first row shows a
     * border before any click.
     */
    public int selectedIndex = 0;
    /**
     * Holds TextLayout entries; bind and click both cast elements to TextLayout, so anything else
     * fails there.
     */
    public ArrayList items = new ArrayList<>();
    public CutoutBackgroundListener listener;
    /**
     * Gates click handling: while false, taps change no selection and reach no listener.
     */
    public boolean showDownload = true;

    public int previewHeight = 0;
    public int previewWidth = 0;
    public int radius;
    /**
     * Selection held before the latest click; onClick uses it to find the row whose border must be
     * removed.
     */
    public int previousSelected;
    /**
     * Glide request built once in the constructor; each bind only adds a URL with load.
     */
    public RequestBuilder requestBuilder;
    public RequestOptions imageOptions;

    public CutoutBackgroundAdapter(Context context, List<TextLayout> backgroundList) {
        this.inflater = LayoutInflater.from(context);
        if (backgroundList != null) {
            this.items.clear();
            this.items.addAll(backgroundList);
            notifyDataSetChanged();
        }
        // Corner radius in pixels, used both by Glide's RoundedCorners and by the view holder's
        // outline, so the picture's corners and the view's clip match.
        this.radius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        this.previewHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_height);
        this.previewWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_width);
        this.imageOptions = new RequestOptions()
                .transform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners(radius)));
        RequestBuilder<Drawable> baseRequest = Glide.with(context).asDrawable();
        int placeholder = com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6;
        // Error and placeholder share one drawable, and override decodes every thumbnail at the
        // preview width and height rather than the view's measured size.
        this.requestBuilder = baseRequest.error(placeholder)
                .placeholder(placeholder)
                .override(this.previewWidth, this.previewHeight)
                .apply(this.imageOptions);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_cutout_background_item, parent,
                false);
        return new CutoutBackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CutoutBackgroundViewHolder backgroundViewHolder = (CutoutBackgroundViewHolder) holder;
        // -1 is RecyclerView's NO_POSITION; any other position indexes items directly.
        if (position != -1) {
            TextLayout item = (TextLayout) items.get(position);
            int state = item.cutoutBackgroundType;
            String imageUrl;
            // Prefers thumbHigh and falls back to downloadPath when thumbHigh is null or empty;
            // both are appended to the same base URL.
            if (!TextUtils.isEmpty(item.thumbHigh)) {
                StringBuilder builder = new StringBuilder();
                builder.append("https://assets.example/photolib/");
                builder.append(item.thumbHigh);
                imageUrl = builder.toString();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("https://assets.example/photolib/");
                builder.append(item.downloadPath);
                imageUrl = builder.toString();
            }

            RequestBuilder request = this.requestBuilder.load(imageUrl);
            request.into(backgroundViewHolder.backgroundImage);
            // Type 1 marks a downloadable item. While its downloadState is 1, the text shows
            // item.progress, e.g. 45 becomes "45%".
            if (state == 1) {
                backgroundViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                int count = item.downloadState;
                if (count == 1) {
                    backgroundViewHolder.progressText.setVisibility(View.VISIBLE);
                    backgroundViewHolder.progressText.setText(item.progress + "%");
                } else {
                    backgroundViewHolder.progressText.setVisibility(View.GONE);
                }
            } else {
                backgroundViewHolder.downloadIcon.setVisibility(View.GONE);
                backgroundViewHolder.progressText.setVisibility(View.GONE);
            }

            // Both branches set visibility because a recycled holder keeps whatever its last bind
            // left.
            if (position == this.selectedIndex) {
                backgroundViewHolder.borderImage.setVisibility(View.VISIBLE);
            } else {
                backgroundViewHolder.borderImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets both fields to the same index and rebinds all rows, so the next click compares against
     * this index.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.previousSelected = index;
        notifyDataSetChanged();
    }


    public interface CutoutBackgroundListener {
        void onItemClick(int position, TextLayout textLayout);
    }

    public final class CutoutBackgroundViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        public AppCompatImageView backgroundImage;
        public AppCompatImageView borderImage;
        public AppCompatImageView downloadIcon;
        public AppCompatTextView progressText;

        public CutoutBackgroundViewHolder(View view) {
            super(view);
            this.backgroundImage = view.findViewById(R.id.iv_cutout_background_image);
            this.borderImage = view.findViewById(R.id.editor_cutout_background_border);
            this.downloadIcon = view.findViewById(R.id.iv_cutout_background_download);
            this.progressText = view.findViewById(R.id.tv_cutout_download_progress);
            view.setOnClickListener(this);
            // Clips the image view to a rounded rectangle of its current width and height, using
            // the same radius as the Glide transform.
            this.backgroundImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, backgroundImage.getWidth(),
                            backgroundImage.getHeight(), radius);
                }
            });
            this.backgroundImage.setClipToOutline(true);
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            if (position != -1) {
                // A click on the row already selected changes nothing and does not call the
                // listener.
                if (showDownload) {
                    previousSelected = selectedIndex;
                    if (previousSelected != position) {
                        selectedIndex = position;
                        // The new row is refreshed first, then the old one, so both borders are
                        // redrawn from the updated selectedIndex.
                        notifyItemChanged(selectedIndex);
                        // A negative previous selection is not passed to notifyItemChanged.
                        if (previousSelected >= 0) {
                            notifyItemChanged(previousSelected);
                        }

                        if (listener != null) {
                            listener.onItemClick(position, (TextLayout) items.get(position));
                        }
                    }
                }
            }
        }
    }
}
