/*
 * Shows CutoutShapeItem icons in a RecyclerView, with each row one sixth of the display width and
 * a border on the row at selectedIndex. The selection changes either through setSelectedIndex or
 * through a click. A click stores the new index, tells the listener and refreshes the rows at
 * previousIndex and selectedIndex. previousIndex is overwritten with the current selection on
 * every bind, and that row is the one a click un-highlights.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import cutout.model.CutoutShapeItem;

import java.util.ArrayList;

public final class CutoutShapeAdapter extends RecyclerView.Adapter {

    public ArrayList shapes = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * -1 means no shape is chosen, so no row shows a border until a selection is made.
     */
    public int selectedIndex = -1;
    public int previousIndex = 0;
    public CutoutShapeListener listener;
    public int itemWidth;

    public CutoutShapeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Row width in pixels; e.g. a 1080 px wide display gives rows 180 px wide.
        this.itemWidth = dm.widthPixels / 6;
    }

    @Override
    public int getItemCount() {
        // Zero for a null or empty list, otherwise the list size.
        return this.shapes != null && this.shapes.size() > 0 ? this.shapes.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_editor_cutout_shape, parent, false);
        view.getLayoutParams().width = this.itemWidth;
        return new CutoutShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CutoutShapeViewHolder viewHolder = (CutoutShapeViewHolder) holder;
        // Each item supplies a drawable resource id for the row's icon.
        viewHolder.shapeImage.setImageResource(((CutoutShapeItem) this.shapes.get(position)).imageResId);

        if (position == this.selectedIndex) {
            viewHolder.borderImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.borderImage.setVisibility(View.GONE);
        }

        // Records the current selection after each bind, so a later click refreshes this row as
        // the old one.
        this.previousIndex = this.selectedIndex;
    }

    /**
     * previousIndex is captured before selectedIndex is overwritten, so the old row can be rebound
     * without its border.
     */
    public void setSelectedIndex(int index) {
        this.previousIndex = this.selectedIndex;
        this.selectedIndex = index;
        notifyItemChanged(this.previousIndex);
        notifyItemChanged(this.selectedIndex);
    }

    public interface CutoutShapeListener {
        void onShapeClick(int position);
    }

    public final class CutoutShapeViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {

        public AppCompatImageView shapeImage;
        public AppCompatImageView borderImage;
        public View selectionLine;

        public CutoutShapeViewHolder(View view) {
            super(view);
            this.shapeImage = view.findViewById(R.id.cutout_adapter_show);
            this.borderImage = view.findViewById(R.id.cutout_adapter_border);
            RelativeLayout relativeLayout = view.findViewById(R.id.rl_cutout_shape_adapter);
            this.selectionLine = view.findViewById(R.id.cutout_adapter_line);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                // Set before the rows are notified, so their rebinds see the new selection; the
                // listener runs before either row refreshes.
                selectedIndex = position;
                if (listener != null) {
                    listener.onShapeClick(position);
                }

                notifyItemChanged(previousIndex);
                notifyItemChanged(selectedIndex);
            }
        }
    }
}
