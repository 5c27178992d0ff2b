/*
 * Shows title tabs for background choices. The selected tab gets the cutout theme color and a
 * visible underline. The text color of the other tabs depends on the BackgroundStyle passed in:
 * white for DEFAULT, black for any other style. A tap on a title forwards its position to
 * OnTitleSelectListener. The owner then calls updateSelection, which records the old and new
 * positions and rebinds both rows so that the highlight moves.
 */
package editor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.brush.TitleItem
import app.editor.contract.EditorView2.BackgroundStyle
import com.fenvaro.lib.photos.editor.R

/**
 * style is read on every bind, so changing it takes effect only for rows bound after the change.
 */
class CutoutTitleAdapter(val context: Context, var style: BackgroundStyle) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each TitleItem supplies the text for one tab.
     */
    val items = ArrayList<TitleItem>()
    var listener: OnTitleSelectListener? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)
    var selectedPosition = 0
    var previousPosition = 0

    interface OnTitleSelectListener {
        /**
         * Receives the position of any tapped title, including the one already selected.
         */
        fun onTitleSelected(position: Int)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflate = inflater.inflate(R.layout.adapter_cutout_title, parent, false)
        return TitleViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as TitleViewHolder
        items?.let {
            val item = it[position]
            myHolder.title.text = item.title
            if (position == selectedPosition) {
                myHolder.title.setTextColor(ContextCompat.getColor(context, R.color.cutout_theme_color))
                myHolder.line.visibility = View.VISIBLE
            } else {
                // GONE removes the underline's space in unselected rows, unlike a hidden but still
                // measured view.
                myHolder.line.visibility = View.GONE
                if (style == BackgroundStyle.DEFAULT){
                    myHolder.title.setTextColor(ContextCompat.getColor(context, R.color.editor_white))
                }else {
                    myHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black))
                }
            }
        }
    }

    override fun getItemCount(): Int =
        if (items != null && items.size > 0) items.size else 0

    /**
     * Rebinds two rows. The old selection is rebound first to remove its highlight, then the new
     * one to add it. When the position is unchanged, the same row is simply rebound twice.
     */
    fun updateSelection(position: Int) {
        previousPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(selectedPosition)
        notifyItemChanged(previousPosition)
    }

    inner class TitleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val title = itemView.findViewById<AppCompatTextView>(R.id.tv_cutout_background_title_adapter)
        val line = itemView.findViewById<AppCompatTextView>(R.id.tv_cutout_background_line_adapter)

        init {
            // Only the title view is clickable, so taps on the underline or the row padding are
            // not reported.
            title.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // Unlike the other adapters here, a tap on the already selected tab is still forwarded
            // to the listener.
            if (position != RecyclerView.NO_POSITION) {
                listener?.onTitleSelected(position)
            }
        }
    }
}
