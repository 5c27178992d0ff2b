package album

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.PositionListener

/**
 * Long click of an album cell: reports the holder's current position to the list's host
 * (onPositionChanged) and consumes the click.
 */
class LongClickHandler(
    private val listener: PositionListener,
    private val holder: RecyclerView.ViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        listener.onPositionChanged(holder.bindingAdapterPosition)
        return true
    }
}
