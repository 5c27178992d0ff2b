/*
 * Shows one title row per CutoutItem in items and tracks a single selected position. A tap on a
 * row moves the selection through setSelectedPosition, which rebinds the old and new rows, and
 * then reports the tapped position to listener. onBindViewHolder reads selectedPosition to colour
 * the title and to show or hide the underline. Callers fill items directly, so they must notify
 * the adapter themselves after changing it.
 */
package cutout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;

import cutout.model.CutoutItem;

/**
 * Row of the cutout shape categories' titles; the selected title is drawn in the theme colour
 * with its underline shown.
 */
public final class CutoutAdapter extends RecyclerView.Adapter<CutoutAdapter.TitleHolder> {

    public final ArrayList<CutoutItem> items = new ArrayList<>();
    public CategoryListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition = 0;

    public interface CategoryListener {
        void onCategorySelected(int categoryIndex);
    }

    public CutoutAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Moves the highlight to position, rebinding the old and the new row.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Both rows are rebound so the old highlight is cleared; when position equals previous,
        // the same row is simply notified twice.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(inflater.inflate(R.layout.adapter_cutout_title, parent, false));
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, int position) {
        holder.title.setText(items.get(position).title);
        boolean selected = position == selectedPosition;
        holder.title.setTextColor(ContextCompat.getColor(context,
                selected ? R.color.cutout_theme_color : R.color.editor_white));
        holder.line.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static inner class so a click can reach the owning adapter's setSelectedPosition and
     * listener.
     */
    final class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final AppCompatTextView title;
        final AppCompatTextView line;

        TitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_cutout_background_title_adapter);
            line = itemView.findViewById(R.id.tv_cutout_background_line_adapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row no longer maps to an item, so such a tap is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The highlight moves before the listener runs, so a listener that reads the
                // adapter already sees the new selection.
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onCategorySelected(position);
                }
            }
        }
    }
}
