/*
 * Bottom bar shown while media items are selected, with share, collage, favorite, rename, delete,
 * more, recover and decrypt buttons. onFinishInflate looks up the views and sends layout clicks to
 * onClick, which forwards each one to a LoadStateListener method. The isRecycler, isPrivate and
 * showCollage setters and setSelectAlbum choose which buttons are visible, and updateButtonStates
 * then enables or disables them for the current selection. mAllFavorited is computed by
 * updateButtonStates and flipped by the favorite click. The mode setters and setSelectAlbum touch
 * lateinit views, so they must run after inflation.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.gallery.listeners.DeleteLayoutEnableRunnable
import app.gallery.listeners.DeleteLayoutStateRunnable
import app.gallery.listeners.DeleteViewEnableRunnable
import app.gallery.listeners.DeleteViewStateRunnable
import app.gallery.callback.LoadStateListener

class SelectBottomControlBar : LinearLayout, View.OnClickListener {

    private lateinit var mShareLayout: LinearLayout
    private lateinit var mCollageLayout: ViewGroup
    private lateinit var mFavoriteLayout: LinearLayout
    private lateinit var mRenameLayout: LinearLayout
    lateinit var mDeleteLayout: LinearLayout
    private lateinit var mMoreLayout: LinearLayout

    private lateinit var mRecoverLayout: LinearLayout
    private lateinit var mDecryptLayout: LinearLayout
    private lateinit var mShareView: View
    private lateinit var mCollageView: View
    lateinit var mCollageAdIcon: View
    private lateinit var mFavoriteView: View
    private lateinit var mRenameView: View
    lateinit var mDeleteView: View
    private lateinit var mMoreView: View
    private lateinit var mRecoverView: View
    private lateinit var mDecryptView: View

    /**
     * True only when every item of the last non-empty selection in normal mode is a favorite; it
     * also decides which value the favorite click sends.
     */
    var mAllFavorited = false
    var mCallback: LoadStateListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, DEFAULT_FLAG)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var isRecycler = false
        set(isRecyclerMode) {
            field = isRecyclerMode
            // Only true changes visibility; returning to false re-shows nothing, and delete and
            // rename are left as they are.
            if (isRecycler) {
                mShareLayout.visibility = GONE
                mCollageLayout.visibility = GONE
                mMoreLayout.visibility = GONE
                mFavoriteLayout.visibility = GONE

                mRecoverLayout.visibility = VISIBLE
            }
        }

    var isPrivate = false
        set(isPrivateMode) {
            field = isPrivateMode
            // Same hiding as recycler mode, but delete and decrypt are forced visible instead of
            // recover.
            if (isPrivate) {
                mShareLayout.visibility = GONE
                mCollageLayout.visibility = GONE
                mMoreLayout.visibility = GONE
                mFavoriteLayout.visibility = GONE

                mDeleteLayout.visibility = VISIBLE
                mDecryptLayout.visibility = VISIBLE
            }

        }

    var showCollage = true
        set(showCollage) {
            field = showCollage
            // Applies both ways, so setting it after isRecycler or isPrivate can show collage
            // again in those modes.
            mCollageLayout.visibility = if (this.showCollage) VISIBLE else GONE
        }

    fun updateButtonStates(mediaItems: List<MediaItem>) {
        // Recycler mode is checked first, so when isRecycler and isPrivate are both true only this
        // branch runs.
        if (isRecycler) {
            // Despite the name, enable is true for an empty selection; for example 3 items give
            // enable false, so recover is enabled.
            val enable = mediaItems.isEmpty()
            mRecoverView.isEnabled = !enable
            mRecoverLayout.isEnabled = !enable

            // Delete state is not set here but posted: the runnables receive this bar and the
            // empty flag and run later on the view's message queue, after this call returns.
            mDeleteView.post(DeleteViewStateRunnable(this, enable))
            mDeleteLayout.post(DeleteLayoutStateRunnable(this, enable))
        } else if (isPrivate) {
            val enable = mediaItems.isEmpty()
            mDecryptView.isEnabled = !enable
            mDecryptLayout.isEnabled = !enable

            mDeleteView.post(DeleteViewEnableRunnable(this, enable))
            mDeleteLayout.post(DeleteLayoutEnableRunnable(this, enable))

        } else {

            // An empty selection disables every normal-mode button and icon; rename is not touched
            // in any branch.
            if (mediaItems.isEmpty()) {
                mShareLayout.isEnabled = false
                mCollageLayout.isEnabled = false
                mDeleteLayout.isEnabled = false
                mFavoriteLayout.isEnabled = false
                mMoreLayout.isEnabled = false
                mShareView.isEnabled = false
                mDeleteView.isEnabled = false
                mFavoriteView.isEnabled = false
                mFavoriteView.isEnabled = false
                mMoreView.isEnabled = false
                mCollageView.isEnabled = false
                mCollageAdIcon.isEnabled = false
            } else {
                mDeleteLayout.isEnabled = true
                mFavoriteLayout.isEnabled = true
                mMoreLayout.isEnabled = true
                mFavoriteView.isEnabled = true
                mDeleteView.isEnabled = true
                mMoreView.isEnabled = true

                // Starts true and any non-favorite item clears it, e.g. three items with one not
                // favorite give false, so the next favorite click sends true.
                mAllFavorited = true
                var isImage = false
                var isVideo = false
                mediaItems.forEach {
                    if (!it.isFavorite) {
                        mAllFavorited = false
                    }
                    // Items that are neither ImageItem nor VideoItem set neither flag.
                    if (it is ImageItem) {
                        isImage = true
                    } else if (it is VideoItem) {
                        isVideo = true
                    }
                }
                mFavoriteView.isSelected = mAllFavorited

                // A mix of images and videos disables share and collage but keeps favorite, delete
                // and more enabled.
                if (isImage && isVideo) {
                    mShareLayout.isEnabled = false
                    mShareView.isEnabled = false
                    mCollageAdIcon.isEnabled = false
                    mCollageLayout.isEnabled = false
                    mCollageView.isEnabled = false


                } else {
                    mShareLayout.isEnabled = true
                    mShareView.isEnabled = true

                    // Collage is only offered for 2 to 9 items without videos
                    val enable = mediaItems.size in 2..9 && !isVideo
                    mCollageLayout.isEnabled = enable
                    mCollageAdIcon.isEnabled = enable
                    mCollageView.isEnabled = enable
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Collage maps to onLoadFinish, rename to onLoadStart, decrypt to onAttach and recover to
        // onCollapse; a null view or any unknown id makes no call.
        when (v?.id) {
            R.id.select_more_layout -> {
                // v is non-null here because its id matched.
                v?.let { mCallback?.onMoreClick(it) }
            }
            R.id.select_decrypt_layout -> {
                mCallback?.onAttach()
            }
            R.id.select_collage_layout -> {
                mCallback?.onLoadFinish()
            }

            R.id.select_favorite_layout -> {
                // Toggles from the last computed state: true sends false and unselects the icon,
                // false sends true and selects it; updateButtonStates later recomputes it from the
                // items.
                if (mAllFavorited) {
                    mAllFavorited = false
                    mCallback?.onFavoriteClick(false)
                    mFavoriteView.isSelected = false
                } else {
                    mAllFavorited = true
                    mCallback?.onFavoriteClick(true)
                    mFavoriteView.isSelected = true
                }
            }
            R.id.select_recover_layout -> {
                mCallback?.onCollapse()
            }

            R.id.select_delete_layout -> {
                mCallback?.onDeleteClick()
            }
            R.id.select_share_layout -> {
                mCallback?.onShareClick()
            }

            R.id.select_rename_layout -> {
                mCallback?.onLoadStart()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        mShareLayout = findViewById(R.id.select_share_layout)
        mCollageLayout = findViewById(R.id.select_collage_layout)
        mFavoriteLayout = findViewById(R.id.select_favorite_layout)
        mRenameLayout = findViewById(R.id.select_rename_layout)
        mDeleteLayout = findViewById(R.id.select_delete_layout)
        mMoreLayout = findViewById(R.id.select_more_layout)

        mRecoverLayout = findViewById(R.id.select_recover_layout)
        mDecryptLayout = findViewById(R.id.select_decrypt_layout)
        // Clicks are attached to the layouts, so onClick matches layout ids; the inner views found
        // below are not given listeners.
        mShareLayout.setOnClickListener(this)
        mCollageLayout.setOnClickListener(this)
        mFavoriteLayout.setOnClickListener(this)
        mRenameLayout.setOnClickListener(this)
        mDeleteLayout.setOnClickListener(this)
        mMoreLayout.setOnClickListener(this)
        mRecoverLayout.setOnClickListener(this)
        mDecryptLayout.setOnClickListener(this)

        mShareView = findViewById(R.id.select_share_view)
        mCollageView = findViewById(R.id.select_collage_view)
        mFavoriteView = findViewById(R.id.select_favorite_view)
        mRenameView = findViewById(R.id.select_rename_view)
        mDeleteView = findViewById(R.id.select_delete_view)
        mMoreView = findViewById(R.id.select_more_view)
        mRecoverView = findViewById(R.id.select_recover_view)
        mDecryptView = findViewById(R.id.select_decrypt_view)
        // Enabled and disabled together with the collage button in updateButtonStates.
        mCollageAdIcon = findViewById(R.id.select_collage_ad_icon)
    }

    fun setSelectAlbum(selectAlbum: Boolean) {
        // Only true changes anything; false leaves the current visibility in place.
        if (selectAlbum) {
            mShareLayout.visibility = GONE
            mCollageLayout.visibility = GONE
            mMoreLayout.visibility = GONE
            mFavoriteLayout.visibility = GONE

            mRenameLayout.visibility = VISIBLE
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
