/*
 * Binds a list of MediaTab titles into buttons, applying an optional text colour and an on/off
 * text shadow to each. A full bind sets the title, colour and shadow. A bind with payload 0
 * reapplies only the colour and shadow, so visible items can be restyled without resetting their
 * text. onAttachedToRecyclerView stores the RecyclerView that each holder's click handler scrolls,
 * so taps depend on the adapter having been attached first.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tucamera.R;

import app.databinding.ButtonLayoutBinding;

import app.media.MediaTab;

import java.util.List;

public final class CameraModeAdapter extends RecyclerView.Adapter {
    public final List<MediaTab> items;
    /**
     * Read on every bind, so a change shows only on items that are rebound afterwards, for example
     * through a change notification with payload 0.
     */
    public boolean shadowEnabled;
    /**
     * When null, the button keeps whatever text colour it already had; nothing resets it.
     */
    public ColorStateList tint;
    /**
     * Set when the adapter is attached and read by ModeHolder.onClick.
     */
    public RecyclerView recyclerView;

    public CameraModeAdapter(List<MediaTab> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        CameraModeAdapter.ModeHolder ModeHolder = (CameraModeAdapter.ModeHolder) holder;
        ModeHolder.binding.button.setText(items.get(i).getTitle());
        if (this.tint != null) {
            ModeHolder.binding.button.setTextColor(this.tint);
        }
        if (this.shadowEnabled) {
            // Shadow radius 1 px, no horizontal offset, shifted up by 0.1 px, in a translucent
            // dark colour.
            ModeHolder.binding.button.setShadowLayer(1.0F, 0.0F, -0.1F, 0xA027272C);
        } else {
            // A zero radius removes the shadow layer, so a recycled button does not keep an
            // earlier shadow.
            ModeHolder.binding.button.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payload) {
        CameraModeAdapter.ModeHolder ModeHolder = (CameraModeAdapter.ModeHolder) holder;
        if (payload.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        // Only the first payload is read, and it must be an Integer because it is unboxed to int.
        // Code 0 restyles the item; any other code leaves it unchanged.
        int type = (int) payload.get(0);
        switch (type) {
            case 0: {
                if (this.tint != null) {
                    ModeHolder.binding.button.setTextColor(this.tint);
                }
                if (this.shadowEnabled) {
                    ModeHolder.binding.button.setShadowLayer(1.0F, 0.0F, -0.1F, 0xA027272C);
                } else {
                    ModeHolder.binding.button.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ButtonLayoutBinding binding = (ButtonLayoutBinding) DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.camera_mode_item, parent, false);
        return new CameraModeAdapter.ModeHolder(binding);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final class ModeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ButtonLayoutBinding binding;

        public ModeHolder(ButtonLayoutBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
            binding.button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Scrolls the list so the tapped mode moves into view; the adapter's selection or
            // styling is not changed here.
            recyclerView.smoothScrollToPosition(getAdapterPosition());
        }
    }
}
