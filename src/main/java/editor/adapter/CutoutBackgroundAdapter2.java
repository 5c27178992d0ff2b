/*
 * Shows StickerLayout cutout thumbnails in a strip where one row at a time is selected. The
 * constructor copies the list, reads the preview size and corner radius from dimension resources,
 * and builds one Glide request that every bind reuses. onBindViewHolder chooses the image source
 * and the download badge from cutoutStencilType, and draws a border on the row whose index equals
 * selectedPosition. A click in the holder moves selectedPosition, rebinds the old and new rows,
 * and passes the chosen item to listener. setSelectedPosition sets the selection from outside and
 * rebinds every row.
 */
package editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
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
import app.database.entity.StickerLayout;
import app.util2.ShopUtils;

import java.util.ArrayList;
import java.util.List;

public final class CutoutBackgroundAdapter2
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Starts at 0, so the first row shows the border before any click.
     */
    public int selectedPosition = 0;
    /**
     * Holds the row that was selected before the latest click, so onClick can rebind it and clear
     * its border.
     */
    public int previousSelected;
    public Context context;
    /**
     * Raw list of StickerLayout values; both onBindViewHolder and onClick cast each entry back on
     * read.
     */
    public ArrayList items = new ArrayList();
    // When false, clicks do not change the selection.
    public boolean selectable = true;
    /**
     * The same radius feeds the Glide RoundedCorners transform and each holder's outline clip, so
     * the bitmap corners and the view clip line up.
     */
    public int cornerRadius;
    public int previewHeight = 0, previewWidth = 0;
    public LayoutInflater inflater;
    public OnItemSelectedListener listener;
    public RequestOptions requestOptions;
    /**
     * Built once in the constructor; each bind only calls load(...).into(...) on it, so every row
     * gets the same placeholder, size and transform.
     */
    public RequestBuilder requestBuilder;

    public CutoutBackgroundAdapter2(Context context, List<StickerLayout> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list leaves items empty, so getItemCount returns 0 and no rows are bound.
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            this.notifyDataSetChanged();
        }

        this.cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        this.previewHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_cutout_preview_height);
        this.previewWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_cutout_preview_width);
        // CenterCrop runs first and fills the preview box; the corners of that cropped bitmap are
        // then rounded by cornerRadius pixels.
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCorners(this.cornerRadius));
        this.requestOptions = new RequestOptions().transform(transformation);
        // The same mipmap icon serves as placeholder and error image; override decodes each
        // thumbnail at previewWidth by previewHeight.
        this.requestBuilder = Glide.with(context).asDrawable().error(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6).placeholder(com.fenvaro.lib.photos.stickershop.R.mipmap.icon_photo6).override(this.previewWidth, this.previewHeight).apply(this.requestOptions);
    }

    /**
     * Sets both fields to the same value, so the next click compares against it; every row is
     * rebound because the row that was selected before is not tracked here.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.previousSelected = position;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_cutout_background_item, parent,  false);
        return new CutoutBackgroundAdapter2.CutoutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CutoutBackgroundAdapter2.CutoutViewHolder holder = (CutoutBackgroundAdapter2.CutoutViewHolder)viewHolder;
        // -1 is RecyclerView.NO_POSITION, and nothing is bound for it.
        if (position != -1) {
            StickerLayout item = (StickerLayout)this.items.get(position);
            int kind = item.cutoutStencilType;
            // The remote thumbnail address is a fixed prefix followed by cutoutThumbHigh.
            StringBuilder builder = new StringBuilder();
            builder.append("https://cdn.example/photolib/");
            builder.append(item.cutoutThumbHigh);
            String url = builder.toString();
            // Kind 1 always loads the remote thumbnail and shows the download icon; the percentage
            // shows only while downloadState is 1, e.g. progress 40 shows "40%".
            if (kind == 1) {
                this.requestBuilder.load(url).into(holder.cutoutImage);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                if (item.downloadState == 1) {
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(item.progress + "%");
                } else {
                    holder.progressText.setVisibility(View.GONE);
                }
            } else if (kind == 2 || kind == 0) {
                if (ShopUtils.isNetworkAvailable(this.context)) {
                    this.requestBuilder.load(url).into(holder.cutoutImage);
                } else {
                    this.requestBuilder.load(item.cutoutThumbLocalPath).into(holder.cutoutImage);
                }

                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
            }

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

    public interface OnItemSelectedListener {
        void onItemSelected(int position, @NonNull StickerLayout item);
    }

    public class CutoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView cutoutImage;
        public AppCompatImageView borderImage;
        public AppCompatImageView downloadIcon;
        public AppCompatTextView progressText;

        public CutoutViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cutoutImage = (AppCompatImageView)itemView.findViewById(R.id.iv_cutout_background_image);
            this.borderImage = (AppCompatImageView)itemView.findViewById(R.id.editor_cutout_background_border);
            this.downloadIcon = (AppCompatImageView)itemView.findViewById(R.id.iv_cutout_background_download);
            this.progressText = (AppCompatTextView)itemView.findViewById(R.id.tv_cutout_download_progress);
            itemView.setOnClickListener(this);
            // Clips the image view itself to a rounded rectangle of its current size, so the
            // placeholder is rounded as well as the loaded bitmap.
            this.cutoutImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, CutoutViewHolder.this.cutoutImage.getWidth(), CutoutViewHolder.this.cutoutImage.getHeight(), CutoutBackgroundAdapter2.this.cornerRadius);
                }
            });
            this.cutoutImage.setClipToOutline(true);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 while the holder is being removed or an adapter update
            // has not yet been laid out.
            int position = getAdapterPosition();
            if (position != -1 && CutoutBackgroundAdapter2.this.selectable) {
                // Example: with row 2 selected, a click on row 5 sets selectedPosition to 5,
                // rebinds rows 5 and 2, and passes 5 and items.get(5) to listener. A click on row
                // 5 again does nothing. The >= 0 check skips rebinding when the previous selection
                // was set negative.
                previousSelected = selectedPosition;
                if (position != previousSelected) {
                    selectedPosition = position;
                    notifyItemChanged(position);
                    if (previousSelected >= 0) {
                        notifyItemChanged(previousSelected);
                    }

                    if (listener != null) {
                        listener.onItemSelected(position, (StickerLayout)items.get(position));
                    }
                }

            }
        }
    }
}
