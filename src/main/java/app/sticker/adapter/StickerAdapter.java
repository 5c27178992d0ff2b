/*
 * Binds the poster shop's BackgroundLayout rows to a two-column grid of centre-cropped, rounded
 * previews loaded through one shared Glide request, and turns taps into a download or a visit to
 * the detail page. The constructor copies the given rows into items. updateItem writes new
 * progress and state into those row objects and redraws one row. Both click paths find the row by
 * adapter position and cast listener to the hosting PosterShopFragment, whose fields they read and
 * write, so taps do nothing until listener is set. A download marks the row as downloading, hands
 * it to the repository on a new thread, enqueues the download work and observes it for the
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

import app.database.dao.MaterialDaoImpl;
import app.database.entity.BackgroundLayout;
import app.sticker.DownloadStateObserver2;
import app.sticker.PosterShopFragment;
import app.util2.ShopUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the poster shop's BackgroundLayout rows, as FreeBackgroundAdapter is for backgrounds:
 * posterType 0 and 2 show the downloaded image, 1 the thumbnail with a download button and, while
 * downloading, the progress.
 */
public final class StickerAdapter extends RecyclerView.Adapter {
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
    /** When false, posterType 1 rows hide the download button and the progress. */
    public boolean showProgress;
    /**
     * The adapter's own list holding the same row objects it was given, so progress written here
     * is seen through any other list holding those objects.
     */
    public ArrayList items = new ArrayList();
    /**
     * Taps are ignored while this is null; once set it must be a PosterShopFragment, because both
     * click handlers cast it to one.
     */
    public StickerAdapterListener listener;

    public StickerAdapter(Context context, RequestManager requestManager, List<BackgroundLayout> list, boolean show) {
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
        return new PosterHolder(inflater.inflate(R.layout.sticker_adapter_free_background, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PosterHolder holder = (PosterHolder) viewHolder;
        // A null row is skipped, and the recycled holder keeps whatever it showed for its previous
        // row.
        BackgroundLayout poster = (BackgroundLayout) items.get(position);
        if (poster == null) {
            return;
        }
        if (poster.posterType == 1) {
            // Progress appears only when the page shows progress at all and the row's
            // downloadState is 1, the state the download tap checks before its "Downloading!"
            // message.
            boolean downloading = showProgress && poster.downloadState == 1;
            // The ring and text are filled even while hidden, so they are current when a later
            // state change shows them.
            holder.progressView.setProgress(poster.progress);
            holder.progressText.setText(poster.progress + "%");
            holder.progressView.setVisibility(downloading ? View.VISIBLE : View.GONE);
            holder.progressText.setVisibility(downloading ? View.VISIBLE : View.GONE);
            // The button stays visible during a download, so a second tap reaches the
            // "Downloading!" check in download.
            holder.downloadButton.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            // Remote rows load their thumbnail from the shared thumbnail base plus the row's
            // thumbPath.
            requestBuilder.load(DownloadPaths.thumbUrl() + poster.thumbPath).into(holder.previewImage);
        } else {
            // Recycled holders may come from a remote row, so all three download views are hidden
            // for rows loaded from localPath.
            holder.progressText.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            requestBuilder.load(poster.localPath).into(holder.previewImage);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /** Shows a row's new progress and download state. An index past the end is ignored. */
    public void updateItem(BackgroundLayout poster, int index) {
        // An index at or past the size is skipped; notifyItemChanged rebinds just that row through
        // onBindViewHolder.
        if (items != null && index < items.size()) {
            BackgroundLayout item = (BackgroundLayout) items.get(index);
            // Only progress and downloadState are copied; the passed poster's other fields are
            // ignored.
            item.progress = poster.progress;
            item.downloadState = poster.downloadState;
            notifyItemChanged(index);
        }
    }

    public final class PosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView previewImage;
        public AppCompatImageView downloadButton;
        public CircleProgressView progressView;
        public AppCompatTextView progressText;

        public PosterHolder(View itemView) {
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

        /** Downloads the row's poster, or says it is downloading already. */
        private void download() {
            // NO_POSITION is returned while the row is being removed or before layout places it.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            // The row is taken from items, but the downloading check below reads fragment.stickers
            // at the same index, so both lists must keep the same order.
            BackgroundLayout poster = (BackgroundLayout) items.get(position);
            PosterShopFragment fragment = (PosterShopFragment) listener;
            if (poster == null || fragment.getActivity() == null || fragment.stickers == null) {
                return;
            }
            if (!ShopUtils.isNetworkAvailable(fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                return;
            }
            if (((BackgroundLayout) fragment.stickers.get(position)).downloadState == 1) {
                Toast.makeText(fragment.getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
                return;
            }
            // pendingStickers is replaced with a copy of the fragment's current list on each
            // download that gets past the checks.
            fragment.pendingStickers.clear();
            fragment.pendingStickers.addAll(fragment.stickers);
            // The state is set on the row before the redraw, so the bind shows the progress ring
            // at once.
            poster.downloadState = 1;
            updateItem(poster, position);
            // The repository call runs on its own thread to keep it off the main thread; it is
            // skipped when the fragment has no repository.
            new Thread(() -> {
                if (fragment.stickerRepository != null) {
                    ((MaterialDaoImpl) fragment.stickerRepository).updatePosterSticker(poster);
                }
            }).start();
            // The observer is tied to the fragment's view lifecycle and is given the row position
            // it reports progress for.
            DownLoadSingleFileWork.enqueueDownload(fragment.getActivity(), poster)
                    .observe(fragment.getViewLifecycleOwner(), new DownloadStateObserver2(fragment, position));
        }

        /** Opens the poster's detail page; from the editor, for the result to hand back. */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            BackgroundLayout poster = (BackgroundLayout) items.get(position);
            PosterShopFragment fragment = (PosterShopFragment) listener;
            if (poster == null || fragment.getActivity() == null) {
                return;
            }
            // The tapped position is recorded on the fragment before either launch path is taken.
            fragment.scrollPosition = position;
            Intent intent = new Intent(fragment.getActivity(), ShopDetailActivity.class);
            // Extras the detail page reads to know the shop kind, size, position, request code,
            // style and status bar mode.
            intent.putExtra("shop_editor_type", "poster");
            intent.putExtra("shop_image_size", fragment.imageSize);
            intent.putExtra("shop_select_position", position);
            intent.putExtra("shop_request_code", fragment.requestCode);
            intent.putExtra("shop_style_type", fragment.styleType);
            intent.putExtra("isImmersiveStatusBar", fragment.immersiveStatusBar);
            // the detail page finds its item by the file name, from the home as from the editor
            intent.putExtra("shop_file_name", poster.fileName);
            // From the editor the page is started for a result under the fragment's requestCode;
            // from elsewhere it is started plainly.
            if (fragment.fromEditor) {
                // one-based, as the background shop's freePosition
                fragment.posterPosition = position + 1;
                // For example, tapping the third tile, position 2, stores posterPosition 3.
                intent.putExtra("key_is_from_editor", true);
                fragment.startActivityForResult(intent, fragment.requestCode);
            } else {
                fragment.startActivity(intent);
            }
        }
    }

    /** The poster page the rows report to. */
    public interface StickerAdapterListener {
    }
}
