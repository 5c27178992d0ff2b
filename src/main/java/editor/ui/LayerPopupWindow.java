/*
 * Shows the editor's layer stack as a small popup list of thumbnails that the user can reorder by
 * dragging, and offers a merge action. LoadLayersTask builds one LayerItem per listed layer off
 * the main thread, then on the main thread copies them into the shared layers list that the
 * adapter displays and drops empty sticker and brush layers from the stack. LayerDragCallback
 * reorders rows as the drag runs, and when it ends moves the matching Layer inside layerManager,
 * tells its listeners and reloads. The loading flag keeps loads started here from overlapping, and
 * reloadOnFinish decides whether a finished load refreshes the adapter and layout.
 */
package editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.R;

import app.brush.LayerItem;
import app.edit.Layer;
import app.edit.LayerList;
import app.editor.item.StickerElement;
import app.editor.item.TextElement;
import app.editor.layer.BrushLayer;
import app.editor.layer.StickerLayer;
import app.editor.layer.TextLayer;
import app.shape2.DensityUtils;
import editor.adapter.LayerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class LayerPopupWindow extends PopupWindow implements LayerAdapter.LayerListener, View.OnClickListener {

    /**
     * Display list of LayerItem, top of the stack first; the adapter is built over this same list
     * and onMove swaps within it.
     */
    public ArrayList layers = new ArrayList();
    public Activity activity;
    public View rootView;
    public LayerList layerManager;
    public LinearLayoutCompat mergeButton;
    public RecyclerView recyclerView;
    public AppCompatImageView bgImage;
    public AppCompatTextView mergeText;
    public AppCompatImageView mergeIcon;
    public LayerAdapter adapter;
    public LayerMergeHost host;
    /**
     * These hold the last move reported by onMove, and clearView reads them when the drag ends.
     */
    public int dragFrom = 0;
    public int dragTo = 0;
    /**
     * Set to the item count only when a load yields more than five items; otherwise it stays 0.
     */
    public int listSize = 0;
    public Uri imageUri;
    public Bitmap thumbnail;
    /**
     * True while a LoadLayersTask is pending or running; the constructor and clearView start a
     * load only when it is false.
     */
    public boolean loading = false;
    /**
     * Set true by the constructor's load and false by the load after a drag; onPostExecute
     * refreshes the adapter, merge button and list height only when it is true.
     */
    public boolean reloadOnFinish = false;

    /**
     * Called after the user confirms merging, and only while the list holds at least one layer.
     */
    public interface LayerMergeHost {
        void onMergeLayers();
    }

    /**
     * Lets the user drag rows up and down; swiping is turned off.
     */
    public final class LayerDragCallback extends ItemTouchHelper.Callback {

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag flags 3 are ItemTouchHelper UP (1) plus DOWN (2); swipe flags 0 disable
            // swiping, so onSwiped has nothing to do.
            return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
        }

        // Apply the finished drag to the layer stack and reload the list
        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // A drag that ended where it started, or no move recorded since the last reset, leaves
            // the stack unchanged.
            if (dragFrom == dragTo) {
                return;
            }
            // After the swaps in onMove, position dragTo holds the dragged item and dragFrom holds the
            // item it displaced. Each index is a stack position from before the move.
            int from = ((LayerItem) layers.get(dragFrom)).index;
            int to = ((LayerItem) layers.get(dragTo)).index;
            Layer toLayer = ((LayerItem) layers.get(dragTo)).layer;

            LayerList layerList = layerManager;
            // Example: stack [bg, A, B, C] lists as C(3), B(2), A(1). Dragging C down one row
            // leaves B (index 2) at dragFrom 0 and C at dragTo 1; C is removed and reinserted at
            // 2, giving [bg, A, C, B], which lists as B, C, A, matching the rows.
            layerList.layers.remove(toLayer);
            layerList.layers.add(from, toLayer);
            // Reset so a later clearView with no move in between returns early.
            dragFrom = 0;
            dragTo = 0;

            // Listeners are told only after the stack already holds the new order.
            for (LayerList.LayerListener f : (ArrayList<LayerList.LayerListener>) layerList.listeners) {
                f.onChanged();
            }

            // The reload rebuilds items so each index matches the new stack; with reloadOnFinish
            // false it refills layers without notifying the adapter, as moveItem has already moved
            // the rows. Skipped while another load is running.
            if (!loading) {
                reloadOnFinish = false;
                loading = true;
                new LoadLayersTask().execute(new String[0]);
            }
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView,
                               RecyclerView.ViewHolder viewHolder,
                               RecyclerView.ViewHolder target2) {
            RecyclerView.ViewHolder target = target2;
            // Called for each step of a drag; only the latest from/to pair is kept for clearView.
            dragFrom = viewHolder.getAdapterPosition();
            dragTo = target.getAdapterPosition();

            // Adjacent swaps carry the dragged item to dragTo and shift the items between by one;
            // e.g. from 0 to 2 swaps (0,1) then (1,2), so [X, Y, Z] becomes [Y, Z, X].
            if (dragFrom < dragTo) {
                for (int i = dragFrom; i < dragTo; i++) {
                    Collections.swap(layers, i, i + 1);
                }
            } else {
                for (int i2 = dragFrom; i2 > dragTo; i2--) {
                    Collections.swap(layers, i2, i2 - 1);
                }
            }
            // The adapter is told of the move so the rows follow the drag; returning true accepts
            // it.
            adapter.moveItem(dragFrom, dragTo);
            return true;
        }

        @Override
        public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }
    }

    /**
     * Builds the view, loads the background image and starts the first load with reloadOnFinish
     * true, so the list, merge button and height are set when it ends.
     */
    public LayerPopupWindow(Activity activity, Uri imageUri, LayerList layerManager, Bitmap thumbnail2) {
        thumbnail = thumbnail2;
        this.layerManager = layerManager;
        this.activity = activity;
        this.imageUri = imageUri;

        rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_layer, null);
        setContentView(rootView);

        activity.getWindowManager().getDefaultDisplay().getWidth();

        // Fixed width of 140 dp with height wrapping the content; focusable and outside-touchable,
        // so a touch outside closes the popup.
        setWidth(DensityUtils.dpToPx(activity, 140.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A ColorDrawable with no color set is transparent.
        setBackgroundDrawable(new ColorDrawable());

        mergeButton = rootView.findViewById(R.id.editor_layer_merge);
        recyclerView = rootView.findViewById(R.id.editor_layer_recycler);
        bgImage = rootView.findViewById(R.id.editor_layer_bg);
        mergeText = rootView.findViewById(R.id.editor_layer_merge_text);
        mergeIcon = rootView.findViewById(R.id.editor_layer_merge_icon);

        mergeButton.setOnClickListener((View.OnClickListener) this);

        // The background image is center-cropped with corners rounded to 5 dp.
        final int r = DensityUtils.dpToPx(this.activity, 5.0F);
        RequestOptions options = new RequestOptions().transform(
                new MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners(r)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same layers list that the drag callback and load task modify, and
        // reports back to this popup as its LayerListener.
        adapter = new LayerAdapter(this.activity, layers);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;

        new ItemTouchHelper(new LayerDragCallback()).attachToRecyclerView(recyclerView);

        // Without a thumbnail the image is loaded from imageUri; a given bitmap bypasses Glide's
        // disk and memory caches.
        if (thumbnail == null) {
            Glide.with(this.activity)
                    .load(imageUri).centerCrop().apply(options).into(bgImage);
        } else {
            Glide.with(this.activity)
                    .load(thumbnail).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(options).into(bgImage);
        }
        if (!loading) {
            reloadOnFinish = true;
            loading = true;
            new LoadLayersTask().execute(new String[0]);
        }
    }

    @Override
    public final void onClick(View view) {
        // Merge asks for confirmation first; the host is called only if it is set and at least one
        // layer is listed when OK is pressed.
        if (view.getId() == R.id.editor_layer_merge) {
            LayerMergeDialog mergeDialog = new LayerMergeDialog(activity);
            mergeDialog.listener = new LayerMergeDialog.MergeListener() {
                @Override
                public final void onMergeConfirmed() {
                    if (LayerPopupWindow.this.host != null &&
                            LayerPopupWindow.this.layers.size() > 0) {
                        LayerPopupWindow.this.host.onMergeLayers();
                    }
                }
            };
            mergeDialog.show();
        }
    }

    /**
     * Each instance keeps its own list of empty layers, so nothing carries over from one load to
     * the next.
     */
    public final class LoadLayersTask extends AsyncTask<String, Object, List<LayerItem>> {

        private final ArrayList<Layer> emptyLayers = new ArrayList<>();

        @Override
        public final List<LayerItem> doInBackground(String... strings) {
            loading = true;
            ArrayList layers2 = layerManager.layers;
            // A fresh list: the one the adapter holds is refilled on the main thread.
            ArrayList items = new ArrayList();

            // Walks from the top of the stack down and stops before index 0, so the entry at index
            // 0 is never listed; each item records its stack index i, which clearView later reads.
            for (int i = layers2.size() - 1; i > 0; i--) {
                Layer layer = (Layer) layers2.get(i);
                if (layer instanceof StickerLayer) {
                    Iterator it2 = ((StickerLayer) layer).elements.iterator();
                    StickerElement stickerElement;
                    if (it2.hasNext()) {
                        stickerElement = (StickerElement) it2.next();
                    } else {
                        stickerElement = null;
                    }

                    // A sticker layer with no elements is removed from the stack (on the main thread,
                    // after the load) and not listed.
                    // Only its first element gives the thumbnail.
                    if (stickerElement == null) {
                        emptyLayers.add(layer);
                    } else {

                        Drawable drawable = stickerElement.drawable;
                        Bitmap bitmap = null;

                        // Bitmap drawables are used as they are; a GIF gives its first frame
                        // scaled to 200 by 200, or null if there is none; any other drawable is
                        // drawn into a new ARGB_8888 bitmap the size of its bounds.
                        if (drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        } else if (drawable instanceof GifDrawable) {
                            Bitmap bitmap2 = ((GifDrawable) drawable).getFirstFrame();
                            bitmap = bitmap2;
                            if (bitmap2 != null) {
                                bitmap = Bitmap.createScaledBitmap(bitmap2, 200, 200, true);
                            }
                        } else {
                            Rect constantState = drawable.copyBounds();
                            if (constantState != null) {
                                bitmap = Bitmap.createBitmap(
                                        constantState.width(), constantState.height(), Bitmap.Config.ARGB_8888);
                                drawable.draw(new Canvas(bitmap));
                            }
                        }

                        // The item's editing flag comes from whether the layer is selectable.
                        boolean inEditing = layer.isSelectable();

                        LayerItem layerItem2 = new LayerItem(
                                bitmap, null, inEditing, layer, stickerElement, i);
                        items.add(layerItem2);
                    }
                } else if (layer instanceof BrushLayer) {
                    Bitmap thumb;

                    Iterator it2 = ((BrushLayer) layer).elements.iterator();
                    editor.brush.BrushLayer brushElement;
                    if (it2.hasNext()) {
                        brushElement = (editor.brush.BrushLayer) it2.next();
                    } else {
                        brushElement = null;
                    }

                    // Brush layers with no elements are removed like empty sticker layers;
                    // otherwise the item gets the ic_close drawable and a blank ARGB_4444 bitmap
                    // at least 1 by 1, sized from the layer's scale and alpha as they stand.
                    if (brushElement == null) {
                        emptyLayers.add(layer);
                    } else {

                        thumb = Bitmap.createBitmap(
                                Math.max(1, (int) layer.getScale()),
                                Math.max(1, (int) layer.getAlpha()),
                                Bitmap.Config.ARGB_4444);

                        LayerItem layerItem = new LayerItem(
                                R.drawable.ic_close, thumb, layer.isSelectable(),
                                layer, brushElement, i);
                        items.add(layerItem);
                    }
                } else if (layer instanceof TextLayer) {
                    // Text layers are always listed, even with no element, in which case the item
                    // carries a null element.
                    Iterator it2 = ((TextLayer) layer).elements.iterator();
                    TextElement textElement;

                    if (it2.hasNext()) {
                        textElement = (TextElement) it2.next();
                    } else {
                        textElement = null;
                    }

                    Bitmap bitmap = Bitmap.createBitmap(
                            Math.max(1, (int) layer.getScale()),
                            Math.max(1, (int) layer.getAlpha()),
                            Bitmap.Config.ARGB_4444);

                    LayerItem layerItem = new LayerItem(
                            R.drawable.ic_close, bitmap,
                            layer.isSelectable(), layer, textElement, i);
                    items.add(layerItem);
                }
            }
            return items;
        }

        /// POST EXECUTE
        @Override
        public final void onPostExecute(List<LayerItem> l) {
            // Refilled in place rather than replaced, so it stays the same list object that the
            // drag callback swaps within.
            layers.clear();
            layers.addAll(l);
            List l2 = layers;
            // Empty sticker and brush layers found by this load leave the stack here, on the main
            // thread.
            for (Layer emptyLayer : emptyLayers) {
                layerManager.remove(emptyLayer);
            }

            super.onPostExecute(l2);
            // Only the constructor's load refreshes the rows, the merge button and the list
            // height.
            if (reloadOnFinish) {
                LayerAdapter adapter2 = adapter;

                adapter2.layers = l2;
                adapter2.notifyDataSetChanged();

                // With nothing listed, the merge text and icon are recolored and the button is
                // disabled.
                if (l2.size() == 0) {
                    final Resources resources = activity.getResources();
                    final int i = R.color.editor_colorCategoryText;
                    mergeText.setTextColor(resources.getColor(i));
                    mergeIcon.setColorFilter(activity.getResources().getColor(
                            R.color.editor_layer_merge_text_color));
                    mergeButton.setEnabled(false);
                } else {
                    mergeButton.setEnabled(true);
                }

                // Cap the list height once it holds more than five layers
                if (l2.size() > 5) {
                    listSize = l2.size();

                    RecyclerView rv = recyclerView;
                    final int i2 = DensityUtils.dpToPx(activity, 310.0F);

                    ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
                    // The cast holds only while the RecyclerView's parent is a LinearLayout; the
                    // list is then fixed at 310 dp and scrolls.
                    final LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) layoutParams;
                    ll.height = i2;
                    rv.setLayoutParams(ll);
                }
            }
            // Cleared last, so clearView can start another load after this one.
            loading = false;
        }
    }
}
