/*
 * Shows the home palettes as a picker list and keeps its check mark on the current style. Each
 * bind reads the palette's colour and asks the callback for the current style. A tap reports the
 * holder's live position to the callback, then redraws every row, so the mark moves to whichever
 * index the callback reports next.
 */
package app.adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.camera.callbacks.ThemePalettes
import camera.selfie.editor.R
import databinding.ItemImageBinding
import databinding.ItemImageBindingImpl

/**
 * The theme picker's list: one style_item per home palette, filled with the palette's tile colour
 * and checked when it is the callback's current style. A tap hands its index to the callback.
 */
class StyleAdapter(private val callback: Callback) : RecyclerView.Adapter<StyleAdapter.Holder>() {

    interface Callback {
        fun onStyleClick(index: Int)
        fun getCurrentStyle(): Int
    }

    class Holder(val binding: ItemImageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = ThemePalettes.palettes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.style_item, parent, false)
        return Holder(ItemImageBindingImpl(null, view))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.itemImage.setImageDrawable(ColorDrawable(ThemePalettes.palettes[position].second))
        holder.binding.itemImageChecked.visibility =
            if (position == callback.getCurrentStyle()) View.VISIBLE else View.GONE
        // The listener reads bindingAdapterPosition at tap time instead of capturing position,
        // because the row may have moved since it was bound. A tap on a row being removed
        // (NO_POSITION) does nothing.
        holder.binding.setClickListener {
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                callback.onStyleClick(index)
                // Redraws every row, not just the tapped one, because the previously checked row
                // also has to lose its mark.
                notifyDataSetChanged()
            }
        }
        holder.binding.executePendingBindings()
    }
}
