/*
 * Binds the splicing shop's WatermarkLayout rows to a two-column grid of centre-cropped, rounded
 * previews loaded through one shared Glide request, and turns taps into a download or a visit to
 * the detail page. The constructor copies the given rows into items. refreshItem writes new
 * progress and state into those row objects and redraws one row. Both click paths find the row by
 * adapter position and cast listener to the hosting StickerShopFragment2, whose fields they read
 * and write, so taps do nothing until listener is set. A download marks the row as downloading,
 * runs MarkStickerRunnable on a new thread, enqueues the download work and observes it for the
 * fragment's view lifecycle.
 */
package app.sticker.adapter;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.stickershop.view.CircleProgressView;

import app.database.entity.WatermarkLayout;
import app.sticker.DownloadStateObserver3;
import app.sticker.MarkStickerRunnable;
import app.sticker.StickerShopFragment2;
import app.util2.ShopUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the splicing shop's WatermarkLayout rows, as FreeBackgroundAdapter is for backgrounds:
 * splicingType 0 and 2 show the downloaded image, 1 the thumbnail with a download button and,
 * while downloading, the progress.
 */
public final class StickerShopAdapter extends RecyclerView.Adapter {
    /**
     * Built once in the constructor with size, placeholder and transforms; each bind only supplies
     * the source to load into it.
     */
    public RequestBuilder requestBuilder;
    public LayoutInflater inflater;
    /**
     * Half the display width in pixels, which is also the width each preview is decoded at.
     */
    public int itemWidth;
    /** When false, splicingType 1 rows hide the download button and the progress. */
    public boolean showProgress;
    /**
     * The adapter's own list holding the same row objects it was given, so progress written here
     * is seen through any other list holding those objects.
     */
    public ArrayList items = new ArrayList();
    /**
     * Taps are ignored while this is null; once set it must be a StickerShopFragment2, because
     * both click handlers cast it to one.
     */
    public ShopAdapterListener listener;

    public StickerShopAdapter(Context context, RequestManager requestManager, List<WatermarkLayout> list, boolean show) {
        this.inflater = LayoutInflater.from(context);
        this.showProgress = show;
        // A null or empty list leaves items empty, and the grid shows no rows.
        if (list != null && list.size() > 0) {
            this.items.addAll(list);
        }
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.sticker_free_shop_radius);
        // The crop runs before the rounding, so the corners are cut on the cropped tile and not on
        // the source image.
        RequestOptions options = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        // two columns
        this.itemWidth = outMetrics.widthPixels / 2;
        // The error and placeholder are the same drawable, so a failed load looks the same as one
        // still in flight.
        this.requestBuilder = requestManager.asBitmap().error(R.drawable.ic_no_date).placeholder(R.drawable.ic_no_date)
                .override(this.itemWidth, (int) (this.itemWidth * 1.3f)).apply(options);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SplicingHolder(inflater.inflate(R.layout.sticker_adapter_free_background, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SplicingHolder holder = (SplicingHolder) viewHolder;
        // A null row is skipped, and the recycled holder keeps whatever it showed for its previous
        // row.
        WatermarkLayout splicing = (WatermarkLayout) items.get(position);
        if (splicing == null) {
            return;
        }
        if (splicing.splicingType == 1) {
            // Progress appears only when the page shows progress at all and the row's
            // downloadState is 1, the state the download tap checks before its "Downloading!"
            // message.
            boolean downloading = showProgress && splicing.downloadState == 1;
            // The ring and text are filled even while hidden, so they are current when a later
            // state change shows them.
            holder.progressView.setProgress(splicing.progress);
            holder.progressText.setText(splicing.progress + "%");
            holder.progressView.setVisibility(downloading ? View.VISIBLE : View.GONE);
            holder.progressText.setVisibility(downloading ? View.VISIBLE : View.GONE);
            // The button stays visible during a download, so a second tap reaches the
            // "Downloading!" check in download.
            holder.downloadButton.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            // Remote rows load their thumbnail from the shared thumbnail base plus the row's
            // thumbPath.
            requestBuilder.load(DownloadPaths.thumbUrl() + splicing.thumbPath).into(holder.previewImage);
        } else {
            // Recycled holders may come from a remote row, so all three download views are hidden
            // for rows loaded from localPath.
            holder.progressText.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            requestBuilder.load(splicing.localPath).into(holder.previewImage);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /** Shows a row's new progress and download state. An index past the end is ignored. */
    public void refreshItem(WatermarkLayout splicing, int index) {
        // An index at or past the size is skipped; notifyItemChanged rebinds just that row through
        // onBindViewHolder.
        if (items != null && index < items.size()) {
            WatermarkLayout item = (WatermarkLayout) items.get(index);
            // Only progress and downloadState are copied; the passed layout's other fields are
            // ignored.
            item.progress = splicing.progress;
            item.downloadState = splicing.downloadState;
            notifyItemChanged(index);
        }
    }

    public final class SplicingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView previewImage;
        public AppCompatImageView downloadButton;
        public CircleProgressView progressView;
        public AppCompatTextView progressText;

        public SplicingHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.iv_free_shop_preview);
            downloadButton = itemView.findViewById(R.id.iv_free_shop_download);
            progressView = itemView.findViewById(R.id.circle_progress);
            progressText = itemView.findViewById(R.id.tv_free_shop_progress);
            // The whole tile opens the detail page, while the download button gets its own
            // listener below.
            itemView.setOnClickListener(this);
            downloadButton.setOnClickListener(v -> download());
        }

        /** Downloads the row's layout, or says it is downloading already. */
        private void download() {
            // NO_POSITION is returned while the row is being removed or before layout places it.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            // The row is taken from items, but the downloading check below reads fragment.stickers
            // at the same index, so both lists must keep the same order.
            WatermarkLayout splicing = (WatermarkLayout) items.get(position);
            StickerShopFragment2 fragment = (StickerShopFragment2) listener;
            if (splicing == null || fragment.getActivity() == null || fragment.stickers == null) {
                return;
            }
            if (!ShopUtils.isNetworkAvailable(fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                return;
            }
            if (((WatermarkLayout) fragment.stickers.get(position)).downloadState == 1) {
                Toast.makeText(fragment.getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
                return;
            }
            // downloadQueue is replaced with a copy of the fragment's current list on each
            // download that gets past the checks.
            fragment.downloadQueue.clear();
            fragment.downloadQueue.addAll(fragment.stickers);
            // The state is set on the row before the redraw, so the bind shows the progress ring
            // at once.
            splicing.downloadState = 1;
            refreshItem(splicing, position);
            // MarkStickerRunnable is given the fragment and the row and runs on its own thread,
            // off the main thread.
            new Thread(new MarkStickerRunnable(fragment, splicing)).start();
            // The observer is tied to the fragment's view lifecycle and is given the row position
            // it reports progress for.
            DownLoadSingleFileWork.enqueueDownload(fragment.getActivity(), splicing)
                    .observe(fragment.getViewLifecycleOwner(), new DownloadStateObserver3(fragment, position));
        }

        /** Opens the layout's detail page; from the editor, for the result to hand back. */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            WatermarkLayout splicing = (WatermarkLayout) items.get(position);
            StickerShopFragment2 fragment = (StickerShopFragment2) listener;
            if (splicing == null || fragment.getActivity() == null) {
                return;
            }
            // The tapped position is recorded on the fragment before either launch path is taken.
            fragment.scrollPosition = position;
            Intent intent = new Intent(fragment.getActivity(), ShopDetailActivity.class);
            // Extras the detail page reads; "splicing" tells it which shop's rows to look up.
            intent.putExtra("shop_editor_type", "splicing");
            intent.putExtra("shop_image_size", fragment.imageSize);
            intent.putExtra("shop_select_position", position);
            intent.putExtra("shop_request_code", fragment.requestCode);
            intent.putExtra("shop_style_type", fragment.styleType);
            intent.putExtra("isImmersiveStatusBar", fragment.immersiveStatusBar);
            // the detail page finds its item by the file name, from the home as from the editor
            intent.putExtra("shop_file_name", splicing.fileName);
            // From the editor the page is started for a result under the fragment's requestCode;
            // from elsewhere it is started plainly.
            if (fragment.fromEditor) {
                // one-based, as the background shop's freePosition; handed back as posterPosition
                fragment.posterPosition = position + 1;
                // For example, tapping the first tile, position 0, stores posterPosition 1.
                intent.putExtra("key_is_from_editor", true);
                fragment.startActivityForResult(intent, fragment.requestCode);
            } else {
                fragment.startActivity(intent);
            }
        }
    }

    /** The splicing page the rows report to. */
    public interface ShopAdapterListener {
    }
}
