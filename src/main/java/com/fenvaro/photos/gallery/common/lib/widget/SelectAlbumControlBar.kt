/*
 * Action bar for selected albums with rename, delete and mark-top buttons, each routed to one
 * ActionModeListener method. Views are looked up in onFinishInflate, so the lateinit fields exist
 * only after the layout has been inflated.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvaro.photos.gallery.common.lib.R
import app.gallery.callback.ActionModeListener

class SelectAlbumControlBar : LinearLayout, View.OnClickListener {
    lateinit var mRenameLayout: ViewGroup
    lateinit var mDeleteLayout: ViewGroup
    lateinit var mMarkTopLayout: ViewGroup
    private lateinit var mRenameView: View
    private lateinit var mDeleteView: View
    private lateinit var mMarkTopView: View

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * May stay null; every click then does nothing.
     */
    var mCallback: ActionModeListener? = null

    override fun onClick(v: View?) {
        // Rename maps to onActionEnd, delete to onActionStart and mark top to onActionCancel; a
        // null view or any other id falls through with no call.
        when (v?.id) {
            R.id.select_rename_layout -> {
                mCallback?.onActionEnd()
            }
            R.id.select_delete_layout -> {
                mCallback?.onActionStart()
            }
            R.id.select_mark_top_layout -> {
                mCallback?.onActionCancel()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mRenameView = findViewById(R.id.select_rename_view)
        mDeleteView = findViewById(R.id.select_delete_view)
        mMarkTopView = findViewById(R.id.select_mark_top_view)

        mRenameLayout = findViewById(R.id.select_rename_layout)
        // The listener is set on the layouts, so onClick sees the layout ids, not the inner view
        // ids.
        mRenameLayout.setOnClickListener(this)
        mDeleteLayout = findViewById(R.id.select_delete_layout)
        mDeleteLayout.setOnClickListener(this)
        mMarkTopLayout = findViewById(R.id.select_mark_top_layout)
        mMarkTopLayout.setOnClickListener(this)
    }
}
