/*
 * Runs the mosaic tool panel of the photo editor, wiring its buttons and two seek bars to the
 * EditorTouchCallback the host activity supplies, which does the actual drawing. Tapping a pattern
 * in the horizontal list fills the shared LoadRequest mapplypath with a kind, a path and filter
 * parameters, then passes it to applyMosaicPath. The pattern list holds three built-in shape
 * drawables followed by database rows delivered to showMosaicItems. Confirming packs the drawn
 * point paths into an EditSession in mosaicHistory for the editor, while cancelling, or pausing
 * before either, commits and returns to the editor's items; undo and redo results drive which
 * history buttons are enabled.
 */
package editor.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brush.LoadRequest
import color.ColorUtils
import app.database.dao.DownloadDbManager
import app.database.dao.StickerRepository
import app.database.dao.StickerViewModel
import app.database.entity.FrameLayout2
import app.edit.FilterTask
import app.editor.EditHistory.EditType
import app.editor.EditSession
import app.editor.EditableLayer
import app.editor.contract.EditorTouchCallback
import app.editor.contract.EditorView2
import app.editor.contract.EditorView2.BackgroundStyle
import app.editor.contract.Refreshable
import app.filter.FilterParameters
import app.filter.base.FilterEffect
import app.gallery.picker.CallbackObserver
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import app.shape2.DensityUtils
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import editor.adapter.MosaicAdapter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import com.fenvaro.lib.photos.editor.widget.WordButtons

/**
 * Implements CoroutineScope by delegating to a MainScope, so the launch in showMosaicItems runs on
 * the main thread and may touch views and the adapter directly.
 */
class MosaicFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener, Refreshable,
    MosaicAdapter.OnMosaicSelectListener, CoroutineScope {


    companion object {

        /**
         * Starting value of defaultSelectIndex, so the brush button highlights the first list
         * entry until the user taps another.
         */
        private const val DEFAULT_INDEX = 0

    }


    /**
     * Set in onCreate only when the hosting activity implements EditorView2; when null, every use
     * below is skipped through safe calls or null checks.
     */
    private var editorCallback: EditorView2? = null
    /**
     * Drawing target taken from getBlurPanel in onCreate; the size seek bar and the undo and redo
     * buttons dereference it with !!, so they need the host to have supplied it.
     */
    @JvmField var mMosaicCallback: EditorTouchCallback? = null
    var mosaicAdapter: MosaicAdapter? = null
    /**
     * Glide options built in onViewCreated (center crop, rounded corners of radius, square
     * override of the exposure size) and handed to the adapter for list thumbnails.
     */
    private var imageRequest: RequestOptions? = null
    private var radius = 0

    private val coroutineScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext



    private lateinit var ivMosaicBrush: TextView
    private lateinit var ivMosaicEraser: TextView
    private lateinit var mosaicRecycler: RecyclerView
    private lateinit var mMosaicSeekbar: AppCompatSeekBar
    private lateinit var ibMosaicCancel: TextView
    private lateinit var ibMosaicOk: TextView
    private lateinit var tvMosaicTitle: AppCompatTextView
    private lateinit var ibMosaicUndo: TextView
    private lateinit var ibMosaicRedo: TextView
    private lateinit var ivMosaicCompare: TextView
    private lateinit var llMosaicMain: LinearLayoutCompat
    private lateinit var tvMosaicSizeText: AppCompatTextView
    private lateinit var ivMosaicMore: TextView
    private lateinit var mosaicDegreeSeekbar: AppCompatSeekBar


    /**
     * Copied from the host's background style; any value other than DEFAULT restyles the panel in
     * onViewCreated, and WHITE also replaces textColor and bgColor in onCreate.
     */
    private var typeStyle = BackgroundStyle.DEFAULT
    /**
     * Becomes true once ok or cancel has run; onPause repeats the commit and return only while it
     * is still false.
     */
    private var exapplied = false
    private var textColor = Color.BLACK
    private var bgColor = Color.WHITE

    /**
     * Starts at 3 so both history buttons begin disabled; later set from the undo or redo return
     * value, or to 2 by refresh.
     */
    private var historyState = 3
    /**
     * Rebuilt together with displitems in showMosaicItems from the same entries in the same order,
     * so one position indexes both; onItemSelected compares the two at a position to decide
     * whether the adapter row is updated.
     */
    val items: ArrayList<FrameLayout2> = ArrayList()

    val displitems: ArrayList<FrameLayout2> = ArrayList()

    /**
     * The progress, 0 to 100, of the download MosaicDownloadObserver follows.
     */
    var pendingPosition = 0

    /**
     * True while that download runs.
     */
    var pendingFlag = false

    /**
     * Filled in onViewCreated with one entry per drawable in mosaicDrwable, each with id -1,
     * mosaicType 0 and the drawable resource as mosaicId; these always lead the list.
     */
    private val mosaicLayers: ArrayList<FrameLayout2> = ArrayList()

    /**
     * Layers of the effect panel's current state, copied in onCreate and attached as overlays to
     * every session saveMosaicHistory builds.
     */
    private val mCurrentFilter: ArrayList<FilterParameters?> = ArrayList()
    /**
     * One shared FilterParameters with filterId MOSAIC; the degree seek bar and built-in pattern
     * taps overwrite its curveStrength, and the same instance goes into mapplypath and each saved
     * session.
     */
    private var clearCurrentFilter: FilterParameters = FilterParameters()

    /**
     * Sessions appended by saveMosaicHistory; dispatchEdit sends the whole list through
     * paintState.filterItems to setDataList.
     */
    private val mosaicHistory: ArrayList<EditSession> = ArrayList()

    /**
     * These defaults hold only when the fragment has no arguments; if arguments exist but a key is
     * missing, Bundle's getInt and getFloat return 0 instead.
     */
    private var imageWidth = 720


    private var mPhotoEditHandleViewHeight = 1280
    private var mOriginalWith = 720.0f
    private var mOriginalHeight = 1280.0f
    /**
     * One LoadRequest reused for every applyMosaicPath call; its index and path are also copied
     * into the saved layer's rotationDegrees and label.
     */
    private var mapplypath: LoadRequest = LoadRequest()
    /**
     * Holds 30 dp until onViewCreated converts it to pixels; after that the size seek bar writes
     * pixel values.
     */
    private var mStrokeSize = 30.0f

    private var mThumbColor = Color.BLACK
    private var mProgressColor = Color.BLACK
    private var defaultSelectIndex = DEFAULT_INDEX

    @JvmField var brushScope = RectF()

    /**
     * 0 while the size seek bar shows, 1 while the degree seek bar shows; flipped by the more
     * button and the size label.
     */
    var imgBtnPos = 0

    private var selected = false


    /**
     * A dp value converted to pixels for every saved layer's brushSize, regardless of what the
     * size seek bar set in mStrokeSize.
     */
    private var defaultStrokeSize = 10
    /**
     * Order fixes the built-in list positions: square at 0, triangle at 1, hexagon at 2.
     */
    private val mosaicDrwable = intArrayOf(
        R.drawable.ic_mosaic_square,
        R.drawable.ic_mosaic_triangle,
        R.drawable.ic_mosaic_hexagon
    )

    /**
     * Passed to launch in showMosaicItems, so any exception thrown there is only logged with its
     * message instead of reaching the default handler.
     */
    private inner class ErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(tag, "error  =" + exception.message)
        }
    }

    private val errorHandler = ErrorHandler()

    /**
     * Leaves the panel: marks exapplied so onPause does not repeat this, commits the drawing, then
     * asks the editor to show its paint items and this fragment. Used by cancel and by ok when
     * nothing was drawn.
     */
    private fun roseready() {
        exapplied = true
        mMosaicCallback?.commit()
        editorCallback?.let {
            it.showItems(it.paintState.items, true)
            it.showFragment(this)
        }
    }


    // historyState: 1 = only redo possible, 2 = only undo possible, 3 = neither
    private fun mosaicToViewed() {
        // For example, undo returning 1 enables only redo; any value outside 1 to 3 enables both
        // buttons.
        when (historyState) {
            1 -> {
                ibMosaicRedo.isEnabled = true
                ibMosaicUndo.isEnabled = false
            }
            2 -> {
                ibMosaicRedo.isEnabled = false
                ibMosaicUndo.isEnabled = true
            }
            3 -> {
                ibMosaicUndo.isEnabled = false
                ibMosaicRedo.isEnabled = false
            }
            else -> {
                ibMosaicUndo.isEnabled = true
                ibMosaicRedo.isEnabled = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // editorCallback has to be resolved before the block below reads the background style, the
        // blur panel and the effect panel from it.
        val activity = activity
        if (activity is EditorView2) {
            editorCallback = activity
        }
        editorCallback?.let {
            typeStyle = it.backgroundStyle
            mMosaicCallback = it.getBlurPanel()
            val cached = it.getEffectPanel()
            if (cached != null) {
                mCurrentFilter.addAll(cached.current.layers)
            }
        }
        // Only the WHITE style resolves new colors; other styles keep black text on a white
        // background.
        if (typeStyle == BackgroundStyle.WHITE) {
            textColor = activity?.let { ColorUtils.ColorResolver.resolve(it, R.color.editor_white_mode_color) }!!
            bgColor = activity?.let { ColorUtils.ColorResolver.resolve(it, R.color.editor_white) }!!
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.editor_fragment_mosaic, viewGroup, false)
    }

    /**
     * Reacts only to user drags: progress is treated as dp, converted through DensityUtils.dpToPx,
     * and applied with false; onStopTrackingTouch applies the final value with true.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            mStrokeSize = DensityUtils.dpToPx(requireContext(), seekBar!!.progress.toFloat()).toFloat()
            mMosaicCallback!!.applyBrushSize(mStrokeSize, false)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        mStrokeSize = DensityUtils.dpToPx(requireContext(), seekBar!!.progress.toFloat()).toFloat()
        mMosaicCallback!!.applyBrushSize(mStrokeSize, true)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sizes come from arguments before any view is looked up; the image pair feeds the saved
        // layer's canvas and the view pair its scale.
        arguments?.let {
            imageWidth = it.getInt("key_image_width")
            mPhotoEditHandleViewHeight = it.getInt("key_image_height")
            mOriginalWith = it.getFloat("key_view_width")
            mOriginalHeight = it.getFloat("key_view_height")
        }

        view.apply {
            ivMosaicBrush = findViewById(R.id.editor_mosaic_brush)
            ivMosaicEraser = findViewById(R.id.editor_mosaic_eraser)
            mosaicRecycler = findViewById(R.id.editor_mosaic_recycler)
            mMosaicSeekbar = findViewById(R.id.editor_mosaic_seekbar)
            ibMosaicCancel = findViewById(R.id.editor_mosaic_cancel)
            ibMosaicOk = findViewById(R.id.editor_mosaic_ok)
            tvMosaicTitle = findViewById(R.id.editor_mosaic_title)
            ibMosaicUndo = findViewById(R.id.editor_mosaic_undo)
            ibMosaicRedo = findViewById(R.id.editor_mosaic_redo)
            ivMosaicCompare = findViewById(R.id.editor_mosaic_compare)
            llMosaicMain = findViewById(R.id.editor_mosaic_main)
            tvMosaicSizeText = findViewById(R.id.editor_mosaic_size_text)
            ivMosaicMore = findViewById(R.id.editor_mosaic_more)
            mosaicDegreeSeekbar = findViewById(R.id.editor_mosaic_degree_seekbar)
        }

        ibMosaicCancel.setOnClickListener(this)
        ibMosaicOk.setOnClickListener(this)
        ivMosaicBrush.setOnClickListener(this)
        ivMosaicEraser.setOnClickListener(this)
        mMosaicSeekbar.setOnSeekBarChangeListener(this)
        ibMosaicUndo.setOnClickListener(this)
        ibMosaicRedo.setOnClickListener(this)
        ivMosaicCompare.setOnClickListener(this)
        tvMosaicSizeText.setOnClickListener(this)
        ivMosaicMore.setOnClickListener(this)
        // The compare button also gets a touch listener, in addition to the click listener set
        // above.
        ivMosaicCompare.setOnTouchListener(OperateTouchListener(this))


        mThumbColor = ColorUtils.ColorResolver.resolve(requireContext(), R.color.editor_white_mode_seekbar_thumb_color)
        mProgressColor = ColorUtils.ColorResolver.resolve(requireContext(), R.color.editor_white_mode_seekbar_bg_color)
        // Converts the 30 dp default to pixels once, before the user moves the size seek bar.
        mStrokeSize = DensityUtils.dpToPx(requireContext(), mStrokeSize).toFloat()
        radius = resources.getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius)
        val imgSize =
            resources.getDimensionPixelSize(R.dimen.editor_dual_exposure_size)
        imageRequest = RequestOptions().transform(
            MultiTransformation(
                CenterCrop(),
                RoundedCorners(radius)
            )
        ).override(imgSize, imgSize)
        mosaicRecycler.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        mosaicAdapter = MosaicAdapter(requireContext(), imageRequest)
        mosaicRecycler.adapter = mosaicAdapter
        // Registering this fragment routes list taps to onItemSelected.
        mosaicAdapter!!.listener = this

        mosaicDatabase = DownloadDbManager.getInstance(activity).dao
        val mosaicFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        mosaicViewModel = ViewModelProvider(this, mosaicFactory).get(
            StickerViewModel::class.java
        )
        // The panel opens in brush mode, with history buttons set from historyState (3, both
        // disabled).
        ivMosaicBrush.isSelected = true
        ivMosaicEraser.isSelected = false
        mosaicToViewed()
        if (clearCurrentFilter == null) {
            clearCurrentFilter = FilterParameters()
        }
        // Every request built from clearCurrentFilter carries the MOSAIC filter id.
        clearCurrentFilter.filterId = FilterEffect.FilterType.MOSAIC
        mosaicDegreeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Maps progress to a truncated value: 50 gives 180.0, 100 gives 360.0. The
                    // list selection is cleared with -1 so no pattern looks active while the
                    // degree drives the brush.
                    clearCurrentFilter.curveStrength = (progress * 3.6).toInt().toFloat()
                    mapplypath.kind = 1
                    mapplypath.path = ""
                    mapplypath.filterParams = clearCurrentFilter
                    mosaicAdapter!!.setSelectedPosition(-1)
                    mMosaicCallback?.applyMosaicPath(mapplypath)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // Cleared first so a recreated view does not add the three built-ins twice.
        mosaicLayers.clear()
        for (i in mosaicDrwable.indices) {
            val item = FrameLayout2(-1, "", "")
            item.mosaicId = mosaicDrwable[i]
            item.mosaicType = 0
            mosaicLayers.add(item)
        }

        // 获取mosaic数据库
        mosaicViewModel!!.database.loadMosaicItems()
            .observe(viewLifecycleOwner, CallbackObserver(this, 2))

        // Any non-default style recolors the panel, tints the seek bar and swaps the compare, undo
        // and redo icons for white variants.
        if (typeStyle != BackgroundStyle.DEFAULT) {
            llMosaicMain.setBackgroundColor(bgColor)
            tvMosaicSizeText.setTextColor(textColor)
            mMosaicSeekbar.thumb?.setColorFilter(mThumbColor, PorterDuff.Mode.SRC_ATOP)
            mMosaicSeekbar.progressDrawable?.setColorFilter(mProgressColor, PorterDuff.Mode.SRC_ATOP)
            WordButtons.tint(ivMosaicBrush, textColor)
            WordButtons.tint(ivMosaicEraser, textColor)
            WordButtons.tint(ibMosaicCancel, textColor)
            WordButtons.tint(ibMosaicOk, textColor)
            tvMosaicTitle.setTextColor(textColor)
            ivMosaicCompare.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_contrast_white, 0, 0)
            ibMosaicUndo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editor_btn_undo_white, 0, 0)
            ibMosaicRedo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editor_btn_redo_white, 0, 0)
        }
    }


    /**
     * Ok path. When saveMosaicHistory recorded a session, the filtered history goes to the editor
     * and comparison is enabled without leaving the panel; when nothing was drawn it falls back to
     * roseready, like cancel.
     */
    private fun dispatchEdit() {
        exapplied = true
        if (mMosaicCallback != null) {
            mMosaicCallback!!.setNeedGL(true)
        }
        if (saveMosaicHistory()) {
            if (editorCallback != null) {
                editorCallback!!.setDataList(editorCallback!!.paintState.filterItems(mosaicHistory, false) as List<FilterTask>)
            }
            if (mMosaicCallback != null) {
                mMosaicCallback!!.showComparison(true, 10.0f)
            }
        } else {
            mMosaicCallback?.setNeedGL(true)
            roseready()
        }
    }

    override fun onItemSelected(position: Int) {
        // Remembered so the brush button and showMosaicItems can reselect this position later.
        defaultSelectIndex = position
        val item = displitems[position]
        val sourceitem = items[position]
        if (item.mosaicType != sourceitem.mosaicType) {
            mosaicAdapter!!.updateItem(item, position)
        }

        // Picking a pattern while the eraser is active switches back to brush mode.
        if (!ivMosaicBrush.isSelected) {
            ivMosaicBrush.isSelected = true
            ivMosaicEraser.isSelected = false
            mMosaicCallback?.setEraseMode(false)
        }

        mapplypath.index = position
        // Type 1 entries start a download only when downloadState is 0, and setting it to 1 stops
        // repeated taps from enqueueing again; progress goes to a MosaicDownloadObserver given
        // this item, fragment and position.
        if (item.mosaicType == 1) {
            if (item.downloadState == 0) {
                item.downloadState = 1
                val download = DownLoadSingleFileWork.enqueueDownload(activity, item)
                download
                    .observe(viewLifecycleOwner, SwitchObserver(
                        MosaicDownloadObserver(item, this, position), 0))
            }
        } else if (mMosaicCallback != null) {
            // Built-in shapes use kind 1 with curveStrength set to the position, so the hexagon at
            // position 2 sends 2.0.
            if (item.mosaicId > 0) {
                clearCurrentFilter.curveStrength = position.toFloat()
                mapplypath.kind = 1
                mapplypath.path = ""
                mapplypath.filterParams = clearCurrentFilter
            } else if (!TextUtils.isEmpty(item.localPath)) {
                // A kind other than 0, 1 and 2 makes the brush take the downloaded image.
                mapplypath.kind = 3
                mapplypath.path = item.localPath
            } else {
                mapplypath.kind = 0
                mapplypath.path = ""
            }
            mMosaicCallback?.applyMosaicPath(mapplypath)
        }


    }

    /**
     * Returns false, adding nothing, when either callback is missing or no point paths were drawn.
     * Otherwise builds one MOSAIC session with empty layers, the shared overlays and filter, and
     * one EditableLayer holding the paths, sizes, selected index and pattern path, then passes it
     * to setRatio.
     */
    private fun saveMosaicHistory(): Boolean {
        var hasEdit = false
        if (mMosaicCallback != null && editorCallback != null) {
            val mosaicPaths = mMosaicCallback?.mosaicPointPaths ?: ArrayList()
            if (!mosaicPaths.isEmpty()) {
                val edit = EditSession()
                val mEditType = EditType.MOSAIC
                edit.editType = mEditType
                edit.layers = ArrayList()
                edit.overlays = mCurrentFilter
                edit.currentLayer = clearCurrentFilter
                val ex = EditableLayer()
                ex.canvasHeight = imageWidth.toFloat()
                ex.canvasWidth = mPhotoEditHandleViewHeight.toFloat()
                ex.editType = mEditType
                ex.setItems(mosaicPaths)
                mMosaicCallback!!.neonPoints
                mMosaicCallback!!.blurPoints
                mMosaicCallback!!.mosiacBitmap
                ex.scaleX = mOriginalWith
                ex.scaleY = mOriginalHeight
                ex.brushSize = DensityUtils.dpToPx(activity, defaultStrokeSize.toFloat()).toFloat()
                ex.rotationDegrees = mapplypath.index
                // A null pattern path is saved as an empty label.
                ex.label = mapplypath.path ?: ""
                ex.bounds = brushScope
                edit.layer = ex
                mosaicHistory.add(edit)
                editorCallback!!.setRatio(edit)
                hasEdit = true
            }
        }
        return hasEdit
    }

    override fun onClick(view: View?) {
        val mPosition = view!!.id
        // Dispatches on the clicked view's id. The brush button restores the list highlight to
        // defaultSelectIndex, and the eraser clears it with -1.
        if (mPosition == R.id.editor_mosaic_brush) {
            ivMosaicBrush.isSelected = true
            ivMosaicEraser.isSelected = false
            mosaicAdapter!!.setSelectedPosition(defaultSelectIndex)
            if (mMosaicCallback != null) {
                mMosaicCallback?.setEraseMode(false)
            }
        } else if (mPosition == R.id.editor_mosaic_eraser) {
            ivMosaicBrush.isSelected = false
            ivMosaicEraser.isSelected = true
            mosaicAdapter!!.setSelectedPosition(-1)
            if (mMosaicCallback != null) {
                mMosaicCallback?.setEraseMode(true)
            }
        } else if (mPosition == R.id.editor_mosaic_ok) {
            dispatchEdit()
        } else if (mPosition == R.id.editor_mosaic_cancel) {
            roseready()
        } else if (mPosition == R.id.editor_mosaic_undo) {
            // The callback's return becomes the new historyState; the !! requires the blur panel
            // to exist.
            historyState = mMosaicCallback?.undo()!!
            mosaicToViewed()
        } else if (mPosition == R.id.editor_mosaic_redo) {
            historyState = mMosaicCallback?.redo()!!
            mosaicToViewed()
        } else if (mPosition == R.id.editor_mosaic_more || mPosition == R.id.editor_mosaic_size_text) {
            // Toggles between the size and degree seek bars and relabels the size text to match.
            if (imgBtnPos == 0) {
                mMosaicSeekbar.visibility = View.GONE
                mosaicDegreeSeekbar.visibility = View.VISIBLE
                tvMosaicSizeText.setText(R.string.editor_mosaic_degree)
                imgBtnPos = 1
            } else {
                mMosaicSeekbar.visibility = View.VISIBLE
                mosaicDegreeSeekbar.visibility = View.GONE
                tvMosaicSizeText.setText(R.string.fenvaro_size)
                imgBtnPos = 0
            }
        }
    }

    /**
     * Shows the three built-in shapes followed by the mosaics the download database lists.
     */
    fun showMosaicItems(list: List<FrameLayout2>) = launch(errorHandler) {
        // Rebuilt with the built-ins first, so database rows always start at position 3 and stored
        // positions line up with both lists.
        items.clear()
        items.addAll(mosaicLayers)
        items.addAll(list)
        displitems.clear()
        displitems.addAll(items)
        // The adapter's own list is replaced and fully redrawn, since rows may have been added or
        // removed.
        mosaicAdapter!!.items.clear()
        mosaicAdapter!!.items.addAll(displitems)
        mosaicAdapter!!.notifyDataSetChanged()
        // A pattern tapped before it was on the device becomes the brush's once the list holds its file.
        val picked = displitems.getOrNull(defaultSelectIndex)
        // Skips built-ins through mosaicId <= 0, and skips a pattern whose file is already the
        // brush's path, so repeated list emissions do not reapply it.
        if (picked != null && picked.mosaicId <= 0 && !TextUtils.isEmpty(picked.localPath) && picked.localPath != mapplypath.path) {
            onItemSelected(defaultSelectIndex)
        }
    }

    /**
     * Forces the state that enables only undo.
     */
    override fun refresh() {
        historyState = 2
        mosaicToViewed()
    }

    /**
     * When the panel is paused before ok or cancel, the drawing is committed and the editor shown
     * as roseready does, though exapplied stays false. White balance mode is then switched off,
     * which needs a PhotoEditorActivity host.
     */
    override fun onPause() {
        super.onPause()
        if (!exapplied) {
            mMosaicCallback?.commit()
            editorCallback?.let {
                it.showItems(it.paintState.items, true)
                it.showFragment(this)
            }
        }
        val callback = mMosaicCallback
        if (callback != null) {
            (activity as PhotoEditorActivity).editorView?.setWBalanceMode(false)
        }
    }

    /**
     * Assigned in onViewCreated; its database's loadMosaicItems feeds the pattern list.
     */
    private var mosaicViewModel: StickerViewModel? = null
    private var mosaicDatabase: StickerRepository? = null

}
