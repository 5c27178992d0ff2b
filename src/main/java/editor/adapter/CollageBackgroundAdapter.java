/*
 * Lists the background thumbnails of one group in a RecyclerView, loading each icon through the
 * shared Glide RequestBuilder and drawing a border around the selected one. setData stores the
 * groups, each a Selection with a label, items and a remembered index, and setSelectId passes the
 * matching group's items and index to setItems, which replaces the list and redraws it. A tap
 * moves the border, clears the colour and image flags on the BackgroundFragment that serves as
 * selectListener, and asks the editor to change the background. It then records the position in
 * the fragment's page selections and reports the chosen item to listener.
 */
package editor.adapter;

import com.bumptech.glide.RequestBuilder;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.brush.Selection;
import background.CollageBackground;
import editor.model.CollageBackgroundListener;
import app.editor.contract.EditorView2;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.BorderImageView;

import java.util.ArrayList;
import java.util.List;

import editor.ui.BackgroundFragment;

public final class CollageBackgroundAdapter extends RecyclerView.Adapter<CollageBackgroundAdapter.CollageBackgroundViewHolder> {
    /**
     * selected is the row that gets the border; lastSelected keeps the previous one so that
     * selectPosition can redraw both rows.
     */
    public int selected = 0;
    public int lastSelected = 0;
    public RequestBuilder requestManager;
    public LayoutInflater inflater;
    public ArrayList<CollageBackground> items = new ArrayList<>();
    /** The groups given by setData, each labelled by its group name. */
    public List<Selection> groups = new ArrayList<>();
    public OnBackgroundSelectListener selectListener;
    /**
     * Receives the chosen CollageBackground; onClick calls it without a null check whenever
     * selectListener is set, so both must be set together.
     */
    public CollageBackgroundListener listener;


    public CollageBackgroundAdapter(Context context, RequestBuilder requestManager) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    @Override
    public void onBindViewHolder(CollageBackgroundViewHolder holder, int position) {
        CollageBackground item = items.get(position);
        // A null item or one with an empty icon is skipped entirely, with no image load and no
        // border update for that row.
        if (null != item && !TextUtils.isEmpty(item.icon)) {
            requestManager.load(item.icon).into(holder.imageView);
            if (position == selected) {
                holder.borderView.setShowBorder(true);
            } else {
                holder.borderView.setShowBorder(false);
            }
            // Each bind copies selected into lastSelected, so after any bind the two match until
            // the next selectPosition or setItems.
            lastSelected = selected;
        }
    }

    @Override
    public CollageBackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.editor_adapter_collage_background, parent, false);
        return new CollageBackgroundViewHolder(layout);
    }


    public final class CollageBackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView imageView;
        public BorderImageView borderView;

        public CollageBackgroundViewHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.editor_adapter_collage_background);
            borderView = (BorderImageView) itemView.findViewById(R.id.editor_adapter_collage_background_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            if (selectListener != null) {
                selectPosition(position);
                // The select listener must be a BackgroundFragment; any other implementation makes
                // this cast throw ClassCastException.
                BackgroundFragment fragment = (BackgroundFragment) selectListener;
                fragment.customColor = false;
                fragment.showColor = false;
                fragment.customImage = false;
                fragment.pageSelectPosition = position;
                EditorView2 editorView = fragment.editorController;
                if (editorView != null) {
                    // The first argument is the head index the fragment holds, and the second is
                    // the tapped background position.
                    editorView.changeBackground(fragment.selectPosition, position);
                }
                // only the selection of the current head remembers the chosen background
                for (Selection selection : (ArrayList<Selection>) fragment.pageItems) {
                    // Example: with selections labelled a and b and selectedId b, tapping row 3
                    // sets a to -1 and b to 3, so a later head tap on b passes index 3 back to
                    // setItems.
                    if (selection.label.equals(fragment.selectedId)) {
                        selection.index = position;
                    } else {
                        selection.index = -1;
                    }
                }
                CollageBackground item = items.get(position);
                listener.onBackgroundSelected(item);
            }
        }
    }

    /**
     * A null or empty list is ignored, leaving items and selection as they were; otherwise the
     * list is copied in, index becomes the bordered row and every row is redrawn. An index of -1
     * borders no row.
     */
    public void setItems(List<CollageBackground> collageBackgrounds, int index) {
        if (collageBackgrounds != null && collageBackgrounds.size() > 0) {
            items.clear();
            items.addAll(collageBackgrounds);
            lastSelected = selected;
            selected = index;
            notifyDataSetChanged();
        }
    }


    /**
     * Keeps the groups of backgrounds; setSelectId shows one of them.
     */
    public void setData(List<Selection> selections) {
        groups = selections;
    }

    /**
     * Shows the backgrounds of the group labelled id with its remembered index; an unknown id
     * keeps the current list.
     */
    public void setSelectId(String id) {
        // Groups are scanned in order and the first matching label wins; TextUtils.equals also
        // matches a null id to a null label.
        for (Selection selection : groups) {
            if (TextUtils.equals(selection.label, id)) {
                setItems(selection.items, selection.index);
                return;
            }
        }
    }

    /**
     * Both rows are notified so the border leaves the old row and appears on the new one; the same
     * position is simply notified twice.
     */
    public void selectPosition(int position) {
        lastSelected = selected;
        selected = position;
        notifyItemChanged(selected);
        notifyItemChanged(lastSelected);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Declares no methods; onClick casts the object to BackgroundFragment.
     */
    public interface OnBackgroundSelectListener {

    }
}
