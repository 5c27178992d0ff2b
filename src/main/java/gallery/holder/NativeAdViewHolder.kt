/*
 * Caches the views of a native ad list row: the outer view group, the constraint-layout container,
 * and the headline, body and call-to-action text views. Each is looked up once by id at
 * construction for the adapter to fill.
 */
package gallery.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.simple.R

class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val layout: ViewGroup = view.findViewById(R.id.native_view)
    val nativeView: ConstraintLayout = view.findViewById(R.id.native_container)
    val headlineText: TextView = view.findViewById(R.id.ads_headline_text_view)
    val bodyText: TextView = view.findViewById(R.id.ads_body_text_view)
    val callToActionButton: TextView = view.findViewById(R.id.ads_call_to_action_button)
}
