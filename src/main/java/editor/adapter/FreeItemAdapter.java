/*
 * Shows MaskLayout background choices in a strip where one row at a time is selected. When
 * hasColorOption is true, row 0 is a colour entry with a title and icon, the MaskLayout at index 0
 * is never displayed, and rows from 1 show thumbnails. Thumbnails go through one Glide request
 * built in the constructor, and the source is chosen from freeType and network state. A click
 * moves selectedPosition, rebinds the old and new rows, and reports only the position through
 * OnFreeSelectedListener. mode and textColor restyle each holder as it is created.
 */
package editor.adapter;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import android.graphics.Bitmap;
import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.R;
import app.database.entity.MaskLayout;
import app.editor.contract.EditorView2;
import app.util2.ShopUtils;

import java.util.ArrayList;
import java.util.List;

public final class FreeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resource lookups, the network check and the colour row's own Glide request.
     */
    public Context context;
    public int selectedPosition = 0;
    /**
     * Holds the row that was selected before the latest click, so onClick can rebind it.
     */
    public int previousSelected;
    /**
     * Raw list of MaskLayout values, cast back on each bind.
     */
    public ArrayList items = new ArrayList();
    // When false, clicks do not change the selection.
    public boolean selectable = true;
    public LayoutInflater inflater;
    public OnFreeSelectedListener listener;
    /**
     * The preview size comes from dimension resources and is the Glide override size for every
     * thumbnail.
     */
    public int previewHeight = 0;
    public int previewWidth = 0;
    public int cornerRadius;
    /**
     * When true, row 0 is drawn as the colour entry instead of items.get(0).
     */
    public boolean hasColorOption = true;
    /**
     * Cleared by the free background panel when it makes the adapter; no row reads it yet.
     */
    public boolean isEditMode;
    /**
     * Read only in the FreeViewHolder constructor; holders built earlier keep their styling.
     */
    public EditorView2.BackgroundStyle mode = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * Applied to row titles only when mode is not DEFAULT.
     */
    public int textColor = Color.BLACK;
    public RequestOptions requestOptions;
    public RequestBuilder requestBuilder;

    public FreeItemAdapter(Context context, List<MaskLayout> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list leaves items empty, so no rows are shown.
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            this.notifyDataSetChanged();
        }

        this.cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        this.previewHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_height);
        this.previewWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_width);
        // CenterCrop fills the preview box first; RoundedCorners then rounds that cropped bitmap
        // by cornerRadius pixels.
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCorners(this.cornerRadius));
        this.requestOptions = new RequestOptions().transform(transformation);
        // The casts only retype the builder chain; the result is one request with a shared error
        // and placeholder icon, a fixed size, and the crop-and-round options.
        this.requestBuilder = ((RequestBuilder)((RequestBuilder)((RequestBuilder) Glide.with(context).asDrawable().error(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6)).placeholder(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6)).override(this.previewWidth, this.previewHeight)).apply(this.requestOptions);
    }

    /**
     * Sets both fields to the same value and rebinds every row, because the row that was selected
     * before is not tracked here.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.previousSelected = position;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.editor_adapter_free_item, parent,  false);
        return new FreeItemAdapter.FreeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        FreeItemAdapter.FreeViewHolder holder = (FreeItemAdapter.FreeViewHolder)viewHolder;
        if (position != -1) {
            if (this.hasColorOption) {
                // The colour row takes its title from a string resource and loads its icon through
                // a separate Glide request without the preview transform, then hides the thumbnail
                // view.
                if (position == 0) {
                    holder.titleText.setText(this.context.getResources().getString(R.string.draw_color));
                    Glide.with(this.context).load(R.drawable.editor_ic_color).into(holder.colorIcon);
                    holder.colorLayout.setVisibility(View.VISIBLE);
                    holder.iconImage.setVisibility(View.GONE);
                } else {
                    // The title is cleared because a recycled holder may have shown the colour row
                    // before.
                    holder.titleText.setText("");
                    MaskLayout item = (MaskLayout)this.items.get(position);
                    int kind = item.freeType;
                    // Kind 0 loads thumbPath directly. Kinds other than 0 and 2 load no image, so
                    // the row keeps the recycled one.
                    if (kind == 0) {
                        this.requestBuilder.load(item.thumbPath).into(holder.iconImage);
                    } else if (kind == 2) {
                        if (ShopUtils.isNetworkAvailable(this.context)) {
                            StringBuilder b = new StringBuilder();
                            // For kind 2 while online, the result of DownloadPaths.thumbUrl() is placed before
                            // thumbPath. Offline, localPath is loaded instead.
                            b.append(DownloadPaths.thumbUrl());
                            b.append(item.thumbPath);
                            String url = b.toString();
                            this.requestBuilder.load(url).into(holder.iconImage);
                        } else {
                            this.requestBuilder.load(item.localPath).into(holder.iconImage);
                        }
                    }
                    holder.colorLayout.setVisibility(View.GONE);
                    holder.iconImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.titleText.setText("");
                MaskLayout item = (MaskLayout)this.items.get(position);
                int kind = item.freeType;
                if (kind == 0) {
                    this.requestBuilder.load(item.thumbPath).into(holder.iconImage);
                } else if (kind == 2) {
                    if (ShopUtils.isNetworkAvailable(this.context)) {
                        StringBuilder b = new StringBuilder();
                        b.append(DownloadPaths.thumbUrl());
                        b.append(item.thumbPath);
                        String url = b.toString();
                        this.requestBuilder.load(url).into(holder.iconImage);
                    } else {
                        this.requestBuilder.load(item.localPath).into(holder.iconImage);
                    }
                }

                holder.colorLayout.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.VISIBLE);
            }

            // Only the row whose index equals selectedPosition shows the border, so rebinding the
            // old and new rows moves it.
            if (position == this.selectedPosition) {
                holder.borderImage.setVisibility(View.VISIBLE);
            } else {
                holder.borderImage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Receives only the new position; the caller reads the item from items.
     */
    public interface OnFreeSelectedListener {
        void onFreeItemSelected(int position);
    }

    public class FreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView iconImage;
        public AppCompatTextView titleText;
        public AppCompatImageView borderImage;
        public AppCompatImageView colorIcon;
        public LinearLayout colorLayout;

        public FreeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconImage = (AppCompatImageView)itemView.findViewById(R.id.iv_free_icon);
            this.titleText = (AppCompatTextView)itemView.findViewById(R.id.tv_free_title);
            this.borderImage = (AppCompatImageView)itemView.findViewById(R.id.editor_free_border);
            this.colorIcon = (AppCompatImageView)itemView.findViewById(R.id.iv_free_color_icon);
            this.colorLayout = (LinearLayout)itemView.findViewById(R.id.ll_free_color);
            itemView.setOnClickListener(this);
            // In a non-default theme each new holder gets the theme title color, a white rounded
            // background for the colour entry, and a tint on the colour icon.
            if (mode != EditorView2.BackgroundStyle.DEFAULT) {
                this.titleText.setTextColor(textColor);
                this.colorLayout.setBackground(context.getResources().getDrawable(R.drawable.editor_free_bg_default_white_shape));
                this.colorIcon.setColorFilter(context.getResources().getColor(R.color.editor_white_mode_free_bg_color));
            }

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1 && FreeItemAdapter.this.selectable) {
                // A click on the current selection does nothing. A negative previous selection is
                // not redrawn.
                previousSelected = selectedPosition;
                // Example: with the colour row 0 selected, a click on row 3 rebinds rows 3 and 0
                // and reports 3; a second click on row 3 does nothing.
                if (position != previousSelected) {
                    selectedPosition = position;
                    notifyItemChanged(position);
                    if (previousSelected >= 0) {
                        notifyItemChanged(previousSelected);
                    }

                    if (listener != null) {
                        listener.onFreeItemSelected(position);
                    }
                }

            }
        }
    }

}
