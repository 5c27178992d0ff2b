package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Container of the media grid's fast-scroll track: the track view, its draggable thumb
 * (scrollbar) and the label (data) naming the item under the thumb. The grid fragment builds the
 * track, sizes the labels and moves the thumb from its scroll and touch listeners.
 */
class FastScrollBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    lateinit var scrollBarTrack: View
    lateinit var scrollbar: View
    lateinit var data: TextView
    var recyclerView: RecyclerView? = null

    /** Date labels shown beside the track while the thumb is held. */
    val labelViews = mutableListOf<View>()
    var labelHeight = 0
    var labelWidth = 0
    var labelMarginStart = 0
    var labelFirstMinMarginTop = 0
}
