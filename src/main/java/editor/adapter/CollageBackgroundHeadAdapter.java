/*
 * Shows the row of background group heads and, when one is tapped, switches the
 * BackgroundFragment, which serves as listener, to that group. The tap clears the fragment's
 * colour flags, stores the head index, and moves this adapter's border through the fragment's
 * tabAdapter. It then asks the editor to apply the new head together with the fragment's current
 * page position. Finally it finds the Selection whose label equals the head's name and loads that
 * group's items and remembered index into the fragment's background adapter, which links this
 * adapter to CollageBackgroundAdapter through the fragment's fields.
 */
package editor.adapter;

import com.bumptech.glide.RequestBuilder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.brush.Selection;
import background.CollageBackgroundHead;
import app.editor.contract.EditorView2;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.BorderImageView;

import java.util.ArrayList;
import java.util.List;

import editor.ui.BackgroundFragment;

public final class CollageBackgroundHeadAdapter extends RecyclerView.Adapter<CollageBackgroundHeadAdapter.CollageBackgroundHeadViewHolder> {
    public int selected = 0;
    public int lastSelected = 0;
    public RequestBuilder requestManager;
    public LayoutInflater inflater;
    public ArrayList<CollageBackgroundHead> items = new ArrayList<>();
    /**
     * Must be a BackgroundFragment; onClick casts it.
     */
    public OnHeadSelectListener listener;


    public CollageBackgroundHeadAdapter(Context context, RequestBuilder requestManager) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    @Override
    public void onBindViewHolder(CollageBackgroundHeadViewHolder holder, int position) {
        CollageBackgroundHead item = items.get(position);
        // Only a null icon is checked here, so an empty icon string is still passed to the loader.
        if (null != item && item.icon != null) {
            requestManager.load(item.icon).into(holder.imageView);
            if (position == selected) {
                holder.borderView.setShowBorder(true);
            } else {
                holder.borderView.setShowBorder(false);
            }
            // As in the background adapter, every bind sets lastSelected to selected.
            lastSelected = selected;
        }
    }

    @Override
    public CollageBackgroundHeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.editor_adapter_collage_background_head, parent, false);
        return new CollageBackgroundHeadViewHolder(layout);
    }


    public final class CollageBackgroundHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView imageView;
        public BorderImageView borderView;

        public CollageBackgroundHeadViewHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.editor_adapter_collage_background_head);
            borderView = (BorderImageView) itemView.findViewById(R.id.editor_adapter_collage_background_head_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while the adapter has pending updates or the
            // holder is detached, and such a tap is dropped rather than used as index -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null) {
                BackgroundFragment fragment = (BackgroundFragment) listener;
                fragment.showColor = false;
                fragment.customColor = false;
                // This must be set before changeBackground below, which reads selectPosition.
                // pageSelectPosition still holds the previous choice.
                fragment.selectPosition = position;
                CollageBackgroundHeadAdapter headAdapter = fragment.tabAdapter;
                if (headAdapter != null) {
                    // When tabAdapter is this adapter, this call moves the border to the tapped
                    // head.
                    headAdapter.setSelected(position);
                }
                fragment.showColorMode(false);
                EditorView2 editorView = fragment.editorController;
                if (editorView != null) {
                    editorView.changeBackground(fragment.selectPosition, fragment.pageSelectPosition);
                }
                List<CollageBackgroundHead> heads = fragment.layerItems;
                // A null or empty layerItems skips the list refresh, leaving the background
                // adapter on its old group; position indexes layerItems, so it must hold at least
                // as many heads as this adapter shows.
                if (heads != null && heads.size() > 0) {
                    fragment.selectedId = fragment.layerItems.get(position).name;
                    // show the backgrounds of the first selection that belongs to this head
                    for (Selection selection : (ArrayList<Selection>) fragment.pageItems) {
                        if (selection.label.equals(fragment.selectedId)) {
                            // Example: tapping head 1 named b finds the selection labelled b and
                            // hands over its items with its index, say 3, so background row 3 is
                            // bordered; an index of -1 borders none. If no label matches, the
                            // background list is left unchanged.
                            fragment.backgroundAdapter.setItems(selection.items, selection.index);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the new and the previous row; it is the entry point the fragment uses through
     * tabAdapter.
     */
    public void setSelected(int position) {
        lastSelected = selected;
        selected = position;
        notifyItemChanged(selected);
        notifyItemChanged(lastSelected);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Declares no methods; the click handler casts the object to BackgroundFragment.
     */
    public interface OnHeadSelectListener {

    }
}
