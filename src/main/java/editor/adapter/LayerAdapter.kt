/*
 * Lists the editor's layers as rows with a preview, an eye toggle, a close button and a drag
 * handle. Sticker layers show their source image loaded through Glide. Every other layer is drawn
 * by an EditorLayerView from the entry's bitmap and layer. The layers list is passed in and read
 * directly by getItemCount and onBindViewHolder, so the caller owns its order and contents. After
 * reordering the list, the caller reports the move through moveItem. The eye and close buttons are
 * wired in each holder to helper listeners that receive this adapter and the holder.
 */
package editor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.brush.LayerItem
import app.editor.layer.StickerLayer
import com.bumptech.glide.Glide
import com.fenvaro.lib.photos.editor.R
import com.fenvaro.lib.photos.editor.widget.EditorLayerView

class LayerAdapter(
    var context: Context,
    @JvmField var layers: MutableList<LayerItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField var listener: LayerListener? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)

    interface LayerListener {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = inflater.inflate(R.layout.editor_adapter_layer, parent, false)
        return LayerViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as LayerViewHolder
        layers?.let {
            val layerEntry = it[position]
            // Sticker layers are previewed from their source through Glide, center-cropped into
            // the icon view.
            if (layerEntry.layer is StickerLayer) {
                val sticker = Glide.with(context).load(layerEntry.source).centerCrop()
                sticker.into(myHolder.icon)
                myHolder.icon.visibility = View.VISIBLE
                // INVISIBLE keeps the layer view's space in the row while the icon is shown.
                myHolder.layerView.visibility = View.INVISIBLE
            } else {
                // This branch sets the icon's scale type explicitly because a holder can be reused
                // between sticker and non-sticker rows.
                myHolder.icon.scaleType = ImageView.ScaleType.FIT_CENTER
                val layerView = myHolder.layerView
                val bitmap = layerEntry.bitmap
                // The bitmap and layer are assigned even when the bitmap is null, so a reused
                // holder drops the previous row's data.
                layerView.bitmap = bitmap
                layerView.layer = layerEntry.layer
                // only redraw once there is a bitmap to show
                if (bitmap != null) {
                    layerView.updateLayer()
                }
                myHolder.icon.visibility = View.GONE
                myHolder.layerView.visibility = View.VISIBLE
            }
            // The eye button's selected state mirrors the entry's visible flag on every bind.
            myHolder.eyeButton.isSelected = layerEntry.visible
        }
    }

    /** Shows the row at from moved to to; the caller has already moved it in layers. */
    fun moveItem(from: Int, to: Int) {
        notifyItemMoved(from, to)
    }

    override fun getItemCount(): Int =
        if (layers != null && layers.size > 0) layers.size else 0

    inner class LayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val icon = itemView.findViewById<AppCompatImageView>(R.id.editor_adapter_layer_icon)
        val closeButton = itemView.findViewById<AppCompatImageView>(R.id.editor_adapter_layer_close)
        val eyeButton = itemView.findViewById<AppCompatImageView>(R.id.editor_adapter_layer_eye)
        val drag = itemView.findViewById<AppCompatImageView>(R.id.editor_adapter_layer_drag)
        val layerView = itemView.findViewById<EditorLayerView>(R.id.editor_adapter_layer_view)

        init {
            // The eye button gets a helper listener that receives both the adapter and this
            // holder.
            eyeButton.setOnClickListener(LayerVisibilityClickListener(this@LayerAdapter, this))
            // The close button gets a handler built from the adapter, this holder and the constant
            // 0.
            closeButton.setOnClickListener(ItemClickHandler(this@LayerAdapter, this, 0))
        }

        override fun onClick(v: View?) {}
    }
}
