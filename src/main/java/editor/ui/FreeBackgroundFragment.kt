/*
 * Runs the editor's background panel, where the user picks a preset background image from a list,
 * a preset or custom solid color, or a blur over a custom image with an adjustable radius.
 * onViewCreated restores the earlier choice from the arguments, wires every control, and snapshots
 * that state into freeParams so Cancel can hand it back through onRestore. Each user action
 * rewrites the shared selection fields (selectedPosition, colorPosition, colorIndex,
 * isCustomColor, isCustomImage, blurRadius, freePath) and forwards the change to the host's
 * EditorListener for a live preview. The shop button opens FreeBackgroundActivity for a result,
 * and onActivityResult maps the returned path back onto a list index or onto entry 0. The host is
 * used only when the activity implements EditorView2; otherwise every listener call is skipped.
 */
package editor.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brush.TextStyle
import app.brush.Vec3
import app.database.dao.DownloadDbManager
import app.database.dao.StickerRepository
import app.database.dao.StickerViewModel
import app.database.entity.MaskLayout
import app.editor.contract.EditorListener
import app.editor.contract.EditorView2
import app.editor.contract.VisibilityToggle
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity
import editor.adapter.ColorAdapter
import editor.adapter.FreeItemAdapter
import com.fenvaro.lib.photos.editor.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * 背景板
 */
class FreeBackgroundFragment : Fragment(), VisibilityToggle, CoroutineScope, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, FreeItemAdapter.OnFreeSelectedListener,
    ColorAdapter.ColorChangeListener {
    lateinit var backgroundRecycler: RecyclerView
    private lateinit var titleView: AppCompatTextView
    private lateinit var cancelButton: AppCompatImageButton
    private lateinit var okButton: AppCompatImageButton
    private lateinit var shopButton: AppCompatImageView
    private lateinit var customButton: AppCompatImageView
    private lateinit var seekBar: AppCompatSeekBar
    private lateinit var valueView: AppCompatTextView
    private lateinit var blurButton: AppCompatImageView
    private lateinit var colorButton: AppCompatImageView
    private lateinit var backgroundButton: AppCompatImageView
    private lateinit var customColorSelect: AppCompatImageView
    private lateinit var customColorView: AppCompatImageView
    private lateinit var customColorSelectBorder: AppCompatTextView
    private lateinit var bottomLayout: LinearLayout
    private lateinit var blurLayout: LinearLayout
    private lateinit var colorRecycler: RecyclerView
    private lateinit var colorLayout: LinearLayoutCompat
    private lateinit var labelView: AppCompatTextView
    /**
     * Supplies coroutineContext, so coroutines launched on this fragment run in a MainScope
     * context on the main thread.
     */
    private val stateHolder = MainScope()

    /**
     * Snapshot of the state at view creation, handed back through onRestore on Cancel; blurRadius
     * goes in fontSize, freePath in fontName, isCustomImage in bold, selectedPosition in
     * startIndex, isShowColor in italic and colorPosition in endIndex.
     */
    private var freeParams: TextStyle? = null
    /**
     * Vector of the custom color, seeded from the moveX, moveY and hue arguments and replaced by
     * each pick in ColorPickerPopup.
     */
    private var customColorItem: Vec3? = null
    var backgroundAdapter: FreeItemAdapter? = null
    private var colorAdapter: ColorAdapter? = null
    var shopRepository: StickerRepository? = null
    private var editorHost: EditorView2? = null
    private var editorListener: EditorListener? = null
    private var typeStyle = EditorView2.BackgroundStyle.DEFAULT
    private var themeColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var isImmersiveStatusBar = false

    /**
     * Backing list of the background adapter; the same instance is passed to FreeItemAdapter, and
     * indexOfPath and onFreeItemSelected read it by index.
     */
    val items = ArrayList<MaskLayout>()
    /**
     * Highlighted entry in items; -1 means none, and 0 is the entry paired with the color row.
     */
    var selectedPosition = -1
    var isShowColor = false
    var freePath: String? = null
    /**
     * Holds a path returned by the shop that has no match in items, with selectedPosition then
     * parked on 0.
     */
    var pendingPath: String? = null
    /**
     * Preset highlighted in the color row; 1 is the reset preset and -1 means a custom color is
     * active instead.
     */
    private var colorPosition = 1;
    /**
     * Color value sent with onSelectionChanged; it keeps the picked value while a custom color is
     * active.
     */
    private var colorIndex = -1;
    private var blurRadius = 5;
    var isCustomImage = false
    private var isCustomColor = false

    /**
     * Identifies the shop request; onActivityResult ignores results carrying any other code.
     */
    private val requestCode = 33
    val errorHandler: CoroutineExceptionHandler = ErrorHandler()

    /**
     * Logs only the exception message under the fragment's tag, so the stack trace is not
     * recorded.
     */
    private inner class ErrorHandler : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(tag, "error  =" + (exception.message))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Host style is read here, before any view exists, because onViewCreated needs themeColor
        // and backgroundColor to tint the controls.
        val host = activity
        if (host is EditorView2) {
            editorHost = host
        }
        editorHost?.let {
            typeStyle = it.getBackgroundStyle()
        }
        // Only the WHITE style swaps in its own colors; any other style keeps black text on a
        // white background.
        if (typeStyle == EditorView2.BackgroundStyle.WHITE) {
            themeColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_color)
            backgroundColor = ContextCompat.getColor(requireContext(), R.color.editor_white)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.editor_fragment_multiple_free_background,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { b ->
            freePath = b.getString("freePath")
            // With no stored value, the reset preset 1 is kept, matching the field default.
            colorPosition = b.getInt("freeColorPosition", 1)
            // Returns -1 whenever freePath is null, empty or absent from items as they stand at
            // this point.
            selectedPosition = indexOfPath(freePath)
            isShowColor = b.getBoolean("isShowColor")
            isCustomImage = b.getBoolean("isCustomImage")
            blurRadius = b.getInt("freeRadius", 5)
            isImmersiveStatusBar =
                b.getBoolean("isImmersiveStatusBar", false)
            // The path is cleared after its index is found, so a custom image keeps its list index
            // but has no preset path.
            if (isCustomImage) freePath = null
            isCustomColor = b.getBoolean("isCustomColor", false)
            // Defaults 0, 1 and 360 apply when no custom color was ever stored.
            val x = b.getFloat("moveX", 0F)
            val y = b.getFloat("moveY", 1F)
            val z = b.getFloat("hue", 360F)
            customColorItem = Vec3().also {
                it.x = x
                it.y = y
                it.z = z
            }
        }
        shopButton = view.findViewById(R.id.editor_free_shop)
        customButton = view.findViewById(R.id.editor_free_custom)
        backgroundRecycler = view.findViewById(R.id.editor_free_recycler)
        colorRecycler = view.findViewById(R.id.editor_free_color_recycler)
        bottomLayout = view.findViewById(R.id.editor_free_bottom)
        titleView = view.findViewById(R.id.editor_free_title)
        blurLayout = view.findViewById(R.id.ll_free_blur)
        seekBar = view.findViewById(R.id.editor_free_seekBar)
        labelView = view.findViewById(R.id.editor_free_text)
        valueView = view.findViewById(R.id.editor_free_value)
        blurButton = view.findViewById(R.id.editor_free_blur)
        colorButton = view.findViewById(R.id.editor_free_color)
        backgroundButton = view.findViewById(R.id.editor_free_background)
        val colorContainer: RelativeLayout = view.findViewById(R.id.ll_free_color)
        cancelButton = view.findViewById(R.id.editor_freeCancel)
        okButton = view.findViewById(R.id.editor_freeOk)
        colorLayout = view.findViewById(R.id.editor_free_color_layout)
        customColorView = view.findViewById(R.id.editor_free_custom_color)
        customColorSelect = view.findViewById(R.id.editor_free_custom_color_select)
        customColorSelectBorder = view.findViewById(R.id.editor_free_custom_color_select_border)
        shopButton.setOnClickListener(this)
        customButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
        seekBar.setOnSeekBarChangeListener(this)
        blurButton.setOnClickListener(this)
        customColorView.setOnClickListener(this)
        customColorSelectBorder.setOnClickListener(this)
        colorButton.setOnClickListener(this)
        backgroundButton.setOnClickListener(this)

        shopRepository = DownloadDbManager.getInstance(activity).dao

        val backgroundLayoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL, false
        )
        backgroundRecycler.layoutManager = backgroundLayoutManager
        backgroundAdapter = FreeItemAdapter(activity, items)
        backgroundAdapter?.let {
            it.isEditMode = false
            it.mode = typeStyle
            it.textColor = themeColor
            backgroundRecycler.adapter = it
            it.listener = this
        }
        editorListener = editorHost?.editorListener

        val stickerViewModel =
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(
                StickerViewModel::class.java
            )
        // Observation is tied to the view lifecycle, so the callback stops once the view is
        // destroyed.
        stickerViewModel.freeStickers.observe(viewLifecycleOwner, Observer(FreeStickersCallback(this)))
        val linearLayoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL, false
        )
        colorRecycler.layoutManager = linearLayoutManager
        colorAdapter = ColorAdapter(activity)
        colorRecycler.adapter = colorAdapter
        colorAdapter?.colorListener = this

        // Highlights the restored entry; with -1 nothing is highlighted.
        backgroundAdapter!!.setSelectedPosition(selectedPosition)
        // The color row is shown only for entry 0, so any other index, including -1, hides it.
        if (selectedPosition != 0) {
            this.colorLayout.visibility = View.GONE
        }
        // A custom color outranks any stored preset; -1 leaves no preset highlighted.
        if (isCustomColor) {
            colorPosition = -1
        }
        colorAdapter?.setSelected(colorPosition)
        // Setting progress below also fires onProgressChanged, which writes the same radius and
        // label again.
        valueView.text = "" + blurRadius
        seekBar.progress = blurRadius
        if (isCustomImage) {
            blurButton.isSelected = true
            blurLayout.visibility = View.VISIBLE
        }
        // The background tab is selected only when neither custom mode was restored.
        if (!isCustomColor && !isCustomImage) backgroundButton.isSelected = true
        setCustomColorVisible(isCustomColor)

        // Built after every argument adjustment above, so endIndex is already -1 when a custom
        // color was restored.
        freeParams = TextStyle().apply {
            fontSize = blurRadius
            fontName = freePath
            bold = isCustomImage
            startIndex = selectedPosition
            italic = isShowColor
            endIndex = colorPosition
            color = colorAdapter!!.getSelectedColor(colorPosition)
        }

        // Non-default styles retint every control; the default style keeps the layout's own
        // colors.
        if (typeStyle != EditorView2.BackgroundStyle.DEFAULT) {
            val tintIconColor =
                ContextCompat.getColor(requireContext(), R.color.editor_white_mode_free_bg_color)
            okButton.setColorFilter(themeColor)
            cancelButton.setColorFilter(themeColor)
            shopButton.setColorFilter(tintIconColor)
            customButton.setColorFilter(tintIconColor)
            bottomLayout.setBackgroundColor(backgroundColor)
            titleView.setTextColor(themeColor)
            colorRecycler.setBackgroundColor(backgroundColor)
            labelView.setTextColor(themeColor)
            valueView.setTextColor(themeColor)
            seekBar.thumb?.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)
            seekBar.progressDrawable?.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)
            tintIcon(blurButton, isCustomImage)
        }
    }

    override fun onClick(v: View?) {
        // A null view throws here, before any branch runs.
        val id = v!!.id
        when (id) {
            R.id.editor_freeCancel -> {
                // Cancel restores the snapshot before reporting dismissal, so the editor is back
                // in the entry state by the time it hears the panel closed.
                editorHost?.showFragment(this)
                editorListener?.let {
                    it.onRestore(freeParams)
                    it.onDismissed()
                }
            }
            R.id.editor_freeOk -> {
                editorHost?.showFragment(this)
                editorListener?.let {
                    // Confirm keeps the current background, with no restore.
                    it.onConfirm()
                }
            }
            R.id.editor_free_shop -> {
                if (activity != null) {
                    //加载对应样式的商店
                    val intent = Intent(activity, FreeBackgroundActivity::class.java)
                    // Passes the current highlight along so the shop can show it; the result
                    // returns through onActivityResult under requestCode.
                    intent.putExtra("selectPosition", selectedPosition)
                    intent.putExtra(
                        "isImmersiveStatusBar",
                        isImmersiveStatusBar
                    )
                    intent.putExtra(
                        "key_shop_style_type",
                        PhotoEditorLauncher.defaultStyle
                    )
                    startActivityForResult(intent, requestCode, null)
                    requireActivity().overridePendingTransition(
                        R.anim.editor_slide_right_in,
                        R.anim.editor_fragment_none
                    )
                }
            }
            // Hides the color row, asks the listener for a custom image, and marks custom-image
            // mode; setVisible later switches the blur controls.
            R.id.editor_free_custom -> {
                colorLayout.visibility = View.GONE
                editorListener?.let {
                    it.onCustomRequested()
                }
                isCustomImage = true
            }
            R.id.editor_free_blur -> {
                // Toggles blur; turning it on hides the list and color rows, deselects the other
                // tabs and clears the list highlight with -1.
                if (blurButton.isSelected) {
                    blurButton.isSelected = false
                    blurLayout.visibility = View.GONE
                    tintIcon(blurButton, false)
                } else {
                    backgroundRecycler.visibility = View.GONE
                    colorLayout.visibility = View.GONE
                    backgroundButton.isSelected = false
                    colorButton.isSelected = false
                    blurButton.isSelected = true
                    tintIcon(blurButton, true)
                    blurLayout.visibility = View.VISIBLE
                    colorLayout.visibility = View.GONE
                    backgroundAdapter!!.setSelectedPosition(-1)
                }
                // The radius is sent on both toggles, including when blur is switched off.
                editorListener?.let {
                    it.onRadiusChanged(blurRadius)
                }
            }
            R.id.editor_free_color -> {
                blurButton.isSelected = false
                backgroundRecycler.visibility = View.GONE
                colorLayout.visibility = View.VISIBLE//仅显示颜色选择处理
                colorButton.isSelected = true
                backgroundButton.isSelected = false
                blurLayout.visibility = View.GONE
                // With a custom color active the preset highlight is dropped, and colorIndex keeps
                // the value from the picker.
                if (isCustomColor) {
                    colorPosition = -1
                }
                isShowColor = true
                setColorLayoutVisible(true)
                // Skipped for the reset preset 1; for colorPosition 3 with no custom color,
                // colorIndex becomes the adapter's color at 3 and preset 3 is highlighted before
                // the listener is told.
                if (colorPosition != 1 && colorAdapter != null) {
                    if (!isCustomColor) colorIndex = colorAdapter!!.getSelectedColor(colorPosition)
                    colorAdapter!!.setSelected(colorPosition)
                }
                editorListener?.let {
                    it.onSelectionChanged(colorIndex, colorPosition)
                }
            }
            R.id.editor_free_background -> {
                backgroundRecycler.visibility = View.VISIBLE
                colorLayout.visibility = View.GONE
                colorButton.isSelected = false
                backgroundButton.isSelected = true
                // Replays the current entry; an in-range index re-sends its path, while -1 only
                // clears the blur controls.
                onFreeItemSelected(selectedPosition)
            }
            R.id.editor_free_custom_color,
            R.id.editor_free_custom_color_select_border,
            -> {
                // Opens the picker seeded with the current custom vector and the host style.
                val colorDialog = ColorPickerPopup(activity, customColorItem, typeStyle)
                colorDialog.listener = object : ColorPickerPopup.ColorListener {
                    override fun onColorPicked(colorIndex: Int, customColorItem: Vec3) {
                        // The pick is applied only while a host exists; it stores the vector,
                        // drops the preset highlight with -1, sends the custom color and switches
                        // to the selected custom swatch.
                        this@FreeBackgroundFragment.editorHost?.let {
                            this@FreeBackgroundFragment.customColorItem = customColorItem
                            colorPosition = -1
                            this@FreeBackgroundFragment.colorIndex = colorIndex
                            editorListener?.let { listener ->
                                listener.onCustomColorPicked(
                                    this@FreeBackgroundFragment.colorIndex,
                                    colorPosition,
                                    customColorItem
                                )
                            }
                            colorAdapter!!.setSelected(colorPosition)
                            isCustomColor = true
                            setCustomColorVisible(true)
                        }
                    }

                    override fun onDismiss() {
                    }
                }
                colorDialog.show()
            }
        }
    }

    fun setColorLayoutVisible(visible: Boolean) {
        if (visible) {
            this.colorLayout.visibility = View.VISIBLE
        } else {
            this.colorLayout.visibility = View.GONE
        }
    }

    /**
     * A true value shows the selected swatch with its border and hides the plain one; false does
     * the reverse.
     */
    private fun setCustomColorVisible(visible: Boolean) {
        if (visible) {
            customColorView.visibility = View.GONE
            customColorSelect.visibility = View.VISIBLE
            customColorSelectBorder.visibility = View.VISIBLE
        } else {
            customColorView.visibility = View.VISIBLE
            customColorSelect.visibility = View.GONE
            customColorSelectBorder.visibility = View.GONE
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Updates the local radius and label on every move; the listener is told only when the drag
     * ends, so one drag sends one radius.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        blurRadius = progress
        valueView.text = "" + progress
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        editorListener?.let {
            it.onRadiusChanged(blurRadius)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Sets isCustomImage to match the visibility and switches the blur tab, panel and icon tint
     * together.
     */
    override fun setVisible(visible: Boolean) {
        isCustomImage = visible
        if (visible) {
            blurButton.isSelected = true
            blurLayout.visibility = View.VISIBLE
            tintIcon(blurButton, true)
        } else {
            blurButton.isSelected = false
            blurLayout.visibility = View.GONE
            tintIcon(blurButton, false)
        }

    }

    /**
     * Leaves custom-image mode and clears blur for any position; the range check means -1 or a
     * stale index only updates the highlight.
     */
    override fun onFreeItemSelected(position: Int) {
        isCustomImage = false
        selectedPosition = position
        blurLayout.visibility = View.GONE
        blurButton.isSelected = false
        backgroundAdapter?.setSelectedPosition(position)
        tintIcon(blurButton, false)
        if (position >= 0 && position < items.size) {
            isShowColor = false
            setColorLayoutVisible(false)
            // freePath changes only while a listener exists, since it is assigned inside this
            // block.
            editorListener?.let {
                freePath = items[position].localPath
                it.onPathSelected(freePath, position)
            }
        }
    }

    /**
     * Picking a preset leaves custom-color mode and restores the plain custom swatch.
     */
    override fun onColorPreviewed(colorIndex: Int, position: Int) {
        this.colorPosition = position
        this.colorIndex = colorIndex
        editorListener?.let {
            it.onSelectionChanged(colorIndex, position)
        }
        isCustomColor = false
        setCustomColorVisible(false)
    }

    override fun onColorConfirmed(colorIndex: Int, position: Int, item: String) {}

    /**
     * Returns the first index whose localPath equals path; a null or empty path never matches, so
     * it yields -1.
     */
    fun indexOfPath(path: String?): Int {
        for (i in items.indices) {
            if (!TextUtils.isEmpty(path) && path == items[i].localPath) {
                return i
            }
        }
        return -1
    }

    /**
     * Tints only in non-default styles: theme color when selected, the muted background color
     * otherwise.
     */
    private fun tintIcon(view: AppCompatImageView, tintSelected: Boolean) {
        if (typeStyle != EditorView2.BackgroundStyle.DEFAULT) {
            if (tintSelected) {
                view.setColorFilter(
                    resources.getColor(R.color.editor_theme_color),
                    PorterDuff.Mode.SRC_ATOP
                )
            } else {
                view.setColorFilter(
                    resources.getColor(R.color.editor_white_mode_free_bg_color),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && this.requestCode == requestCode) {
            freePath = data!!.getStringExtra("freePath")
            // A missing freePosition extra falls back to DEFAULT_POSITION 0, so only an explicit
            // -1 with an empty path takes the reset branch.
            if (data.getIntExtra("freePosition", DEFAULT_POSITION) == -1 &&
                TextUtils.isEmpty(freePath)
            ) {
                // Reset: entry 0 with the color row and preset 1; a custom color keeps its picked
                // colorIndex, otherwise it becomes -1.
                selectedPosition = 0
                backgroundAdapter!!.setSelectedPosition(selectedPosition)
                colorPosition = 1
                if (!isCustomColor) colorIndex = -1;
                colorAdapter!!.setSelected(colorPosition)
                isShowColor = true
                setColorLayoutVisible(true)
                editorListener?.let {
                    it.onSelectionChanged(colorIndex, colorPosition)
                }
            } else {
                backgroundButton.isSelected = false
                blurButton.isSelected = false
                blurLayout.visibility = View.GONE
                isCustomImage = false
                selectedPosition = indexOfPath(freePath)
                // A path at index 0 also lands here, so pendingPath is set for it as well; a path
                // at index 4 would be highlighted and scrolled to.
                if (selectedPosition <= 0) {
                    //不在现有列表当中
                    selectedPosition = 0
                    pendingPath = freePath
                }
                if (backgroundAdapter != null && selectedPosition < items.size) {
                    backgroundAdapter!!.setSelectedPosition(selectedPosition)
                    backgroundRecycler.smoothScrollToPosition(selectedPosition)
                }
                isShowColor = false
                // Entry 0 also resets the color row to preset 1, mirroring the reset branch.
                if (selectedPosition == 0) {
                    colorPosition = 1
                    if (!isCustomColor) colorIndex = -1;
                    colorAdapter?.setSelected(1)
                }
                // isShowColor is false on this branch, so the color row is always hidden here.
                setColorLayoutVisible(isShowColor)
                editorListener?.let {
                    it.onPathSelected(freePath, selectedPosition)
                }
            }
        }
    }

    /**
     * Delegates to stateHolder, so this fragment shares that scope's Job and main-thread
     * dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = stateHolder.coroutineContext

    companion object {
        /**
         * Fallback for the freePosition extra, which keeps a missing value out of the reset
         * branch.
         */
        const val DEFAULT_POSITION = 0
    }
}
