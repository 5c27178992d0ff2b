/*
 * Shows effect categories as cells of fixed width, each with an icon, a name and a background
 * colour taken from a TextLine, and with a border drawable marking the selected cell. The TextLine
 * fields serve as resource ids: width names the drawable, lineIndex the string and height the
 * colour. A tap moves the selection and reports the position to OnFxSelectListener, while
 * setSelected moves it from outside without a report.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brush.TextLine;

import com.fenvaro.lib.photos.editor.R;

import java.util.List;

public final class FxCategoryAdapter extends RecyclerView.Adapter<FxCategoryAdapter.FxCategoryViewHolder> {
    public Context context;
    public int itemWidth;
    public int selected = 0;
    /**
     * Starts at 0, the int default, so the first tap counts row 0 as the previous selection.
     */
    public int lastSelected;
    public LayoutInflater inflater;
    public OnFxSelectListener listener;
    public List<TextLine> items;

    public FxCategoryAdapter(Context context, List<TextLine> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // each item takes a fifth of the screen width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Example: a display 1080 pixels wide gives 216-pixel cells; integer division drops any
        // remainder, such as 1 pixel for a width of 1081.
        this.itemWidth = dm.widthPixels / 5;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(FxCategoryViewHolder holder, int position) {
        if (position != -1) {
            ViewGroup.LayoutParams llp = holder.iconView.getLayoutParams();
            // Only the icon view is sized to itemWidth; the rest of the cell follows the layout
            // file.
            llp.width = itemWidth;
            holder.iconView.setLayoutParams(llp);
            holder.iconView.setImageResource(items.get(position).width);
            holder.nameView.setText(items.get(position).lineIndex);
            // height is resolved as a colour resource through the context's resources, so it must
            // be a valid colour id.
            holder.bgView.setBackgroundColor(context.getResources().getColor(items.get(position).height));
            // Both branches set a drawable, so a recycled holder never keeps the border of the row
            // it showed before.
            if (position == selected) {
                holder.container.setBackgroundResource(R.drawable.editor_border_select);
            } else {
                holder.container.setBackgroundResource(R.drawable.editor_border_unselect);
            }
        }
    }

    @Override
    public FxCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.editor_adapter_category_fx, parent, false);
        return new FxCategoryViewHolder(layout);
    }

    /**
     * Unlike a tap, this notifies both rows even when position already equals selected, and it
     * never calls the listener.
     */
    public void setSelected(int position) {
        lastSelected = selected;
        selected = position;
        notifyItemChanged(position);
        notifyItemChanged(lastSelected);
    }

    public final class FxCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView nameView;
        public View bgView;
        public RelativeLayout container;

        public FxCategoryViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_fx_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_fx_name);
            bgView = itemView.findViewById(R.id.tv_bg);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_fx);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                lastSelected = selected;
                // A repeat tap on the selected cell redraws nothing but still reaches the listener
                // below, so it is reported again.
                if (lastSelected != position) {
                    selected = position;
                    notifyItemChanged(selected);
                    notifyItemChanged(lastSelected);
                }
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Receives the adapter position of every valid tap.
     */
    public interface OnFxSelectListener {
        void onItemSelected(int position);
    }

}
