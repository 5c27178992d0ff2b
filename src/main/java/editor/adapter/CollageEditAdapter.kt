/*
 * Shows a strip of string-resource labels, each a fifth of the screen wide. The selected row gets
 * a white title and a visible underline, and the other rows get a default text color with a hidden
 * underline. The width is measured once in the constructor and written onto each row twice: on the
 * inflated view in onCreateViewHolder, and again in the holder's init. Taps on rows that are not
 * selected go to OnCollageEditListener. selectedPosition only changes when the owner sets it, and
 * the owner must then rebind the affected rows.
 */
package editor.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.lib.photos.editor.R

class CollageEditAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * String resource ids, one per row. Changes need a notify call before the list shows them.
     */
    val items = ArrayList<Int>()
    val inflater: LayoutInflater = LayoutInflater.from(context)
    var listener: OnCollageEditListener? = null
    /**
     * Index of the highlighted row. The rows bound at positions other than this one are drawn as
     * unselected.
     */
    var selectedPosition = 0
    var previousPosition = 0
    var itemWidth = 0

    interface OnCollageEditListener {
        /**
         * Called with the adapter position of a tapped row that is not the current selection.
         */
        fun onCollageEditSelected(position: Int)
    }

    init {
        context.resources.getDimensionPixelOffset(R.dimen.editor_cutout_preview_width)
        context.resources.getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        // One fifth of the default display width in pixels, e.g. 1080 px gives 216 px per row.
        itemWidth = displayMetrics.widthPixels / 5
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflate = inflater.inflate(R.layout.editor_adapter_layout_collage_edit, parent, false)
        // Setting the width on the inflated layout params fixes the row size before the holder is
        // built.
        inflate.layoutParams.width = itemWidth
        return CollageEditViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as CollageEditViewHolder
        items?.let {
            val item = it[position]
            // item is a string resource id, resolved by setText(Int).
            myHolder.title.setText(item)
            if (position == selectedPosition) {
                myHolder.title.setTextColor(b0.a_2.d_2.a(context, R.color.editor_white))
                // The underline shows only under the selected row.
                myHolder.line.visibility = View.VISIBLE
            } else {
                myHolder.title.setTextColor(b0.a_2.d_2.a(context, R.color.editor_layout_edit_text_default_color))
                // INVISIBLE rather than GONE keeps the underline's space, so rows keep the same
                // height whether selected or not.
                myHolder.line.visibility = View.INVISIBLE
            }
        }
    }

    override fun getItemCount(): Int =
        if (items != null && items.size > 0) items.size else 0

    inner class CollageEditViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val title =
            itemView.findViewById<AppCompatTextView>(R.id.editor_adapter_layout_collage_edit_title)
        /**
         * Underline view whose visibility marks the selected row.
         */
        val line = itemView.findViewById<View>(R.id.editor_adapter_layout_collage_edit_line)

        init {
            itemView.setOnClickListener(this)
            val params = itemView.layoutParams
            params.width = itemWidth
            itemView.layoutParams = params
        }

        override fun onClick(v: View?) {
            val position = h()
            // Taps on rows without a position or on the selected row are dropped, and
            // selectedPosition is left unchanged here.
            if (position != RecyclerView.NO_POSITION && position != selectedPosition) {
                listener?.onCollageEditSelected(position)
            }
        }
    }
}
