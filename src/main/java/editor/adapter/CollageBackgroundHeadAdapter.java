package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.brush.Selection;
import app.editor.background.CollageBackgroundHead;
import app.editor.contract.EditorView2;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.BorderImageView;

import java.util.ArrayList;
import java.util.List;

import editor.ui.BackgroundFragment;

/**
 * Row of background heads (groups). Choosing one reloads the background list with that head's
 * stored backgrounds and selection.
 */
public final class CollageBackgroundHeadAdapter extends RecyclerView.Adapter<CollageBackgroundHeadAdapter.CollageBackgroundHeadViewHolder> {
    public int selected = 0;
    public int lastSelected = 0;
    public com.bumptech.glide.p_2 requestManager;
    public LayoutInflater inflater;
    public ArrayList<CollageBackgroundHead> items = new ArrayList<>();
    public OnHeadSelectListener listener;


    public CollageBackgroundHeadAdapter(Context context, com.bumptech.glide.p_2 requestManager) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    @Override
    public void onBindViewHolder(CollageBackgroundHeadViewHolder holder, int position) {
        CollageBackgroundHead item = items.get(position);
        // Items with a null path are skipped entirely, including their border state.
        if (null != item && item.getPath() != null) {
            requestManager.a0(item.getPath()).T(holder.imageView);
            if (position == selected) {
                holder.borderView.setShowBorder(true);
            } else {
                holder.borderView.setShowBorder(false);
            }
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
            int position = getAdapterPosition();
            // The listener must be a BackgroundFragment. Clearing the color and gradient flags
            // leaves the image flag untouched.
            if (listener != null) {
                BackgroundFragment fragment = (BackgroundFragment) listener;
                fragment.isColorSelected = false;
                fragment.isGradientSelected = false;
                // This must be set before changeBackground below, which reads headPosition.
                // backgroundPosition still holds the previous choice.
                fragment.headPosition = position;
                CollageBackgroundHeadAdapter headAdapter = fragment.headAdapter;
                if (headAdapter != null) {
                    headAdapter.setSelected(position);
                }
                fragment.refreshViews(false);
                EditorView2 editorView = fragment.editorView;
                if (editorView != null) {
                    editorView.changeBackground(fragment.headPosition, fragment.backgroundPosition);
                }
                List<CollageBackgroundHead> heads = fragment.heads;
                // With no heads, the background list keeps its current contents.
                if (heads != null && heads.size() > 0) {
                    fragment.selectedHeadName = fragment.heads.get(position).name;
                    // show the backgrounds of the first selection that belongs to this head
                    for (Selection selection : (ArrayList<Selection>) fragment.selections) {
                        if (selection.headName.equals(fragment.selectedHeadName)) {
                            fragment.backgroundAdapter.setItems(selection.backgrounds, selection.position);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the new and the previous head so only one border shows.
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

    public interface OnHeadSelectListener {

    }
}
