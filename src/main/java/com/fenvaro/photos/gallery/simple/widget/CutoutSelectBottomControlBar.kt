/*
 * Bottom bar with share and delete actions for a selection screen. Its child views are looked up
 * once XML inflation finishes. Taps on the two layouts are reported to mCallback, which may be
 * unset.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.gallery.listener.ViewActionListener
import com.fenvaro.photos.gallery.simple.R

class CutoutSelectBottomControlBar : LinearLayout, View.OnClickListener {
    lateinit var mShareLayout: View
    lateinit var mDeleteLayout: View
    var mCallback: ViewActionListener? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The lateinit views are assigned only here, after the children exist, so touching them
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mShareLayout = findViewById(R.id.select_share)
        mDeleteLayout = findViewById(R.id.select_delete)
        mShareLayout.setOnClickListener(this)
        mDeleteLayout.setOnClickListener(this)
        mShareButton = findViewById(R.id.select_share_btn)
        mDeleteButton = findViewById(R.id.select_delete_btn)
    }


    /**
     * Share maps to onExpand and delete to onBind; a tap on any other id, or with no callback set,
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_share -> {
                mCallback?.onExpand()
            }
            R.id.select_delete -> {
                mCallback?.onBind()
            }
        }
    }

    lateinit var mShareButton: View
    lateinit var mDeleteButton: View
}
