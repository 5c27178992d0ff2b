/*
 * Adapter for a list of operations, each shown as an icon and a title taken from an OperateData
 * entry. The entry references are copied into the adapter's own list at construction, so later
 * changes to the caller's list are not seen. Clicks on an item's container pass its position to
 * OnOperateClickListener. The adapter keeps no selection state.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.List;

import app.edit.OperateData;

public final class OperateAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    /**
     * Raw list. onBindViewHolder casts each element to OperateData.
     */
    public ArrayList items = new ArrayList();
    public OperateAdapter.OnOperateClickListener listener;

    /**
     * A null entries list throws NullPointerException from addAll.
     */
    public OperateAdapter(Context context, List<OperateData> entries) {
        this.inflater = LayoutInflater.from(context);
        this.items.clear();
        this.items.addAll(entries);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        OperateAdapter.OperateViewHolder holder = (OperateAdapter.OperateViewHolder)viewHolder;
        // Positions come from RecyclerView within getItemCount(), so get() stays in range while
        // the list is unchanged.
        holder.title.setText(((OperateData)this.items.get(position)).name);
        holder.icon.setImageResource(((OperateData)this.items.get(position)).icon);

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.editor_adapter_operate_item, parent, false);
        return new OperateAdapter.OperateViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public interface OnOperateClickListener {
        void onOperateClick(int position);
    }

    public final class OperateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView title;
        public LinearLayout container;

        public OperateViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView)itemView.findViewById(R.id.iv_operate_icon);
            this.title = (TextView)itemView.findViewById(R.id.tv_operate_title);
            (this.container = (LinearLayout)itemView.findViewById(R.id.ll_adapter_operate)).setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if(view.getId() == R.id.ll_adapter_operate && OperateAdapter.this.listener != null) {
                // The layout position is passed to the listener as is, with no check against -1.
                OperateAdapter.this.listener.onOperateClick(getLayoutPosition());
            }

        }
    }
}
