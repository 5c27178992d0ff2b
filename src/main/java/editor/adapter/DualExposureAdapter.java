/*
 * Binds BitmapStyle items to exposure tiles. Each tile shows the item's name and, when the item
 * has a bitmap, its overlay bitmap or base bitmap loaded through Glide with center-crop and
 * rounded corners. The selected tile gets a shaped border and the theme color on its title; the
 * others use tintColor under a non-DEFAULT style and white otherwise. A click treats the listener
 * as a DualExposureFragment and updates that fragment's selection and exposure flags. It also
 * passes the chosen item, and for the first item the strength, to the fragment's editor callback,
 * refreshes the fragment's adapter, and enables the strength controls for every item except the
 * last.
 */
package editor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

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

import app.brush.BitmapStyle;
import app.editor.contract.DualExposureCallback;
import app.editor.contract.EditorView2.BackgroundStyle;
import editor.ui.DualExposureFragment;

import java.util.ArrayList;
import java.util.List;

public final class DualExposureAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public Context context;
    public RequestOptions imageOptions;
    /**
     * Highlighted row; it starts on the first item.
     */
    public int selectedIndex = 0;
    public ArrayList items = new ArrayList<>();
    public DualExposureListener listener;
    /**
     * Under a non-DEFAULT style, new holders show the cover view, and binds with titles enabled
     * hide it again and color titles with tintColor.
     */
    public BackgroundStyle backgroundType = BackgroundStyle.DEFAULT;
    public int tintColor = -16777216;
    public int radius;
    public Paint paint;
    /**
     * Gates both the cover and title handling in onBindViewHolder and all click handling.
     */
    public boolean titleEnabled = true;

    public DualExposureAdapter(Context context, List list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
        }

        this.radius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        // Shared Glide options; each bind adds its own square override sized to the image view's
        // current width.
        this.imageOptions = new RequestOptions()
                .transform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners(radius)));
        this.paint = new Paint();
        this.paint.setStrokeWidth(1.0F);
        this.paint.setAntiAlias(true);
        this.paint.setAlpha(230);
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_dual_exposure, parent, false);
        return new DualExposureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Bitmap bitmap;
        DualExposureViewHolder viewHolder = (DualExposureViewHolder) holder;
        try {
            // The view holder constructor shows the cover for non-DEFAULT styles; it is hidden
            // here only when titles are enabled.
            if (backgroundType != BackgroundStyle.DEFAULT && titleEnabled) {
                viewHolder.coverView.setVisibility(View.GONE);
                viewHolder.exposureTitle.setTextColor(tintColor);
            }
            if (position != -1) {
                viewHolder.exposureTitle.setText(((BitmapStyle) this.items.get(position)).name);
                // Square target size taken from the laid-out image view; e.g. a 200 px wide tile
                // requests a 200 by 200 image.
                int width = viewHolder.exposureImage.getWidth();
                // Items without a base bitmap keep their title but get no image or selection
                // highlight.
                if (((BitmapStyle) this.items.get(position)).bitmap != null) {
                    // overlayBitmap takes precedence over the base bitmap when both are set.
                    if (((BitmapStyle) this.items.get(position)).overlayBitmap != null) {
                        bitmap = ((BitmapStyle) this.items.get(position)).overlayBitmap;
                    } else {
                        bitmap = ((BitmapStyle) this.items.get(position)).bitmap;
                    }

                    RequestBuilder glideRequest = Glide.with(this.context).load(bitmap)
                            .apply(this.imageOptions)
                            .override(width, width);

                    glideRequest.into(viewHolder.exposureImage);
                    // The selected row's title uses the theme color whatever the backgroundType
                    // is.
                    if (position == this.selectedIndex) {
                        viewHolder.borderImage.setBackgroundResource(R.drawable.editor_dual_exposure_shape);
                        Resources resources = this.context.getResources();
                        int resColor = resources.getColor(R.color.editor_theme_color);
                        viewHolder.exposureTitle.setTextColor(resColor);
                    } else {
                        viewHolder.borderImage.setBackground(null);
                        if (this.backgroundType != BackgroundStyle.DEFAULT) {
                            viewHolder.exposureTitle.setTextColor(tintColor);
                        } else {
                            Resources resources = this.context.getResources();
                            int color = resources.getColor(R.color.editor_white);
                            viewHolder.exposureTitle.setTextColor(color);
                        }
                    }
                } else {
                    // Clears any image a recycled holder still shows from its previous item.
                    Glide.with(this.context).clear(viewHolder.exposureImage);
                    viewHolder.borderImage.setBackground(null);
                    if (this.backgroundType != BackgroundStyle.DEFAULT) {
                        viewHolder.exposureTitle.setTextColor(tintColor);
                    } else {
                        viewHolder.exposureTitle.setTextColor(this.context.getResources().getColor(R.color.editor_white));
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    public interface DualExposureListener {
    }

    public final class DualExposureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView exposureImage;
        public AppCompatImageView borderImage;
        public AppCompatTextView exposureTitle;
        public View coverView;

        public DualExposureViewHolder(View view) {
            super(view);
            exposureImage = view.findViewById(R.id.editor_dual_img);
            borderImage = view.findViewById(R.id.editor_dual_border);
            exposureTitle = view.findViewById(R.id.editor_dual_exposure_title);
            coverView = view.findViewById(R.id.editor_bg_cover);
            view.setOnClickListener(this);
            // The title tint and cover are applied once at creation for non-DEFAULT styles; later
            // binds may change the title color.
            if (backgroundType != BackgroundStyle.DEFAULT) {
                Resources resources = context.getResources();
                int color = resources.getColor(R.color.editor_black_ten);
                exposureTitle.setTextColor(color);
                coverView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                if (titleEnabled && listener != null) {
                    // The listener must be a DualExposureFragment; any other type fails this cast
                    // with ClassCastException.
                    DualExposureFragment editorFragment = (DualExposureFragment) listener;

                    // Nothing happens when the fragment's item list is null or empty.
                    if (editorFragment.items != null && editorFragment.items.size() > 0) {
                        editorFragment.exposureParams.setFlags(position);
                        editorFragment.selectedIndex = position;
                        editorFragment.selectedItem = editorFragment.items.get(position);
                        // The first item also pushes the fragment's current strength to the editor
                        // before the selected item is sent.
                        if (position == 0) {
                            DualExposureCallback editorCallback = editorFragment.editorListener;
                            if (editorCallback != null) {
                                int strength = editorFragment.strength;
                                editorCallback.setStrength(strength);
                                editorCallback = editorFragment.editorListener;
                                BitmapStyle style = editorFragment.selectedItem;
                                editorCallback.setSelectedItem(style);
                            }
                        } else {
                            DualExposureCallback editorCallback = editorFragment.editorListener;
                            if (editorCallback != null) {
                                BitmapStyle style = editorFragment.selectedItem;
                                editorCallback.setSelectedItem(style);
                            }
                        }

                        // The fragment's adapter is updated here rather than this one. Its
                        // selectedIndex is set before notifyItemChanged is called with the old index and then the
                        // new one.
                        DualExposureAdapter adapter = editorFragment.adapter;
                        int previousIndex = adapter.selectedIndex;
                        adapter.selectedIndex = position;
                        adapter.notifyItemChanged(previousIndex);
                        adapter = editorFragment.adapter;
                        adapter.notifyItemChanged(adapter.selectedIndex);
                        // The last item cannot be adjusted
                        if (position == editorFragment.items.size() - 1) {
                            // With five items, for example, only position 4 hides the adjust
                            // layout and disables the seek bar; any other position turns both back
                            // on.
                            editorFragment.strengthSeekBar.setEnabled(false);
                            editorFragment.adjustLayout.setVisibility(View.GONE);
                        } else {
                            editorFragment.adjustLayout.setVisibility(View.VISIBLE);
                            editorFragment.strengthSeekBar.setEnabled(true);
                        }
                    }
                }
            }
        }
    }
}
