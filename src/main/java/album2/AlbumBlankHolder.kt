/*
 * Holds a row view without binding any data, fields or click handling.
 */
package album2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AlbumBlankHolder(view: View): RecyclerView.ViewHolder(view)
