/*
 * Shows a list of effect entries, each with an icon and label taken from a Token, and marks one
 * selected entry with its own colour and an optional progress marker. selectedPosition, starting
 * at -1 for none, is read by onBindViewHolder and written both by setSelectedPosition and by row
 * clicks. setSelectedPosition refreshes just the old and new rows, while a click refreshes every
 * row and then informs OnItemClickListener. Unselected labels take textColor when mode is not
 * DEFAULT, otherwise the theme's primary text colour.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.List;

import app.brush.Token;
import app.editor.contract.EditorView2;

public final class FxDetailAdapter extends RecyclerView.Adapter {

    public Context context;
    public LayoutInflater inflater;

    public int selectedPosition = -1;
    /**
     * Raw list holding Token objects; every read casts back to Token.
     */
    public ArrayList items = new ArrayList<>();
    public EditorView2.BackgroundStyle mode;
    public int textColor;
    public OnItemClickListener listener;

    public FxDetailAdapter(Context context, List<Token> items) {
        this.mode = EditorView2.BackgroundStyle.DEFAULT;
        // ARGB int for opaque black, the unselected label colour used once mode leaves DEFAULT.
        this.textColor = -16777216;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // A null or empty list leaves items empty rather than replacing it.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll((List)items);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FxDetailViewHolder viewHolder = (FxDetailViewHolder)holder;
        final int mPosition = position;
        if (mPosition == -1) {
            return;
        }
        // Token fields are used as follows: start is a drawable resource, separator is the label
        // text, end is a colour resource, and visible decides whether the selected row shows the
        // progress icon.
        viewHolder.icon.setImageResource(((Token)items.get(mPosition)).start);
        viewHolder.name.setText(((Token)items.get(mPosition)).separator + " ");
        if (selectedPosition == mPosition) {
            if (((Token)items.get(mPosition)).visible) {
                viewHolder.progress.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.progress.setVisibility(View.GONE);
            }
            // The selected row's background and label share one colour resolved from the token's
            // colour resource.
            final int color = context.getResources().getColor(((Token)items.get(mPosition)).end);
            viewHolder.background.setBackgroundColor(color);
            viewHolder.name.setTextColor(color);
        }
        else {
            viewHolder.progress.setVisibility(View.GONE);
            // Colour 0 is fully transparent, removing the selected tint from a recycled row.
            viewHolder.background.setBackgroundColor(0);
            if (mode != EditorView2.BackgroundStyle.DEFAULT) {
                viewHolder.name.setTextColor(textColor);
            }
            else {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.editor_colorPrimaryText));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = inflater.inflate(R.layout.editor_adapter_detail_fx, parent, false);
        return new FxDetailViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public final void setItems(final List<Token> list) {
        if (list == null) {
            return;
        }
        // An empty list is ignored as well, so the current items and display stay as they were.
        if (list.size() > 0) {
            items.clear();
            items.addAll((List)list);
            notifyDataSetChanged();
        }
    }

    /**
     * Passing the current position does nothing; otherwise the previous and new rows are both
     * rebound so one loses and one gains the highlight.
     */
    public final void setSelectedPosition(final int position) {
        if (position != selectedPosition) {
            // The old value is captured before overwriting the field so the row that loses the
            // highlight can be notified.
            final int selectedPosition = this.selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(selectedPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(final int position, final Token item);
    }

    public final class FxDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public AppCompatImageView icon;
        public TextView name;
        public AppCompatImageView progress;
        public View background;
        
        public FxDetailViewHolder(View itemView) {
            super(itemView);
            icon = (AppCompatImageView)itemView.findViewById(R.id.iv_fx_detail_icon);
            name = (TextView)itemView.findViewById(R.id.tv_fx_detail_name);
            progress = (AppCompatImageView)itemView.findViewById(R.id.iv_fx_detail_progress);
            background = itemView.findViewById(R.id.fx_detail_bg);
            itemView.setOnClickListener((View.OnClickListener)this);
        }
        
        @Override
        public final void onClick(final View view) {
            final int position;
            // NO_POSITION (-1) means the row is leaving the adapter, so the click is ignored.
            if ((position = getAdapterPosition()) == -1) {
                return;
            }
            // The first item cannot be selected.
            if (position == 0) {
                return;
            }
            // A repeat click on the selected row neither refreshes nor calls the listener.
            if (FxDetailAdapter.this.selectedPosition == position) {
                return;
            }
            selectedPosition = position;
            // Every row is rebound because the previously selected row is not tracked here.
            notifyDataSetChanged();
            final OnItemClickListener clickListener = listener;
            if (clickListener != null) {
                clickListener.onItemClick(position, (Token)items.get(position));
            }
        }
    }
}
