/*
 * Shows a row of string-resource labels in which every row is a quarter of the screen wide and the
 * row at selectedPosition is drawn in the theme color. The constructor measures the display once.
 * Each holder forces that width onto its inflated row, and onBindViewHolder colors each label by
 * comparing its position with selectedPosition. A tap only reaches OnBottomItemListener. The
 * adapter never moves selectedPosition itself, so the owner must set it and rebind the rows before
 * the highlight moves.
 */
package editor.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.lib.photos.editor.R

class BottomLayoutAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * String resource ids, one per row. getItemCount reads its size, so callers must notify the
     * adapter after changing it.
     */
    val items = ArrayList<Int>()
    var listener: OnBottomItemListener? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Row drawn in the theme color. It starts at the first row and is only written from outside
     * this class.
     */
    var selectedPosition = 0
    var previousPosition = 0
    var itemWidth = 0

    /**
     * Receives the adapter position of a tapped row, but only when that row is not already
     * selected.
     */
    interface OnBottomItemListener {
        fun onBottomItemSelected(position: Int)
    }

    init {
        context.resources.getDimensionPixelOffset(R.dimen.editor_cutout_preview_width)
        context.resources.getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        // Fixed row width, e.g. a 1080 px wide display gives 270 px rows. It is measured once
        // here, so a later change in display width keeps the old value.
        itemWidth = displayMetrics.widthPixels / 4
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflate = inflater.inflate(R.layout.editor_adapter_layout_bottom, parent, false)
        return BottomViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as BottomViewHolder
        items?.let {
            val item = it[position]
            // item is a string resource id, so the setText(Int) overload looks up the text.
            myHolder.title.setText(item)
            if (position == selectedPosition) {
                myHolder.title.setTextColor(ContextCompat.getColor(context, R.color.editor_theme_color))
            } else {
                myHolder.title.setTextColor(ContextCompat.getColor(context, R.color.editor_white))
            }
        }
    }

    override fun getItemCount(): Int =
        if (items != null && items.size > 0) items.size else 0

    /**
     * Writes itemWidth into the inflated row's layout params at creation, so every row has the
     * same width whatever the layout file says.
     */
    inner class BottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val title = itemView.findViewById<AppCompatTextView>(R.id.editor_adapter_layout_bottom_title)

        init {
            itemView.setOnClickListener(this)
            val params = itemView.layoutParams
            params.width = itemWidth
            itemView.layoutParams = params
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // Skips rows that have no adapter position yet or any more, and taps on the row that
            // is already selected.
            if (position != RecyclerView.NO_POSITION && position != selectedPosition) {
                listener?.onBottomItemSelected(position)
            }
        }
    }
}
