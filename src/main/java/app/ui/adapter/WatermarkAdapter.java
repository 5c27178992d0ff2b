/*
 * RecyclerView adapter listing watermark choices taken from the engine's ModeCallbacks collection.
 * Each item is an int that is shown either as an image resource or, for the id 20211027, as a text
 * view holding the current date in yyyy.MM.dd form. One row is marked by a selection indicator.
 * setSelectedPosition and the click listener move it by notifying the old and new rows with
 * payload 1, which rebinds only the indicator.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.WaterItemBinding;
import providers.Engine;
import providers.ShapeProvider;
import core.EngineCore;
import core.ModeCallbacks;

import com.fenvaro.tucamera.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class WatermarkAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 0, so the first watermark is marked until another is chosen; -1 is treated as
     * having no previous row to notify.
     */
    public int selectedPosition = 0;
    /**
     * Raw list whose elements are unboxed to int when bound, so every entry must be an Integer.
     */
    public ArrayList items =  new ArrayList();
    /**
     * Declares no methods; the click handler casts the stored listener to
     * RecordViewCallbackAdapter to reach the recorder view.
     */
    public interface OnWatermarkSelectListener {

    }

    public OnWatermarkSelectListener listener;

    public WatermarkAdapter(OnWatermarkSelectListener listener) {
        this.listener = listener;
        ShapeProvider shapeProvider = ShapeProvider.getInstance();
        // Without a ShapeProvider instance or an engine the constructor returns early and the list
        // stays empty, so no rows are shown.
        if(null==shapeProvider) return;
        Engine provider = shapeProvider.getEngine();
        if(null==provider) return;
        // The engine must be an EngineCore, because any other implementation throws
        // ClassCastException here.
        EngineCore  engine= (EngineCore)provider;
        ModeCallbacks ids=new ModeCallbacks(engine);
        // ModeCallbacks is added as a collection, so its elements become the watermark ids in its
        // iteration order.
        items.addAll(ids);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflate layout
       WaterItemBinding binding = (WaterItemBinding) DataBindingUtil.inflate(layoutInflater,
               R.layout.water_mark_item, parent, false);
        return new WatermarkViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (items == null) return;
        WatermarkViewHolder viewHolder = (WatermarkViewHolder) holder;
        int watermarkId = (int) items.get(position);
        // This id stands for the text watermark that shows today's date
        if (watermarkId == 20211027){
            viewHolder.binding.imageView.setVisibility(View.GONE);
            viewHolder.binding.waterText.setVisibility(View.VISIBLE);
            Date date = new Date();
            // The date is formatted at bind time in the default locale, so the text shows the day
            // the row was last fully bound.
            DateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            viewHolder.binding.waterText.setText(sdf.format(date));
        }else{
            viewHolder.binding.waterText.setVisibility(View.GONE);
            viewHolder.binding.imageView.setVisibility(View.VISIBLE);
            // Every other id goes straight to setImageResource, so it has to be a drawable
            // resource id.
            viewHolder.binding.imageView.setImageResource(watermarkId);
        }
        if (selectedPosition == position){
            viewHolder.binding.selectedIndicator.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the indicator's space, so rows do not change size
            // when the selection moves.
            viewHolder.binding.selectedIndicator.setVisibility(View.INVISIBLE);
        }

        // The position is captured at bind time; the listener uses it to index the recorder's
        // watermark list.
        viewHolder.binding.rootLayout.setOnClickListener(new WatermarkClickListener(viewHolder, position));

       viewHolder.binding.executePendingBindings();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else {
                int code =(int)payloads.get(0);
                // Only payload code 1 is handled, and it refreshes the indicator; any other first
                // payload leaves the row as it is.
                switch (code){
                    case 1:
                    {
                        WatermarkViewHolder viewHolder = (WatermarkViewHolder) holder;
                        if (selectedPosition == position){
                            viewHolder.binding.selectedIndicator.setVisibility(View.VISIBLE);
                        }else{
                            viewHolder.binding.selectedIndicator.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;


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

    public final class WatermarkViewHolder extends RecyclerView.ViewHolder {

        public final WaterItemBinding binding;
        final WatermarkAdapter adapter = WatermarkAdapter.this;

        public WatermarkViewHolder(WaterItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Example: moving from 0 to 3 notifies rows 0 and 3 with payload 1, while calling it with the
     * current position does nothing.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            final int oldPosition = selectedPosition;
            selectedPosition = position;
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition, 1);
            }
            notifyItemChanged(selectedPosition, 1);
        }
    }
}
