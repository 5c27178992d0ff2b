/*
 * Click handler for a watermark row. It moves the adapter's selection to the clicked row. Then,
 * through the RecordView reached via the adapter's listener, it shows the chosen watermark on the
 * recorder, either as its text view or as the remove button's image.
 */
package app.ui.adapter;

import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

import db.RecordViewCallbackAdapter;

public final class WatermarkClickListener implements View.OnClickListener {

    public final WatermarkAdapter.WatermarkViewHolder holder;
    public final int position;

    public WatermarkClickListener(WatermarkAdapter.WatermarkViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The live adapter position drives the selection, while the bind-time position field picks
        // the recorder's watermark.
        int position = holder.getAdapterPosition();
        // Unlike setSelectedPosition there is no equality check, so clicking the selected row
        // still rebinds it.
        int oldPosition = holder.adapter.selectedPosition;
        holder.adapter.selectedPosition = position;
        if (oldPosition != -1) {
            holder.adapter.notifyItemChanged(oldPosition, 1);
        }
        holder.adapter.notifyItemChanged(holder.adapter.selectedPosition, 1);
        if (holder.adapter.listener != null) {


            // Any listener other than a RecordViewCallbackAdapter makes this cast throw
            // ClassCastException.
            RecordView recorder = ((RecordViewCallbackAdapter) holder.adapter.listener).view;
            int index = this.position;
            // Only the upper bound is checked, and it is checked against the recorder's own id
            // list.
            if (index < recorder.watermarkIds.size()) {
                recorder.watermarkIndex = index;
                int type = ((Integer) recorder.watermarkIds.get(recorder.watermarkIndex.intValue())).intValue();
                if (type == 20211027){
                    recorder.watermarkRemoveButton.setVisibility(View.GONE);
                    recorder.watermarkText.setVisibility(View.VISIBLE);
                }else{
                    recorder.watermarkRemoveButton.setImageResource((Integer) recorder.watermarkIds.get(recorder.watermarkIndex));
                    recorder.watermarkText.setVisibility(View.GONE);
                    recorder.watermarkRemoveButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
