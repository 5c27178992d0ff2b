/*
 * Runs a full-screen cutout editor dialog over a host activity, switching between brush modes
 * drawn on cutoutView and a shape mode drawn on cutoutShapeView. onCreate reads the host's
 * background style and palette, onViewCreated binds every view, applies that palette and launches
 * the data load in the fragment's own coroutine scope, and onStart sizes the window. operateMode
 * (0 shut, 1 eraser, 2 shape, 3 repair) decides which view, seek bars and undo controls are
 * visible, and updateOperateMode restyles the mode buttons to match. A save starts from the OK
 * button on whichever view is active; the apply callbacks forward the result to
 * PhotoEditorActivity, and the finish callbacks hide the progress bar and reopen saving.
 * onDestroyView cancels pending coroutines and then recycles the bitmaps.
 */
package editor.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.cutout.view.DetailView
import com.fenvaro.cutout.view.ShapeView
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import com.fenvaro.lib.photos.editor.widget.EditorCutoutBgView
import com.fenvaro.lib.photos.editor.widget.EditorCutoutView
import cutout.adapter.CutoutAdapter
import cutout.model.CutoutItem
import cutout.model.CutoutShapeItem
import cutout.model.ShapeInfo
import cutout.util.CutoutHelper
import app.shape2.DensityUtils
import editor.adapter.CutoutShapeAdapter
import app.layer.document.EditorCallbackListener
import app.editor.contract.EditorView2
import app.shape2.ShapeConfig
import app.util2.ShopUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import com.fenvaro.lib.photos.editor.widget.WordButtons

/**
 * 人像抠图
 */
class CutoutFragment : DialogFragment(), CoroutineScope, View.OnClickListener, CutoutShapeAdapter.CutoutShapeListener, SeekBar.OnSeekBarChangeListener, CutoutAdapter.CategoryListener, ShapeView.ShapeViewListener, DetailView.DetailViewListener {
    /**
     * MainScope pairs a SupervisorJob with the main dispatcher, so the load runs on the UI thread.
     * onDestroyView cancels only its children, which leaves the scope usable for a later launch.
     */
    val scope: CoroutineScope = MainScope()

    /**
     * Stays null unless the host activity implements EditorView2. It is read only to pick
     * typeStyle.
     */
    private var controller: EditorView2? = null

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * The only place this class reads it is onDestroyView, which recycles it when ownsBitmap is
     * true.
     */
    var bitmap: Bitmap? = null
    /**
     * Marks whether this fragment recycles bitmap on destroy. When it is false, the bitmap is left
     * to whoever supplied it.
     */
    var ownsBitmap: Boolean = false
    /**
     * Log tag used by exceptionHandler.
     */
    private val tag = "CutoutFragment"
    /**
     * A failed coroutine does not crash: the message is logged and the progress bar is hidden,
     * so the dialog can still be cancelled.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(tag, "exceptionHandler " + exception.message)
            // cutoutBar is assigned in onViewCreated before the single launch in this class, so it
            // is initialised by the time this handler can run.
            cutoutBar.visibility = View.GONE
        }
    }

    /**
     * Inflates without attaching to the container. Every view lookup happens later, in
     * onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_cutout_fragment, container, false)
    }

    /**
     * The dialog uses a transparent style. onStart then stretches its window to the display size.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.EditorDialogTransparent)
    }

    /**
     * These four colours keep their defaults (black, black, white, black) unless onCreate finds
     * the WHITE style. Any other non-DEFAULT style still tints with these defaults in
     * onViewCreated.
     */
    private var trackColor: Int = Color.BLACK
    private var thumbColor: Int = Color.BLACK
    private var backgroundColor: Int = Color.WHITE
    private var accentColor: Int = Color.BLACK

    /**
     * Must run before onViewCreated, because typeStyle and the palette chosen here decide all
     * tinting done there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // controller and typeStyle are taken only when activity is an EditorView2; otherwise typeStyle
        // stays DEFAULT.
        if (activity is EditorView2) {
            controller = activity as EditorView2?
        }
        controller?.let {
            typeStyle = it.backgroundStyle
        }
        // Only the WHITE style loads the palette resources; DEFAULT never reads them.
        if (typeStyle == EditorView2.BackgroundStyle.WHITE) {
            accentColor = ContextCompat.getColor(requireContext(),
                R.color.editor_white_mode_color
            )
            backgroundColor = ContextCompat.getColor(requireContext(), R.color.editor_white)
            thumbColor = ContextCompat.getColor(requireContext(),
                R.color.editor_white_mode_seekbar_thumb_color
            )
            trackColor = ContextCompat.getColor(requireContext(),
                R.color.editor_white_mode_seekbar_bg_color
            )
        }
    }

    /**
     * Pending children are cancelled first, so the load coroutine stops before the bitmaps it may
     * touch are recycled. Each cutout-view bitmap is recycled only when it is present and not
     * already recycled, and its field is then nulled so a second pass does nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scope.coroutineContext.cancelChildren()
        // Release the bitmaps held by the cutout view
        val sourceBitmap = cutoutView.sourceBitmap
        if (sourceBitmap != null && !sourceBitmap.isRecycled) {
            sourceBitmap.recycle()
            cutoutView.sourceBitmap = null
        }
        val maskBitmap = cutoutView.maskBitmap
        if (maskBitmap != null && !maskBitmap.isRecycled) {
            maskBitmap.recycle()
            cutoutView.maskBitmap = null
        }
        val aiMaskBitmap = cutoutView.aiMaskBitmap
        if (aiMaskBitmap != null && !aiMaskBitmap.isRecycled) {
            aiMaskBitmap.recycle()
            cutoutView.aiMaskBitmap = null
        }
        val resultBitmap = cutoutView.resultBitmap
        if (resultBitmap != null && !resultBitmap.isRecycled) {
            resultBitmap.recycle()
            cutoutView.resultBitmap = null
        }
        // The fragment's own bitmap is recycled only when ownsBitmap is set. The field is nulled
        // only in the branch that recycles it.
        if (ownsBitmap) {
            bitmap?.let {
                if (!it.isRecycled) {
                    it.recycle()
                    bitmap = null
                }
            }
        }
    }

    /**
     * In both styles the window takes the full display size, sits at the bottom and uses the
     * input-method animation. The non-DEFAULT branch also removes the dim behind the dialog and
     * paints the activity's status and navigation bars white.
     */
    override fun onStart() {
        super.onStart()
        val window: Window? = requireDialog().window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val dm = DisplayMetrics()
            // Sizes come in pixels; a 1080 by 2340 display gives a 1080 by 2340 window.
            window.windowManager.defaultDisplay.getMetrics(dm)
            if (typeStyle == EditorView2.BackgroundStyle.DEFAULT) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val params = window.attributes
                params.width = dm.widthPixels
                params.height = dm.heightPixels
                params.gravity = Gravity.BOTTOM
                params.windowAnimations = android.R.style.Animation_InputMethod
                window.attributes = params
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val params = window.attributes
                params.width = dm.widthPixels
                params.height = dm.heightPixels
                params.gravity = Gravity.BOTTOM
                params.windowAnimations = android.R.style.Animation_InputMethod
                window.attributes = params
                val color = ContextCompat.getColor(requireActivity(), R.color.white)
                // This local window shadows the dialog window, so the bar colours go to the
                // activity window, not to the dialog.
                val window = requireActivity().window
                window.statusBarColor = color
                window.navigationBarColor = color
            }
        }
    }

    /**
     * All lateinit view fields are assigned in onViewCreated. Touching one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cutoutMain: ConstraintLayout
    lateinit var cutoutView: EditorCutoutView
    lateinit var cutoutBar: ProgressBar
    lateinit var cutoutShapeView: ShapeView
    private lateinit var cutoutLast: TextView
    private lateinit var cutoutNext: TextView
    private lateinit var cutoutBgSwitch: TextView
    private lateinit var cutoutOperate: LinearLayout
    private lateinit var cutoutAdjust: LinearLayout
    private lateinit var tvCutoutSize: AppCompatTextView
    private lateinit var cutoutSeekBar: AppCompatSeekBar
    private lateinit var tvPaintSize: AppCompatTextView

    private lateinit var llCutoutDegree: LinearLayout
    private lateinit var tvCutoutDegree: AppCompatTextView
    private lateinit var ivCutoutDegreeMore: AppCompatImageView
    private lateinit var cutoutDegreeSeekBar: AppCompatSeekBar
    private lateinit var tvDegreeSize: AppCompatTextView

    private lateinit var llCutoutOffset: LinearLayout
    private lateinit var tvCutoutOffsetSize: AppCompatTextView
    private lateinit var ivCutoutOffsetMore: AppCompatImageView
    private lateinit var cutoutOffsetSeekBar: AppCompatSeekBar
    private lateinit var tvOffsetSize: AppCompatTextView

    private lateinit var cutoutShut: AppCompatRadioButton
    private lateinit var cutoutEraser: AppCompatRadioButton

    private lateinit var cutoutRepair: AppCompatRadioButton
    private lateinit var cutoutShape: AppCompatRadioButton

    private lateinit var cutoutCancel: TextView
    private lateinit var cutoutReset: AppCompatRadioButton
    private lateinit var cutoutOk: TextView
    private lateinit var cutoutRecycler: RecyclerView
    private lateinit var cutoutRecyclerTitle: RecyclerView
    private lateinit var llCutoutShape: LinearLayout

    private lateinit var cutoutBgView: EditorCutoutBgView
    private lateinit var cutoutBottom: ConstraintLayout
    private lateinit var llRadioGroup: LinearLayout
    /**
     * applyCutout and applyShapeResult act only when this is set, and both cast it to
     * EditorCallbackListener.
     */
    var callbackListener: CutoutCallback? = null
    /**
     * Mode codes: 0 shut, 1 eraser, 2 shape, 3 repair. The initial value can come from the
     * "key_operate_mode" argument.
     */
    private var operateMode = 0

    /**
     * Index into the flat shapes list. It is set to a category's start position on category
     * selection and to the tapped index on shape click.
     */
    private var shapeIndex = 0
    /**
     * Holds the last selected category. The next selection compares against it to pick a scroll
     * direction, and shape clicks pass it to cutoutView.
     */
    var categoryIndex = 0

    var shapeAdapter: CutoutShapeAdapter? = null
    var titleAdapter: CutoutAdapter? = null
    /**
     * Reused while it is showing; showExitDialog builds a new one only under the conditions it
     * checks.
     */
    var cutoutDialog: CancelOperateDialog? = null
    /**
     * Both lists start empty. Indexing them, as category selection and shape clicks do, throws
     * IndexOutOfBoundsException until they hold entries.
     */
    var categories: ArrayList<CutoutItem> = ArrayList()
    var shapes: ArrayList<CutoutShapeItem> = ArrayList()
    private var cutoutEnabled = true
    /**
     * OK and Cancel do nothing while this is false. OK clears it after starting a save, and both
     * save-finished callbacks set it again.
     */
    var canSave: Boolean = true
    var autoSelect: Boolean = true
    /**
     * Chooses which of the offset and degree rows shows in eraser and repair modes. Tapping either
     * row's label flips it.
     */
    private var showOffset: Boolean = true

    /**
     * The direction of the shape list's last horizontal scroll, set by ShapeTitleScrollListener.
     */
    var isScrollingForward = false

    /**
     * Uses the same codes as updateHistoryButtons; the starting value 3 disables both undo and
     * redo.
     */
    private var historyState = 3
    /**
     * Always seek-bar progress plus 3, so progress 0 gives a 3-pixel brush and progress 22 gives
     * 25.
     */
    private var paintSize = 25f
    /**
     * Defaults for the save type and name, which can be overridden by the "SaveType" and
     * "SaveName" arguments. Both are forwarded to the views in onViewCreated.
     */
    private var saveType = 4
    private var saveName: String = "editorCutout"
    private var typeStyle = EditorView2.BackgroundStyle.DEFAULT

    companion object {
        const val INITIAL_FLAG = 0
    }

    private var seekBarTracking = false
    /**
     * OK sets this to true and nothing in this class resets it. The two apply callbacks forward
     * results only while it is set.
     */
    private var saving = false

    /**
     * Steps run in a fixed order: read arguments, bind views, attach listeners, apply the style,
     * build both lists, set the initial brush and mode, launch the load, then adjust the bottom
     * margin.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Arguments are optional. Missing keys keep the defaults: save type 4, the default save
        // name and mode 0.
        arguments?.run {
            saveType = getInt("SaveType", 4)
            saveName = getString("SaveName", saveName)
            operateMode = getInt("key_operate_mode", operateMode)
        }
        val rootView = requireView()
        cutoutMain = rootView.findViewById(R.id.editor_cutout_main)
        cutoutView = rootView.findViewById(R.id.editor_cutout_view)
        cutoutBar = rootView.findViewById(R.id.editor_cutout_bar)
        cutoutShapeView = rootView.findViewById(R.id.editor_cutout_shape_view)
        cutoutLast = rootView.findViewById(R.id.editor_cutout_last)
        cutoutNext = rootView.findViewById(R.id.editor_cutout_next)
        cutoutBgSwitch = rootView.findViewById(R.id.editor_cutout_bg_switch)
        cutoutOperate = rootView.findViewById(R.id.editor_cutout_operate)
        cutoutAdjust = rootView.findViewById(R.id.editor_cutout_adjust)
        tvCutoutSize = rootView.findViewById(R.id.editor_cutout_size)
        cutoutSeekBar = rootView.findViewById(R.id.editor_cutout_seekBar)
        tvPaintSize = rootView.findViewById(R.id.editor_paint_size)
        llCutoutDegree = rootView.findViewById(R.id.editor_cutout_degree)
        tvCutoutDegree = rootView.findViewById(R.id.editor_cutout_degree_size)
        ivCutoutDegreeMore = rootView.findViewById(R.id.editor_cutout_degree_more)
        cutoutDegreeSeekBar = rootView.findViewById(R.id.editor_cutout_degree_seekBar)
        tvDegreeSize = rootView.findViewById(R.id.editor_degree_size)
        llCutoutOffset = rootView.findViewById(R.id.editor_cutout_offset)
        tvCutoutOffsetSize = rootView.findViewById(R.id.editor_cutout_offset_size)
        ivCutoutOffsetMore = rootView.findViewById(R.id.editor_cutout_offset_more)
        cutoutOffsetSeekBar = rootView.findViewById(R.id.editor_cutout_offset_seekBar)
        tvOffsetSize = rootView.findViewById(R.id.editor_offset_size)
        cutoutShut = rootView.findViewById(R.id.editor_cutout_shut)
        cutoutEraser = rootView.findViewById(R.id.editor_cutout_eraser)
        cutoutRepair =
            rootView.findViewById(R.id.editor_cutout_repair)
        cutoutShape = rootView.findViewById(R.id.editor_cutout_shape)
        cutoutCancel =
            rootView.findViewById(R.id.editor_cutout_cancel)
        cutoutReset = rootView.findViewById(R.id.editor_cutout_reset)
        cutoutOk = rootView.findViewById(R.id.editor_cutout_ok)
        cutoutRecycler = rootView.findViewById(R.id.editor_cutout_recycler)
        cutoutRecyclerTitle =
            rootView.findViewById(R.id.editor_cutout_recycler_title)
        llCutoutShape = rootView.findViewById(R.id.ll_cutout_shape)
        cutoutBgView = rootView.findViewById(R.id.editor_cutout_bg_view)
        cutoutBottom = rootView.findViewById(R.id.editor_cutout_bottom)
        llRadioGroup = rootView.findViewById(R.id.cutout_radio_group)
        // The fragment is the click listener for every control here. It is also the listener for
        // both drawing views and all three seek bars, and a single onProgressChanged serves all
        // three bars by branching on the view id.
        cutoutLast.setOnClickListener(this)
        cutoutNext.setOnClickListener(this)
        cutoutBgSwitch.setOnClickListener(this)
        cutoutShut.setOnClickListener(this)
        cutoutEraser.setOnClickListener(this)
        cutoutRepair.setOnClickListener(this)
        cutoutShape.setOnClickListener(this)
        cutoutCancel.setOnClickListener(this)
        cutoutReset.setOnClickListener(this)
        cutoutOk.setOnClickListener(this)
        cutoutBgView.setOnClickListener(this)
        cutoutView.setCutoutViewListener(this)
        tvCutoutOffsetSize.setOnClickListener(this)
        tvCutoutDegree.setOnClickListener(this)
        cutoutShapeView.setShapeViewListener(this)
        cutoutSeekBar.setOnSeekBarChangeListener(this)
        cutoutOffsetSeekBar.setOnSeekBarChangeListener(this)
        cutoutDegreeSeekBar.setOnSeekBarChangeListener(this)

        // A non-DEFAULT style recolours text, icons, seek bars and panels with the palette from
        // onCreate. DEFAULT only colours the activity's system bars.
        if (typeStyle != EditorView2.BackgroundStyle.DEFAULT) {
            tvCutoutSize.setTextColor(accentColor)
            tintSeekBar(cutoutSeekBar)
            tintSeekBar(cutoutOffsetSeekBar)
            tintSeekBar(cutoutDegreeSeekBar)
            tvPaintSize.setTextColor(accentColor)
            tvCutoutOffsetSize.setTextColor(accentColor)
            ivCutoutOffsetMore.setColorFilter(accentColor)
            tvOffsetSize.setTextColor(accentColor)
            WordButtons.tint(cutoutCancel, accentColor)
            cutoutReset.setTextColor(accentColor)
            WordButtons.tint(cutoutOk, accentColor)
            tvCutoutDegree.setTextColor(accentColor)
            tvDegreeSize.setTextColor(accentColor)
            llCutoutShape.setBackgroundColor(backgroundColor)
            ivCutoutDegreeMore.setColorFilter(accentColor)

            // 修改更改UI
            cutoutMain.setBackgroundColor(backgroundColor)
            cutoutBottom.setBackgroundColor(backgroundColor)
            llRadioGroup.setBackgroundColor(backgroundColor)
            cutoutOperate.setBackgroundColor(backgroundColor)
            // Index 0 is the left compound drawable, while the mode buttons style index 1, the top
            // one, following Android's left, top, right, bottom order.
            styleRadioButton(cutoutReset, false, 0)
            cutoutNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editor_btn_redo_white, 0, 0)
            cutoutLast.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editor_btn_undo_white, 0, 0)
        } else {
            val color = ContextCompat.getColor(requireActivity(), R.color.editor_colorPrimary)
            val window = requireActivity().window
            window.statusBarColor = color
            window.navigationBarColor = color
        }

        // Dialog key events are routed to BackKeyListener, which is built around this fragment.
        requireDialog().setOnKeyListener(BackKeyListener(this))
        val sp = PreferenceManager.getDefaultSharedPreferences(activity)
        sp.getBoolean("key_is_first_load", true)
        CutoutHelper.init(activity)
        val options = RequestOptions()
            .transform(
                MultiTransformation(
                    CenterCrop(), RoundedCorners(20)
                )
            )
        Glide.with(this)
            .asDrawable()
            .apply(options)
        // Both lists scroll horizontally, and each adapter reports back to this fragment. The
        // shape list also records its scroll direction through ShapeTitleScrollListener.
        shapeAdapter = CutoutShapeAdapter(activity)
        cutoutRecycler.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        cutoutRecycler.adapter = shapeAdapter
        shapeAdapter!!.listener = this
        cutoutRecycler.addOnScrollListener(ShapeTitleScrollListener(this))
        titleAdapter = CutoutAdapter(activity)
        cutoutRecyclerTitle.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        cutoutRecyclerTitle.adapter = titleAdapter
        titleAdapter!!.listener = this
        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        cutoutView.setSaveType(saveType)
        cutoutView.setSaveName(saveName)
        cutoutShapeView.setSaveName(saveName)
        // Seeds the brush from the seek bar's starting progress, using the same plus-3 rule as
        // onProgressChanged.
        paintSize = cutoutSeekBar.progress + 3f
        tvPaintSize.text = paintSize.toInt().toString()
        cutoutView.setPaintSize(paintSize)
        cutoutView.setDrawMode(true)
        cutoutView.invalidate()
        // The switch's selected state tracks the background choice: selected pairs with
        // editor_cutout_bg and unselected with editor_cutout_bg_white. Save later passes the
        // negated state to finishSave.
        if (typeStyle == EditorView2.BackgroundStyle.DEFAULT) {
            cutoutBgSwitch.isSelected = true
        } else {
            cutoutBgSwitch.isSelected = false
            applyWhiteBackground()
        }
        // updateOperateMode then overrides this for modes 0, 1 and 3. If the starting mode is 2,
        // the panel stays invisible.
        cutoutAdjust.visibility = View.INVISIBLE
        updateHistoryButtons()
        updateOperateMode(operateMode)
        cutoutView.setOperateMode(operateMode)
        // The bar shows while data loads, and OK clicks are ignored while it is visible.
        cutoutBar.visibility = View.VISIBLE
        // The load runs in this fragment's scope. Any exception reaches exceptionHandler, which
        // logs the message and hides the progress bar.
        launch(exceptionHandler) {
            with(CutoutLoadData) { this@CutoutFragment.loadData() }
        }
        // Without a navigation bar, the bottom panel gets a 20 dp margin.
        if (!ShapeConfig.DEFAULT_UTILS.hasNavigationBar(requireActivity())) {
            val params = cutoutBottom.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = DensityUtils.dpToPx(requireContext(), 20f)
            cutoutBottom.layoutParams = params
        }
    }

    /**
     * The mode buttons, undo, redo and OK return early until cutoutView reports loaded. The
     * background switch, cancel, reset and the two label toggles have no such guard.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.editor_cutout_last -> {
                if (!cutoutView.loaded) {
                    return
                }
                // undo returns a history code, which updateHistoryButtons maps to button states;
                // redo below works the same way.
                historyState = cutoutView.undo()
                updateHistoryButtons()
                cutoutView.setDrawMode(true)
            }
            R.id.editor_cutout_next -> {
                if (!cutoutView.loaded) {
                    return
                }
                historyState = cutoutView.redo()
                updateHistoryButtons()
                cutoutView.setDrawMode(true)
                cutoutView.invalidate()
            }
            R.id.editor_cutout_bg_switch -> {
                // A fresh bitmap is decoded on every tap and handed to the background view. It is
                // tiled behind the cutout only once cutoutView has a display bitmap.
                var bitmap: Bitmap
                if (cutoutBgSwitch.isSelected) {
                    cutoutBgSwitch.isSelected = false
                    bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.drawable.editor_cutout_bg_white
                    )
                } else {
                    cutoutBgSwitch.isSelected = true
                    bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.drawable.editor_cutout_bg
                    )
                }
                cutoutBgView.setCutoutBackgroundBitmap(bitmap)
                cutoutBgSwitch.isSelected
                // Tile the new background behind the cutout
                if (cutoutView.displayBitmap != null) {
                    val drawable = BitmapDrawable(cutoutView.viewContext.resources, bitmap)
                    cutoutView.backgroundDrawable = drawable
                    val mode = Shader.TileMode.REPEAT
                    drawable.setTileModeXY(mode, mode)
                    cutoutView.backgroundDrawable.setDither(true)
                    cutoutView.invalidate()
                }
            }
            // Shut, eraser and repair follow the same steps: set the mode, sync cutoutView, show
            // cutoutView and hide the shape view, then restyle the buttons. Shut disables the
            // brush-size seek bar, while eraser and repair enable it.
            R.id.editor_cutout_shut -> {
                if (!cutoutView.loaded) {
                    return
                }
                cutoutOperate.visibility = View.VISIBLE
                llCutoutShape.visibility = View.GONE
                operateMode = 0
                cutoutSeekBar.isEnabled = false
                cutoutView.setDrawMode(true)
                cutoutView.invalidate()
                cutoutView.setOperateMode(operateMode)
                cutoutBgSwitch.visibility = View.VISIBLE
                cutoutShapeView.visibility = View.GONE
                cutoutView.visibility = View.VISIBLE
                updateOperateMode(operateMode)
            }
            R.id.editor_cutout_eraser -> {
                if (!cutoutView.loaded) {
                    return
                }
                cutoutOperate.visibility = View.VISIBLE
                operateMode = 1
                llCutoutShape.visibility = View.GONE
                cutoutSeekBar.isEnabled = true
                cutoutView.setDrawMode(true)
                cutoutView.invalidate()
                cutoutView.setOperateMode(operateMode)
                cutoutBgSwitch.visibility = View.VISIBLE
                cutoutShapeView.visibility = View.GONE
                cutoutView.visibility = View.VISIBLE
                updateOperateMode(operateMode)
            }
            R.id.editor_cutout_repair -> {
                if (!cutoutView.loaded) {
                    return
                }
                cutoutOperate.visibility = View.VISIBLE
                operateMode = 3
                llCutoutShape.visibility = View.GONE
                cutoutSeekBar.isEnabled = true
                cutoutView.setDrawMode(true)
                cutoutView.invalidate()
                cutoutBgSwitch.visibility = View.VISIBLE
                cutoutView.setOperateMode(operateMode)
                cutoutShapeView.visibility = View.GONE
                cutoutView.visibility = View.VISIBLE
                updateOperateMode(operateMode)
            }
            // INVISIBLE keeps the brush panel's space in the layout while shapes are shown.
            // cutoutView still receives the new mode even though it is hidden.
            R.id.editor_cutout_shape -> {
                if (!cutoutView.loaded) {
                    return
                }
                cutoutOperate.visibility = View.INVISIBLE
                operateMode = 2
                llCutoutShape.visibility = View.VISIBLE
                cutoutBgSwitch.visibility = View.GONE
                cutoutView.setOperateMode(operateMode)
                // Guards against a shapeIndex past the end of the flat shapes list. If the check
                // fails, the shape view keeps its previous path.
                if (shapeIndex < shapes.size) {
                    cutoutShapeView.setShapePath(shapes[shapeIndex].path)
                }
                // The adapter highlights shapeIndex even when the bounds check above skipped the
                // path update.
                shapeAdapter!!.setSelectedIndex(shapeIndex)
                updateOperateMode(operateMode)
                cutoutShapeView.visibility = View.VISIBLE
                cutoutView.visibility = View.INVISIBLE
            }
            R.id.editor_cutout_cancel -> {
                if (!canSave) {
                    return
                }
                showExitDialog()
            }
            // Reset disables undo and redo directly without changing historyState, so historyState
            // keeps its old code until the next undo, redo or onHistoryChanged.
            R.id.editor_cutout_reset -> {
                // Shows the reset button as unselected; onHistoryChanged marks it selected again
                // after the next edit.
                styleRadioButton(cutoutReset, false, 1)
                cutoutReset.isSelected = false
                cutoutLast.isEnabled = false
                cutoutNext.isEnabled = false
                cutoutView.invalidate()
                cutoutView.setDrawMode(true)
                cutoutView.setUseAi(false)
                // Restore the cutout view to its initial state
                cutoutView.edited = false
                cutoutView.firstDraw = true
                cutoutView.aiMaskBitmap = null
                cutoutView.historyIndex = 0
                cutoutView.drawPath.reset()
                cutoutView.erasePath.reset()
                cutoutView.undoPaths.clear()
                cutoutView.redoPaths.clear()
                cutoutView.displayMatrix.reset()
                cutoutView.bitmapWidth = cutoutView.initialBitmapWidth
                cutoutView.bitmapHeight = cutoutView.initialBitmapHeight
                cutoutView.offsetX = 0f
                cutoutView.offsetY = 0f
                cutoutView.currentScale = 1f
                cutoutView.setScale(1f)
                cutoutView.centerAt(cutoutView.width / 2, cutoutView.height / 2)
                cutoutView.updateDrawMatrix()
                cutoutView.invalidate()
            }
            // A save starts only when four checks pass: the image is loaded, canSave is true, the
            // progress bar is hidden, and the click clears the debounce. Shape mode saves through
            // cutoutShapeView, and every other mode saves through cutoutView.
            R.id.editor_cutout_ok -> {
                if (!cutoutView.loaded) {
                    return
                }
                if (!canSave) {
                    return
                }
                if (cutoutBar.visibility == View.VISIBLE) {
                    return
                }
                // Ignore clicks within 500 ms of the previous one
                val currentTimeMillis = System.currentTimeMillis()
                // lastClickTime lives in ShopUtils, so the 500 ms window is shared with any
                // other code that updates it. The timestamp is written even when a click is
                // rejected, so steady tapping keeps extending the block. For example, clicks at 0,
                // 300 and 700 ms: only the first passes, because 700 - 300 = 400 is under 500.
                val clickAllowed = currentTimeMillis - ShopUtils.lastClickTime >= 500
                ShopUtils.lastClickTime = currentTimeMillis
                if (clickAllowed) {
                    saving = true
                    cutoutBar.visibility = View.VISIBLE
                    // Called on cutoutView even when the shape view does the saving.
                    cutoutView.setSave(true)
                    if (operateMode == 2) {
                        // A SaveTask runs only when that view's saveState is 0. canSave is cleared
                        // and the bar stays visible either way.
                        if (cutoutShapeView.saveState == 0) {
                            cutoutShapeView.SaveTask().execute()
                        }
                    } else {
                        if (cutoutView.saveState == 0) {
                            cutoutView.SaveTask().execute()
                        }
                    }
                    canSave = false
                }
            }
            // Tapping the offset label swaps to the degree row and tapping the degree label swaps
            // back. showOffset records the choice for modes 1 and 3.
            R.id.editor_cutout_offset_size -> {
                showOffset = false
                llCutoutDegree.visibility = View.VISIBLE
                llCutoutOffset.visibility = View.GONE
            }
            R.id.editor_cutout_degree_size -> {
                showOffset = true
                llCutoutDegree.visibility = View.GONE
                llCutoutOffset.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Maps history codes to the undo (cutoutLast) and redo (cutoutNext) buttons: 1 enables redo
     * only, 2 undo only, 3 neither, and any other code, for example 0, enables both.
     */
    private fun updateHistoryButtons() {
        when (historyState) {
            1 -> {
                cutoutNext.isEnabled = true
                cutoutLast.isEnabled = false
            }
            2 -> {
                cutoutNext.isEnabled = false
                cutoutLast.isEnabled = true
            }
            3 -> {
                cutoutLast.isEnabled = false
                cutoutNext.isEnabled = false
            }
            else -> {
                cutoutLast.isEnabled = true
                cutoutNext.isEnabled = true
            }
        }
    }

    /**
     * && binds tighter than ||, so a new dialog is built when none exists yet, or when the
     * fragment is attached and the previous dialog is not showing. A showing dialog is never
     * duplicated.
     */
    fun showExitDialog() {
        if (cutoutDialog == null || activity != null && !cutoutDialog!!.isShowing) {
            cutoutDialog = CancelOperateDialog(requireActivity(), typeStyle)
            // The discard action goes to ViewCallbackAdapter, built around this fragment with code
            // 0.
            cutoutDialog!!.onDiscardListener = ViewCallbackAdapter(this, 0)
            cutoutDialog!!.show()
        }
    }

    /**
     * The superclass call is skipped when fragmentManager is null. An IllegalStateException from it is
     * logged, not rethrown.
     */
    override fun dismiss() {
        try {
            if (fragmentManager == null) {
                Log.e("TAG", "dismiss: $this not associated with a fragment manager.")
            } else {
                super.dismiss()
            }
        } catch (ese: IllegalStateException) {
            Log.e("tag", "dismissAllowingStateLoss e =" + ese.message)
        }
    }

    /**
     * During a drag only the touched bar's effect applies, with a preview point for size and
     * offset. Any other progress change recomputes all three values. Offset is negated and
     * converted from dp to pixels, so progress 10 sets -dpToPx(10). Gradient width is progress
     * divided by 3 in integer math, so 10 gives 3.
     */
    override fun onProgressChanged(seekBar: SeekBar, i: Int, fromUser: Boolean) {
        if (seekBarTracking) {
            if (seekBar.id == R.id.editor_cutout_seekBar) {
                cutoutView.setShowPoint(true)
                paintSize = i + 3f
                cutoutView.setPaintSize(paintSize)
                cutoutView.invalidate()
                tvPaintSize.text = paintSize.toInt().toString()
            } else if (seekBar.id == R.id.editor_cutout_offset_seekBar) {
                cutoutView.setShowPoint(true)
                val offset: Int = -seekBar.progress

                cutoutView.setOffset(
                    DensityUtils.dpToPx(
                        activity, offset.toFloat()
                    ).toFloat()
                )
                tvOffsetSize.text = "" + seekBar.progress
            } else if (seekBar.id == R.id.editor_cutout_degree_seekBar) {
                // The degree branch neither shows the preview point nor invalidates.
                cutoutView.setGradientWidth(i / 3)
                tvDegreeSize.text = i.toString()
            }
        } else {
            paintSize = cutoutSeekBar.progress + 3f
            cutoutView.setPaintSize(paintSize)
            tvPaintSize.text = paintSize.toInt().toString()
            val offset: Int = cutoutOffsetSeekBar.progress
            cutoutView.setOffset(-DensityUtils.dpToPx(activity, offset.toFloat()).toFloat())
            tvOffsetSize.text = "" + offset
            val degree: Int = cutoutDegreeSeekBar.progress
            cutoutView.setGradientWidth(degree / 3)
            tvDegreeSize.text = degree.toString() + ""
            cutoutView.invalidate()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        seekBarTracking = true
    }

    /**
     * Ending a drag hides the preview point and reapplies the final value. The offset branch runs
     * only while attached, because dpToPx is given the activity.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        seekBarTracking = false
        if (seekBar.id == R.id.editor_cutout_offset_seekBar && activity != null) {
            cutoutView.setShowPoint(false)
            val offset: Int = -seekBar.progress
            cutoutView.setOffset(
                DensityUtils.dpToPx(
                    activity, offset.toFloat()
                ).toFloat()
            )
            tvOffsetSize.text = "" + seekBar.progress
        } else if (seekBar.id == R.id.editor_cutout_seekBar) {
            cutoutView.setShowPoint(false)
            cutoutView.invalidate()
        } else if (seekBar.id == R.id.editor_cutout_degree_seekBar) {
            // Same integer division as during the drag: progress 8 gives width 2.
            cutoutView.setGradientWidth(seekBar.progress / 3)
            tvDegreeSize.text = (seekBar.progress).toString()
        }
    }

    /**
     * Stores the new history code and marks reset selected, so reset shows as available after an
     * edit.
     */
    override fun onHistoryChanged(state: Int) {
        historyState = state
        cutoutReset.isSelected = true
        updateHistoryButtons()
    }

    /**
     * The result string goes to both finishSave and the activity. The background flag is the
     * negation of the switch state.
     */
    override fun applyCutout(result: String?) {
        if (saving) {
            callbackListener?.let {
                cutoutView.finishSave(result, !cutoutBgSwitch.isSelected)
                // callbackListener must be an EditorCallbackListener; any other CutoutCallback makes this
                // cast throw. Nothing happens unless OK has set saving first.
                PhotoEditorActivity.showCutoutBackground((it as EditorCallbackListener).activity, result)
            }
        }
    }


    /**
     * Moving to an earlier category scrolls to its first shape; moving to a later one targets five
     * items past it. For a category starting at 12, going from category 3 to 1 scrolls to 12, and
     * going from 1 to 3 scrolls to 17. shapeIndex moves to the category start, but the shape
     * view's path is not updated here.
     */
    override fun onCategorySelected(categoryIndex: Int) {
        val scrollToLeft = categoryIndex < this.categoryIndex
        this.categoryIndex = categoryIndex
        shapeIndex = categories[categoryIndex].startPosition
        if (shapes != null) {
            val position = categories[categoryIndex].startPosition
            val position1 = if (scrollToLeft) position else position + 5
            cutoutRecycler.scrollToPosition(position1)
        }
    }

    /**
     * Unlike applyCutout, this passes null to finishSave and sends the result only to the
     * activity. resultInfo is not used.
     */
    override fun applyShapeResult(
        result: String?,
        resultInfo: ShapeInfo?,
    ) {
        if (saving && callbackListener != null) {
            cutoutView.finishSave(null, !cutoutBgSwitch.isSelected)
            PhotoEditorActivity.showCutoutBackground((callbackListener as EditorCallbackListener).activity, result)
        }
    }

    /**
     * Hides the bar and reopens saving whatever the success flag says.
     */
    override fun onCutoutSaveFinished(success: Boolean) {
        cutoutBar.visibility = View.GONE
        canSave = true
        if (activity != null && !requireActivity().isFinishing) {
            requireActivity().isDestroyed
        }
    }

    /**
     * No-op: this fragment takes no action on this callback.
     */
    override fun onDismissed() {

    }

    /**
     * No-op: drawing start needs no response here.
     */
    override fun onDrawStarted() {

    }

    /**
     * No-op: drawing end needs no response here.
     */
    override fun onDrawFinished() {

    }

    /**
     * Passes -1 as the selected index. The ?. skips the call while shapeAdapter has not been
     * built.
     */
    override fun clearShapeSelection() {
        shapeAdapter?.setSelectedIndex(-1)
    }

    /**
     * Keeps cutoutView's shape and category positions in step with the path shown in the shape
     * view.
     */
    override fun onShapeClick(shapeIndex: Int) {
        this.shapeIndex = shapeIndex
        if (shapes != null) {
            cutoutView.setShapeTitlePosition(categoryIndex)
            cutoutView.setShapePosition(this.shapeIndex)
            // shapeIndex indexes the flat shapes list, as it does when entering shape mode. An
            // index beyond shapes throws.
            cutoutShapeView.setShapePath(shapes[shapeIndex].path)
        }
    }

    /**
     * Same ending as onCutoutSaveFinished for a save done by the shape view.
     */
    override fun onShapeSaveFinished() {
        cutoutBar.visibility = View.GONE
        canSave = true
        if (activity != null && !requireActivity().isFinishing) {
            requireActivity().isDestroyed
        }
    }

    /**
     * Sets the selected state and style of the four mode buttons and shows the controls the mode
     * needs; any code other than 0 to 3 changes nothing. Mode 2 hides undo, redo, reset and the
     * degree row, but leaves the offset row, the adjust panel and the label enable flags as they
     * were.
     */
    private fun updateOperateMode(mode: Int) {
        when (mode) {
            // Shut shows both rows but disables their labels and hides the expand icons, and hides
            // the adjust panel.
            0 -> {
                cutoutShut.isSelected = true
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                cutoutAdjust.visibility = View.GONE
                llCutoutOffset.visibility = View.VISIBLE
                llCutoutDegree.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = false
                tvCutoutOffsetSize.isEnabled = false
                ivCutoutOffsetMore.visibility = View.GONE
                ivCutoutDegreeMore.visibility = View.GONE
                styleRadioButton(cutoutShut, true, 1)
                styleRadioButton(cutoutEraser, false, 1)
                styleRadioButton(cutoutShape, false, 1)
                styleRadioButton(cutoutRepair, false, 1)
            }
            1 -> {
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = true
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = true
                tvCutoutOffsetSize.isEnabled = true
                ivCutoutOffsetMore.visibility = View.VISIBLE
                ivCutoutDegreeMore.visibility = View.VISIBLE
                cutoutAdjust.visibility = View.VISIBLE
                if (showOffset) {
                    llCutoutOffset.visibility = View.VISIBLE
                    llCutoutDegree.visibility = View.GONE
                } else {
                    llCutoutOffset.visibility = View.GONE
                    llCutoutDegree.visibility = View.VISIBLE
                }
                styleRadioButton(cutoutShut, false, 1)
                styleRadioButton(cutoutEraser, true, 1)
                styleRadioButton(cutoutShape, false, 1)
                styleRadioButton(cutoutRepair, false, 1)
            }
            2 -> {
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = true
                cutoutLast.visibility = View.GONE
                cutoutNext.visibility = View.GONE
                cutoutReset.visibility = View.GONE
                llCutoutDegree.visibility = View.GONE
                styleRadioButton(cutoutShut, false, 1)
                styleRadioButton(cutoutEraser, false, 1)
                styleRadioButton(cutoutShape, true, 1)
                styleRadioButton(cutoutRepair, false, 1)
            }
            3 -> {
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = true
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                cutoutAdjust.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = true
                tvCutoutOffsetSize.isEnabled = true
                ivCutoutDegreeMore.visibility = View.VISIBLE
                ivCutoutOffsetMore.visibility = View.VISIBLE
                if (showOffset) {
                    llCutoutOffset.visibility = View.VISIBLE
                    llCutoutDegree.visibility = View.GONE
                } else {
                    llCutoutOffset.visibility = View.GONE
                    llCutoutDegree.visibility = View.VISIBLE
                }
                styleRadioButton(cutoutShut, false, 1)
                styleRadioButton(cutoutEraser, false, 1)
                styleRadioButton(cutoutShape, false, 1)
                styleRadioButton(cutoutRepair, true, 1)
            }
        }
    }

    /**
     * In non-DEFAULT styles, both the text and the chosen compound drawable are tinted: the select
     * colour when selected, the accent otherwise. If no drawable sits at drawableIndex, nothing
     * changes, not even the text. In DEFAULT, only the text colour changes and drawableIndex is
     * ignored.
     */
    private fun styleRadioButton(radioButton: AppCompatRadioButton, selected: Boolean, drawableIndex: Int) {
        if (typeStyle != EditorView2.BackgroundStyle.DEFAULT) {
            val drawable = radioButton.compoundDrawables[drawableIndex]
            if (drawable != null) {
                if (selected) {
                    radioButton.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.editor_text_top_icon_select_color
                        )
                    )
                    drawable.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.editor_text_top_icon_select_color
                            ), BlendModeCompat.SRC_ATOP
                        )
                } else {
                    radioButton.setTextColor(accentColor)
                    drawable.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            accentColor,
                            BlendModeCompat.SRC_ATOP
                        )
                }
            }
        } else {
            if (selected) {
                radioButton.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.cutout_theme_color
                    )
                )
            } else {
                radioButton.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.editor_white
                    )
                )
            }
        }
    }

    /**
     * The thumb takes thumbColor and the progress drawable takes trackColor, both through
     * SRC_ATOP. For non-DEFAULT styles other than WHITE, both stay black.
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        val thumb = seekBar.thumb
        thumb.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                thumbColor, BlendModeCompat.SRC_ATOP
            )
        seekBar.progressDrawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                trackColor, BlendModeCompat.SRC_ATOP
            )
    }

    /**
     * Matches switching the background off: the switch is unselected and the background view gets
     * the white bitmap. Unlike the switch handler, it does not retile cutoutView.
     */
    private fun applyWhiteBackground() {
        cutoutBgSwitch.isSelected = false
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.editor_cutout_bg_white)
        cutoutBgView.setCutoutBackgroundBitmap(bitmap)
    }

    /**
     * Declares no members. The apply callbacks cast it to EditorCallbackListener to reach an
     * activity.
     */
    interface CutoutCallback
}
