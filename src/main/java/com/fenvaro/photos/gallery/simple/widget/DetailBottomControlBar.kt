package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.gallery.listener.ViewActionListener
import com.fenvaro.photos.gallery.simple.R

/**
 * getLayoutID runs inside the constructor, so a subclass override must not read the subclass's own
 * fields, which are not yet initialized.
 */
open class DetailBottomControlBar : FrameLayout {
    companion object {
        const val DEFAULT_STATE = 0
    }

    open fun getLayoutID() = R.layout.view_bottom_controll_bar


    val mDeleteLayout: ViewGroup
    val mShareLayout: ViewGroup
    val mMoreLayout: ViewGroup
    val mEditLayout: ViewGroup
    val mEditAdIcon: View
    var mCallback: ViewActionListener? = null

    /**
     * This is initialized before the constructor body runs, so it is ready when the listeners are
     * attached. The callback is read at click time, so if it was never set, the click is ignored.
     * Share maps to onExpand, edit to onShow, delete to onBind, and more to onViewClick.
     */
    private val mClickListener = OnClickListener { view ->
        when (view.id) {
            R.id.bottom_control_share -> mCallback?.onExpand()
            R.id.bottom_control_edit -> mCallback?.onShow()
            R.id.bottom_control_delete -> mCallback?.onBind()
            R.id.bottom_control_more -> mCallback?.onViewClick(view)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        // The layout must provide all five ids. Otherwise a null lands in a non-null val and
        // construction throws.
        View.inflate(context, getLayoutID(), this)
        mShareLayout = findViewById(R.id.bottom_control_share)
        mShareLayout.setOnClickListener(mClickListener)
        mEditLayout = findViewById(R.id.bottom_control_edit)
        mEditLayout.setOnClickListener(mClickListener)
        mEditAdIcon = findViewById(R.id.bottom_control_edit_ad_icon)
        mDeleteLayout = findViewById(R.id.bottom_control_delete)
        mDeleteLayout.setOnClickListener(mClickListener)
        mMoreLayout = findViewById(R.id.bottom_control_more)
        mMoreLayout.setOnClickListener(mClickListener)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
