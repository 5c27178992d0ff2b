/*
 * Shows MaskLayout backgrounds in a grid of Glide thumbnails, each sized from half the screen
 * width, with download progress shown on items that still need downloading. The constructor builds
 * one Glide request (center-crop plus rounded corners at a fixed size), and every bind reuses it
 * with a new source. Binding picks the image source and which overlays show from freeType,
 * downloadState and showProgress. Taps go through the listener, which is cast to
 * StickerShopFragment. The download button starts and observes a download, and the cell opens
 * ShopDetailActivity. updateProgress copies progress onto the adapter's own item and rebinds that
 * row.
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
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.stickershop.view.CircleProgressView;

import app.database.entity.MaskLayout;
import app.sticker.DownloadStateObserver;
import app.sticker.ShopDownloadTask;
import app.sticker.StickerShopFragment;
import app.util2.ShopUtils;

import java.util.ArrayList;
import java.util.List;

public final class FreeBackgroundAdapter extends RecyclerView.Adapter {
    public RequestOptions requestOptions;
    public RequestBuilder requestBuilder;
    public LayoutInflater inflater;
    /**
     * Half the display width in pixels. For example, a 1080-pixel-wide screen gives 540, and the
     * thumbnail height becomes 540 * 1.3 = 702.
     */
    public int itemWidth;
    /**
     * When false, items with freeType 1 show no progress ring, percentage or download button.
     */
    public boolean showProgress = true;
    /**
     * Holds MaskLayout entries. addAll copies the references, so the list is separate from the
     * caller's but the MaskLayout objects are shared with it.
     */
    public ArrayList items = new ArrayList();
    /**
     * Both click handlers cast this to StickerShopFragment, so any other implementation fails with
     * a ClassCastException.
     */
    public FreeBackgroundListener listener;
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FreeBackgroundHolder(this.inflater.inflate(R.layout.sticker_adapter_free_background, parent, false));
    }

    public FreeBackgroundAdapter(Context context, RequestManager requestManager, List<MaskLayout> list, boolean show) {
        this.inflater = LayoutInflater.from(context);
        this.showProgress = show;
        // A null or empty list leaves items empty and getItemCount at 0.
        if (list != null && list.size() > 0) {
            this.items.clear();
            this.items.addAll(list);
        }
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.sticker_free_shop_radius);
        this.requestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(outMetrics);
        this.itemWidth = outMetrics.widthPixels / 2;
        // Built once and shared. Each bind only calls load with a different source, so size,
        // placeholder, error image and transformations are the same for every cell.
        this.requestBuilder = requestManager.asBitmap().error(R.drawable.ic_no_date).placeholder(R.drawable.ic_no_date).override(this.itemWidth, (int) (((float) this.itemWidth) * 1.3f)).apply(this.requestOptions);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FreeBackgroundHolder holder = (FreeBackgroundHolder) viewHolder;
        MaskLayout mask = (MaskLayout) this.items.get(position);
        // A null entry is skipped, so the holder keeps whatever image and overlays it last showed.
        if (mask != null) {
            int kind = mask.freeType;
            // Remote thumbnail URL, made by prefixing downloadPath with DownloadPaths.thumbUrl().
            // Only the freeType 1 branch uses it.
            String path = DownloadPaths.thumbUrl() + mask.downloadPath;
            // freeType 2 and 0 are handled the same way: no overlays and the image comes from
            // localPath. Any value other than 0, 1 or 2 leaves the holder untouched.
            if (kind == 2) {
                holder.progressText.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                this.requestBuilder.load(mask.localPath).into(holder.previewImage);
            } else if (kind == 0) {
                holder.progressText.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                this.requestBuilder.load(mask.localPath).into(holder.previewImage);
            } else if (kind == 1) {
                if (!this.showProgress) {
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                } else {
                    // downloadState 1 is the state the download click sets just before starting
                    // work, and shows a ring and a percentage. For example, progress 45 shows
                    // "45%".
                    if (mask.downloadState == 1) {
                        int progress = mask.progress;
                        holder.progressView.setProgress(progress);
                        holder.progressText.setText(progress + "%");
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressText.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.GONE);
                    }
                    // The download button stays visible whether or not a download is running.
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
                this.requestBuilder.load(path).into(holder.previewImage);
            }
        }
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never reuses a holder from one
        // position for another.
        return position;
    }

    public final class FreeBackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView previewImage;
        public AppCompatImageView downloadButton;
        public CircleProgressView progressView;
        public AppCompatTextView progressText;

        public FreeBackgroundHolder(View itemView) {
            super(itemView);
            this.previewImage = (AppCompatImageView) itemView.findViewById(R.id.iv_free_shop_preview);
            this.downloadButton = (AppCompatImageView) itemView.findViewById(R.id.iv_free_shop_download);
            this.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress);
            this.progressText = (AppCompatTextView) itemView.findViewById(R.id.tv_free_shop_progress);
            // The whole cell opens the detail screen, while the download button has its own
            // separate handler.
            itemView.setOnClickListener(this);
            this.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // getAdapterPosition returns -1 while the holder is not bound to a current
                    // position, and such taps are ignored.
                    int position = getAdapterPosition();
                    if (position != -1 && FreeBackgroundAdapter.this.listener != null) {
                        MaskLayout mask = (MaskLayout) FreeBackgroundAdapter.this.items.get(position);
                        if (mask != null && FreeBackgroundAdapter.this.listener != null) {
                            FreeBackgroundListener listener = FreeBackgroundAdapter.this.listener;
                            StickerShopFragment fragment = (StickerShopFragment) listener;
                            if (ShopUtils.isNetworkAvailable(fragment.getActivity())) {
                                // Proceeds only while the fragment is attached and its stickers
                                // list exists.
                                if (fragment.getActivity() == null || fragment.stickers == null) {
                                    return;
                                }
                                // Pushes this mask's progress and state into the fragment's
                                // adapter at the same position before checking the download state.
                                fragment.adapter.updateProgress(mask, position);
                                // The running check reads the fragment's stickers list at this
                                // position, not mask. A state of 1 there only shows a toast.
                                if (fragment.stickers.get(position).downloadState != 1) {
                                    // itemList is replaced by a snapshot of the current
                                    // stickers before the download starts.
                                    fragment.itemList.clear();
                                    fragment.itemList.addAll(fragment.stickers);
                                    // The mask is set to state 1 before the thread and the work
                                    // start.
                                    mask.downloadState = 1;
                                    // Two jobs start here: a ShopDownloadTask on a new thread, and
                                    // a single-file download work request.
                                    new Thread(new ShopDownloadTask(fragment, mask)).start();
                                    // The observer is tied to the fragment's view lifecycle and
                                    // receives the position so it can update that row.
                                    DownLoadSingleFileWork.enqueueDownload(fragment.getActivity(), mask)
                                            .observe(fragment.getViewLifecycleOwner(), new DownloadStateObserver(fragment, position));
                                } else {
                                    Toast.makeText(fragment.getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(fragment.getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1 && FreeBackgroundAdapter.this.listener != null) {
                MaskLayout mask = (MaskLayout) FreeBackgroundAdapter.this.items.get(position);
                if (mask != null && FreeBackgroundAdapter.this.listener != null) {
                    FreeBackgroundListener listener = FreeBackgroundAdapter.this.listener;
                    StickerShopFragment fragment = (StickerShopFragment) listener;
                    // Records the tapped row on the fragment before either navigation branch.
                    fragment.scrollPosition = position;
                    if (fragment.fromEditor) {
                        // Stored one-based: tapping the third cell (position 2) stores 3.
                        fragment.freePosition = position + 1;
                        // From the editor, the detail screen also gets the file name and the
                        // editor flag, and it is started for a result with the fragment's
                        // requestCode.
                        Intent intent = new Intent(fragment.getActivity(), ShopDetailActivity.class);
                        intent.putExtra("shop_editor_type", "free");
                        intent.putExtra("shop_image_size", fragment.imageSize);
                        intent.putExtra("shop_select_position", position);
                        intent.putExtra("shop_request_code", fragment.requestCode);
                        intent.putExtra("shop_style_type", fragment.styleType);
                        intent.putExtra("shop_file_name", mask.fileName);
                        intent.putExtra("isImmersiveStatusBar", fragment.immersiveStatusBar);
                        intent.putExtra("key_is_from_editor", fragment.fromEditor);
                        fragment.startActivityForResult(intent, fragment.requestCode, null);
                    } else if (fragment.getActivity() != null) {
                        Intent intent = new Intent(fragment.getActivity(), ShopDetailActivity.class);
                        intent.putExtra("shop_editor_type", "free");
                        intent.putExtra("shop_image_size", fragment.imageSize);
                        intent.putExtra("shop_select_position", position);
                        intent.putExtra("shop_request_code", fragment.requestCode);
                        intent.putExtra("shop_style_type", fragment.styleType);
                        intent.putExtra("isImmersiveStatusBar", fragment.immersiveStatusBar);
                        fragment.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Declares no methods. Callers reach StickerShopFragment fields by casting instead.
     */
    public interface FreeBackgroundListener {
    }

    /**
     * Copies progress and downloadState by index onto the adapter's own item. An index at or past
     * the end is ignored. The payload is passed on, but only the two-argument onBindViewHolder
     * exists, so the whole row is bound again.
     */
    public final void updateProgress(MaskLayout mask, int index) {
        if (this.items != null && index < this.items.size()) {
            ((MaskLayout) this.items.get(index)).progress = mask.progress;
            ((MaskLayout) this.items.get(index)).downloadState = mask.downloadState;
            notifyItemChanged(index, R.id.circle_progress);
        }
    }
}
