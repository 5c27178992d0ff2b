/*
 * Binds search results into rows: an icon chosen by result type, the title with the searched text
 * tinted in the theme color, and the count. Each view holder sends row taps to itemClickListener
 * along with the tapped position. searchResult is read at bind time, so callers that change it in
 * place must notify the adapter afterwards, as SearchResultsUpdater does.
 */
package app.search

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.PositionListener
import app.gallery.model.SearchResultItem
import com.fenvaro.photos.gallery.common.lib.R
import color.ColorUtils

class SearchResultAdapter(
    val inflater: LayoutInflater?,
    val searchResult: List<SearchResultItem>,
    val itemClickListener: PositionListener?
) : RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        // Needs a non-null inflater; a null one throws as soon as the first row is created.
        val itemView = inflater!!.inflate(
            R.layout.cgallery_item_search_result,
            parent,
            false
        )
        return SearchResultViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        val item = searchResult[position]
        val type = item.type
        // Type 1 uses the location icon, 2 the text icon, and 0 or any other value the date icon.
        if (type == 0) {
            holder.iconView.setImageResource(R.drawable.search_ic_date)
        } else if (type == 1) {
            holder.iconView.setImageResource(R.drawable.search_ic_location)
        } else if (type == 2) {
            holder.iconView.setImageResource(R.drawable.search_ic_text)
        } else {
            holder.iconView.setImageResource(R.drawable.search_ic_date)
        }

        val resId = R.color.app_theme_color
        val color = ColorUtils.ColorResolver.resolve(holder.itemView.context, resId)
        var name = item.title
        var content = item.searchText
        var s: SpannableString? = null


        // Highlight the searched text inside the title
        if (name != null && content != null &&
            !TextUtils.isEmpty(content) && name.contains(content, ignoreCase = true)
        ) {
            s = SpannableString(name)
            val span1 = ForegroundColorSpan(color)
            // Only the first case-insensitive match is tinted; for title "Paris Trip" and search
            // "par", start is 0 and end is 3.
            var start = name.indexOf(content, ignoreCase = true)
            var end = name.indexOf(content, ignoreCase = true) + content.length
            s.setSpan(
                span1, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without a match the plain title is shown, and a null title leaves the view empty.
        holder.titleView.text = s ?: name
        holder.countView.text = item.count.toString()
    }

    override fun getItemCount(): Int {
        return searchResult.size
    }

    inner class SearchResultViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        val countView: AppCompatTextView = itemView.findViewById(R.id.tv_count)
        val iconView: ImageView = itemView.findViewById(R.id.ic_image)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A listener must be set before a row is tapped, since the !! throws on null. The view
            // and its adapter position are passed on.
            if (v != null) itemClickListener!!.onItemTouch(v, adapterPosition)
        }
    }
}
