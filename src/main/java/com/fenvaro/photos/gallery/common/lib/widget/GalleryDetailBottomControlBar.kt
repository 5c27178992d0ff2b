/*
 * Bottom bar for a single-item detail screen that extends DetailBottomControlBar with favorite,
 * recover, decrypt and screen-flip buttons. The constructor looks up these views and wires their
 * clicks to the inherited mCallback. The mRecycled and mPrivated setters switch the bar into a
 * reduced layout. The favorite icon's selected state follows mFavorited through its setter.
 * Screen-flip visibility is decided once, in onFinishInflate, from the orientation at that moment.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar

class GalleryDetailBottomControlBar : DetailBottomControlBar {
    private val mFavoriteLayout: ViewGroup
    private val mFavoriteIcon: View
    val mRecoverLayout: ViewGroup
    val mDecryptLayout: ViewGroup
    val mScreenFlipLayout: ViewGroup
    val mScreenFlipIcon: ImageView

    /**
     * Setting this from outside only updates the icon; the callback is called only from the
     * favorite click.
     */
    var mFavorited = false
        set(isOrFavorited) {
            field = isOrFavorited
            mFavoriteIcon.isSelected = isOrFavorited
        }

    var mRecycled = false
        set(value) {
            field = value
            // Only the true case changes visibility; setting it back to false stores the flag but
            // restores none of the hidden buttons.
            if (!mRecycled) return
            mRecoverLayout.visibility = VISIBLE
            mFavoriteLayout.visibility = GONE
            mShareLayout.visibility = GONE
            mEditLayout.visibility = GONE
            mMoreLayout.visibility = GONE
        }

    var mPrivated = false
        set(value) {
            field = value
            // Unlike recycled mode, private mode leaves mMoreLayout as it is; setting false
            // changes no visibility.
            if (!mPrivated) return
            mDecryptLayout.visibility = VISIBLE
            mFavoriteLayout.visibility = GONE
            mShareLayout.visibility = GONE
            mEditLayout.visibility = GONE
        }

    constructor(context: Context) : this(context, null)
    /**
     * DEFAULT_FLAG is 0 and is passed as defStyleAttr, so no default style attribute is applied.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, DEFAULT_FLAG)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mFavoriteLayout = findViewById(R.id.bottom_control_favorite)
        mFavoriteIcon = findViewById(R.id.bottom_control_favorite_icon)
        mRecoverLayout = findViewById(R.id.bottom_control_recover)
        mDecryptLayout = findViewById(R.id.bottom_control_decrypt)
        mScreenFlipLayout = findViewById(R.id.screen_flip_layout)
        mScreenFlipIcon = findViewById(R.id.screen_flip_icon)

        // The favorite state flips first, so the callback receives the new value. Recover maps to
        // onCollapse, decrypt to onAttach and screen flip to onHide.
        mFavoriteLayout.setOnClickListener {
            mFavorited = !mFavorited
            mCallback?.setSelectionEnabled(mFavorited)
        }
        mRecoverLayout.setOnClickListener { mCallback?.onCollapse() }
        mDecryptLayout.setOnClickListener { mCallback?.onAttach() }
        mScreenFlipLayout.setOnClickListener { mCallback?.onHide() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val configuration = context.resources.configuration
        // The screen flip button is only offered in landscape orientation
        mScreenFlipLayout.visibility =
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) VISIBLE else GONE
    }

    override fun getLayoutID(): Int {
        return R.layout.view_gallery_detail_bottom_control_bar
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
