package editor.ui

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.brush.PaintConfig
import app.brush.TitleItem
import app.database.dao.DownloadDbManager
import app.database.dao.StickerRepository
import app.database.dao.StickerViewModel
import app.database.entity.StickerLayout
import app.database.entity.TextLayout
import app.db.query.MultiTaskRunnable
import app.edit.ImageSaver
import app.edit.TaskCallback
import app.editor.contract.EditorView2
import app.task.ChildProgressListener
import app.task.Task
import com.bumptech.glide.Glide
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.lib.photos.download.remote.DownloadPaths
import com.fenvaro.lib.photos.editor.R
import editor.adapter.ColorAdapter
import editor.adapter.CutoutBackgroundAdapter
import editor.adapter.CutoutBackgroundAdapter2
import editor.adapter.CutoutTitleAdapter
import editor.adapter.StrokeAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import processing.FinalProcessor
import processing.FinalTask
import java.io.File
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

/**
 * The panel that puts the cutout from CutoutFragment on a background: a downloaded background
 * image, a stencil (background, cover and the cutout's place), or a colour, with an optional
 * outline stroke. OK writes the result as a PNG and hands it to [listener].
 *
 * Arguments: "imagePath" (the cutout PNG), "key_image_width" and "key_image_height".
 */
class EditorCutoutBackgroundFragment : DialogFragment(), CoroutineScope, View.OnClickListener,
    CutoutTitleAdapter.OnTitleSelectListener, CutoutBackgroundAdapter.CutoutBackgroundListener,
    CutoutBackgroundAdapter2.OnItemSelectedListener, StrokeAdapter.StrokeListener,
    ColorAdapter.ColorChangeListener {

    /**
     * Receives the saved picture with its size.
     */
    interface PanelListener {
        fun onCutoutResult(uri: Uri, width: Int, height: Int)
    }

    companion object {
        /** A tab of the backgrounds of one group. */
        const val TYPE_BACKGROUND = 0

        /** A tab of the stencils of one group. */
        const val TYPE_STENCIL = 1

        /** The tab of the hot stencils of every group. */
        const val TYPE_HOT = 2
    }

    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /** Rows are written off the main thread, one at a time. */
    private val dbExecutor = Executors.newSingleThreadExecutor()

    @JvmField
    var listener: PanelListener? = null

    @JvmField
    var materialDao: StickerRepository? = null
    private var viewModel: StickerViewModel? = null

    /**
     * The tabs: the group each lists (the material config's group names), and its kind. Their
     * names are R.array.editor_cutout_title in the same order.
     */
    val titles = arrayListOf("hot", "stencil", "background")
    val titleTypes = arrayListOf(TYPE_HOT, TYPE_STENCIL, TYPE_BACKGROUND)
    val titleItems = ArrayList<TitleItem>()
    val strokeItems = ArrayList<PaintConfig>()
    var selectedTitle: TitleItem? = null

    var titleAdapter: CutoutTitleAdapter? = null
    var strokeAdapter: StrokeAdapter? = null
    @JvmField
    var backgroundAdapter: CutoutBackgroundAdapter? = null
    @JvmField
    var stencilAdapter: CutoutBackgroundAdapter2? = null
    var colorAdapter: ColorAdapter? = null

    /** 0: the colour list colours the background; 1: it colours the stroke. */
    var colorPickerType = 0

    /** The progress, 0 to 100, of the download an observer follows. */
    var downloadProgress = 0

    /** True while that download runs. */
    var downloading = false

    /** The backgrounds of the shown group. */
    @JvmField
    val textLayouts = ArrayList<TextLayout>()

    /** The stencils of the shown group. */
    @JvmField
    val stickerLayouts = ArrayList<StickerLayout>()

    /** The hot stencils of every group, shown in the hot tab. */
    @JvmField
    val selectedItems = ArrayList<StickerLayout>()

    /** The group of the shown tab; list updates of another group are dropped. */
    @JvmField
    var currentGroup: String? = null

    /** Set on a tab change, so the next list replaces the shown one. */
    @JvmField
    var needFullRefresh = true

    /** Stencil lists are ignored while the result is saved. */
    @JvmField
    var ignoreStickerUpdates = false

    /** The lists have been set up; lists sent before are dropped. */
    @JvmField
    var isInitialized = false

    /** The file name and position of the item last tapped in a group tab. */
    @JvmField
    var selectedKey: String? = null

    @JvmField
    var selectedIndex = -1

    /** A tapped item is downloading and is applied when its download ends. */
    @JvmField
    var pendingSelection = false

    /** The same for a hot stencil, by its position in [selectedItems]. */
    @JvmField
    var pendingSelect = false

    @JvmField
    var pendingIndex = -1

    /** The position of the applied item in its list, -1 for none. */
    @JvmField
    var lastSelected = -1

    /** The group of the applied item. */
    private var selectedGroup: String? = null

    /** Hears the save's progress and its file. */
    val taskListener = SaveListener()

    private var typeStyle = EditorView2.BackgroundStyle.DEFAULT
    private var imagePath: String? = null
    private var imageWidth = 0
    private var imageHeight = 0

    private var cutoutBitmap: Bitmap? = null
    private var backgroundBitmap: Bitmap? = null
    private var coverBitmap: Bitmap? = null
    private var backgroundColor = Color.TRANSPARENT
    private var stencil: StickerLayout? = null
    private var stroke: PaintConfig? = null
    private var shownList: LiveData<*>? = null
    private var saving = false

    /** Counts background choices; a decode whose choice was replaced is dropped. */
    private var choiceCount = 0

    private lateinit var previewImage: AppCompatImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var titleRecycler: RecyclerView
    private lateinit var materialRecycler: RecyclerView
    private lateinit var colorRecycler: RecyclerView
    private lateinit var strokeRecycler: RecyclerView
    private lateinit var cancelButton: AppCompatImageButton
    private lateinit var okButton: AppCompatImageButton
    private lateinit var colorButton: AppCompatTextView
    private lateinit var strokeButton: AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = activity
        if (host is EditorView2) {
            typeStyle = host.backgroundStyle
        }
        arguments?.let {
            imagePath = it.getString("imagePath")
            imageWidth = it.getInt("key_image_width")
            imageHeight = it.getInt("key_image_height")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.EditorDialogTransparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_cutout_background, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Full screen, anchored at the bottom, as the cutout panel before it.
        dialog?.window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        previewImage = view.findViewById(R.id.editor_cutout_background_preview)
        progressBar = view.findViewById(R.id.editor_cutout_background_bar)
        titleRecycler = view.findViewById(R.id.editor_cutout_background_title)
        materialRecycler = view.findViewById(R.id.editor_cutout_background_recycler)
        colorRecycler = view.findViewById(R.id.editor_cutout_background_color_recycler)
        strokeRecycler = view.findViewById(R.id.editor_cutout_background_stroke_recycler)
        cancelButton = view.findViewById(R.id.editor_cutout_background_cancel)
        okButton = view.findViewById(R.id.editor_cutout_background_ok)
        colorButton = view.findViewById(R.id.editor_cutout_background_color)
        strokeButton = view.findViewById(R.id.editor_cutout_background_stroke)
        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
        colorButton.setOnClickListener(this)
        strokeButton.setOnClickListener(this)

        val context = requireContext()
        titleAdapter = CutoutTitleAdapter(context, typeStyle).also { it.listener = this }
        titleRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        titleRecycler.adapter = titleAdapter
        backgroundAdapter = CutoutBackgroundAdapter(context, null).also {
            it.listener = this
            it.setSelectedIndex(-1)
        }
        stencilAdapter = CutoutBackgroundAdapter2(context, null).also {
            it.listener = this
            it.setSelectedPosition(-1)
        }
        materialRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorAdapter = ColorAdapter(context).also {
            it.colorListener = this
            it.setSelected(-1)
        }
        colorRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorRecycler.adapter = colorAdapter
        strokeAdapter = StrokeAdapter(context, Glide.with(this).asDrawable()).also { it.listener = this }
        strokeRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        strokeRecycler.adapter = strokeAdapter

        materialDao = DownloadDbManager.getInstance(context).dao
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        viewModel = ViewModelProvider(this, factory).get(StickerViewModel::class.java)

        progressBar.visibility = View.VISIBLE
        launch {
            val path = imagePath
            cutoutBitmap = withContext(Dispatchers.IO) {
                if (path == null) null else BitmapFactory.decodeFile(path)
            }
            loadData()
            if (strokeItems.isNotEmpty()) {
                stroke = strokeItems[0]
            }
            isInitialized = true
            progressBar.visibility = View.GONE
            render()
            if (titleItems.isNotEmpty()) {
                onTitleSelected(0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scope.cancel()
        dbExecutor.shutdown()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.editor_cutout_background_cancel -> dismiss()
            R.id.editor_cutout_background_ok -> save()
            R.id.editor_cutout_background_color -> {
                // The colour list colours the background; a second tap closes it.
                if (colorRecycler.visibility == View.VISIBLE && colorPickerType == 0) {
                    closeColorPicker()
                } else {
                    colorPickerType = 0
                    strokeRecycler.visibility = View.GONE
                    colorRecycler.visibility = View.VISIBLE
                }
            }
            R.id.editor_cutout_background_stroke -> {
                // The stroke list, with the colour list colouring the stroke.
                if (strokeRecycler.visibility == View.VISIBLE) {
                    strokeRecycler.visibility = View.GONE
                    closeColorPicker()
                } else {
                    colorPickerType = 1
                    strokeRecycler.visibility = View.VISIBLE
                    colorRecycler.visibility = View.VISIBLE
                }
            }
        }
    }

    fun closeColorPicker() {
        colorRecycler.visibility = View.GONE
    }

    override fun onTitleSelected(position: Int) {
        val item = titleItems[position]
        titleAdapter!!.updateSelection(position)
        selectedTitle = item
        currentGroup = item.titleId
        needFullRefresh = true
        val model = viewModel ?: return
        shownList?.removeObservers(viewLifecycleOwner)
        when (item.titleType) {
            TYPE_BACKGROUND -> {
                materialRecycler.adapter = backgroundAdapter
                val list = model.getCutoutBackgrounds(item.titleId)
                list.observe(viewLifecycleOwner, MediaListObserver(this, 0))
                shownList = list
            }
            TYPE_STENCIL -> {
                materialRecycler.adapter = stencilAdapter
                val list = model.getCutoutStencils(item.titleId)
                list.observe(viewLifecycleOwner, EditorListObserver(this, 0))
                shownList = list
            }
            else -> {
                materialRecycler.adapter = stencilAdapter
                val list = model.getCutoutStencils(null)
                list.observe(viewLifecycleOwner, FragmentObserver(this, 1))
                shownList = list
            }
        }
    }

    /**
     * Where the applied item shows in the list of the shown tab: [position] when it belongs to
     * the shown group, else -1 (nothing highlighted).
     */
    fun positionOf(position: Int): Int {
        return if (selectedGroup != null && selectedGroup == currentGroup) position else -1
    }

    /**
     * A row whose files were deleted is shown as not downloaded (kind 1) again.
     */
    fun prepareTextLayouts(list: List<TextLayout>) {
        for (item in list) {
            if (item.cutoutBackgroundType != 1 && !fileExists(item.localPath)) {
                item.cutoutBackgroundType = 1
                item.downloadState = 0
                item.progress = 0
            }
        }
    }

    fun prepareStickerLayouts(list: List<StickerLayout>) {
        for (item in list) {
            if (item.cutoutStencilType != 1 && !fileExists(item.cutoutThumbLocalPath)) {
                item.cutoutStencilType = 1
                item.downloadState = 0
                item.progress = 0
            }
        }
    }

    private fun fileExists(path: String?): Boolean = !TextUtils.isEmpty(path) && File(path!!).exists()

    override fun onItemClick(position: Int, textLayout: TextLayout) {
        selectedKey = textLayout.fileName
        selectedIndex = position
        if (textLayout.cutoutBackgroundType == 1) {
            // Not downloaded yet: download it and apply it when the list says it is done.
            if (textLayout.downloadState == 0) {
                pendingSelection = true
                textLayout.downloadState = 1
                dbExecutor.execute(MultiTaskRunnable(this, textLayout, 2))
                DownLoadSingleFileWork.enqueueDownload(requireContext(), textLayout)
                    .observe(viewLifecycleOwner, SwitchObserver(CutoutBackgroundObserver(this, textLayout, position), 0))
            }
        } else {
            applyTextLayout(textLayout)
        }
    }

    override fun onItemSelected(position: Int, item: StickerLayout) {
        val hot = selectedTitle?.titleType == TYPE_HOT
        selectedKey = item.fileName
        selectedIndex = position
        if (hot) {
            pendingIndex = position
        }
        if (item.cutoutStencilType == 1) {
            if (item.downloadState == 0) {
                if (hot) pendingSelect = true else pendingSelection = true
                item.downloadState = 1
                dbExecutor.execute(DeferredTask(this, item, 0))
                enqueueStencil(item)
                    .observe(viewLifecycleOwner, SwitchObserver(CutoutStencilObserver(this, item, position), 0))
            }
        } else {
            applyStickerLayout(item)
        }
    }

    /**
     * Downloads a stencil's cover, background and thumbnail with the keys
     * DownLoadMultipleFileWork reads.
     */
    private fun enqueueStencil(item: StickerLayout): LiveData<androidx.work.WorkInfo> {
        val url = DownloadPaths.baseUrl + "/photolib/" + item.downloadPath
        val data = Data.Builder()
            .putString("key-uri", url)
            .putString("downloadPathCdn", url)
            .putString("downloadPath", item.downloadPath)
            .putString("downloadType", item.downloadType)
            .build()
        val request = OneTimeWorkRequest.Builder(DownLoadMultipleFileWork::class.java)
            .setInputData(data)
            .addTag(item.downloadPath)
            .build()
        val manager = WorkManager.getInstance(requireContext().applicationContext)
        manager.enqueue(request)
        return manager.getWorkInfoByIdLiveData(request.id)
    }

    /**
     * Puts the downloaded background image under the cutout.
     */
    fun applyTextLayout(layout: TextLayout) {
        val path = layout.localPath ?: return
        lastSelected = textLayouts.indexOf(layout).let { if (it >= 0) it else selectedIndex }
        selectedGroup = layout.groupName
        stencil = null
        coverBitmap = null
        stencilAdapter?.setSelectedPosition(-1)
        val choice = ++choiceCount
        launch {
            val decoded = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(path) }
            if (choice != choiceCount) return@launch
            backgroundBitmap = decoded
            backgroundColor = Color.TRANSPARENT
            colorAdapter?.setSelected(-1)
            render()
        }
    }

    /**
     * Uses the downloaded stencil: its background (image or colour), its cover, the cutout's
     * place and its stroke colour.
     */
    fun applyStickerLayout(layout: StickerLayout) {
        lastSelected = if (selectedTitle?.titleType == TYPE_HOT) selectedItems.indexOf(layout) else stickerLayouts.indexOf(layout)
        selectedGroup = currentGroup
        stencil = layout
        val choice = ++choiceCount
        backgroundAdapter?.setSelectedIndex(-1)
        if (!TextUtils.isEmpty(layout.cutoutStrokeColor)) {
            stroke = strokeWith(layout.cutoutStrokeColor)
        }
        launch {
            val images = withContext(Dispatchers.IO) {
                val background = if (layout.isBackgroundColor) null else layout.cutoutBackgroundLocalPath?.let { BitmapFactory.decodeFile(it) }
                val cover = layout.cutoutCoverLocalPath?.let { BitmapFactory.decodeFile(it) }
                Pair(background, cover)
            }
            if (choice != choiceCount) return@launch
            backgroundBitmap = images.first
            coverBitmap = images.second
            backgroundColor = if (layout.isBackgroundColor) parseColor(layout.cutoutBackgroundColor) else Color.TRANSPARENT
            render()
        }
    }

    override fun onItemClick(position: Int) {
        strokeAdapter!!.setSelectedPosition(position)
        stroke = strokeItems[position]
        render()
    }

    override fun onColorPreviewed(previewColor: Int, previewIndex: Int) {
    }

    override fun onColorConfirmed(confirmedColor: Int, confirmedIndex: Int, colorCode: String) {
        if (colorPickerType == 0) {
            // A colour background replaces the picture and the stencil.
            choiceCount++
            backgroundColor = confirmedColor
            backgroundBitmap = null
            coverBitmap = null
            stencil = null
            lastSelected = -1
            selectedGroup = null
            backgroundAdapter?.setSelectedIndex(-1)
            stencilAdapter?.setSelectedPosition(-1)
        } else {
            stroke = strokeWith(colorCode)
        }
        render()
    }

    /** A copy of the chosen stroke in another colour; stroke 1 when none has a width. */
    private fun strokeWith(color: String): PaintConfig? {
        val base = stroke?.takeIf { it.strokeWidth > 0 } ?: strokeItems.getOrNull(1) ?: return stroke
        return PaintConfig().also {
            it.strokeId = base.strokeId
            it.style = base.style
            it.alpha = -1
            it.fontFamily = color
            it.dither = true
            it.strokeWidth = base.strokeWidth
            it.cap = base.cap
            it.antiAlias = base.antiAlias
        }
    }

    private fun parseColor(color: String?): Int {
        return try {
            if (TextUtils.isEmpty(color)) Color.TRANSPARENT else Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            Color.TRANSPARENT
        }
    }

    private fun render() {
        if (!isAdded) return
        previewImage.setImageBitmap(compose())
    }

    /**
     * Draws the background (picture scaled to fill, or colour), the stroke, the cutout and the
     * stencil's cover. The result has the picture's size, or the cutout's without one.
     */
    private fun compose(): Bitmap? {
        val cutout = cutoutBitmap ?: return null
        val background = backgroundBitmap
        val width = background?.width ?: cutout.width
        val height = background?.height ?: cutout.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val full = Rect(0, 0, width, height)
        if (background != null) {
            canvas.drawBitmap(background, null, full, paint)
        } else if (backgroundColor != Color.TRANSPARENT) {
            canvas.drawColor(backgroundColor)
        }
        val target = cutoutRect(cutout, width, height)
        drawStroke(canvas, cutout, target)
        canvas.drawBitmap(cutout, null, target, paint)
        coverBitmap?.let { canvas.drawBitmap(it, null, full, paint) }
        return result
    }

    /**
     * The cutout keeps its aspect, centred in the stencil's box (in the stencil background's
     * pixels) or in the whole picture.
     */
    private fun cutoutRect(cutout: Bitmap, width: Int, height: Int): RectF {
        val layout = stencil
        val box = if (layout != null && layout.cutoutWidth > 0 && layout.cutoutHeight > 0) {
            RectF(layout.cutoutX.toFloat(), layout.cutoutY.toFloat(),
                (layout.cutoutX + layout.cutoutWidth).toFloat(), (layout.cutoutY + layout.cutoutHeight).toFloat())
        } else {
            RectF(0f, 0f, width.toFloat(), height.toFloat())
        }
        val scale = minOf(box.width() / cutout.width, box.height() / cutout.height)
        val w = cutout.width * scale
        val h = cutout.height * scale
        val left = box.centerX() - w / 2
        val top = box.centerY() - h / 2
        return RectF(left, top, left + w, top + h)
    }

    /**
     * The outline: the cutout's silhouette grown by the stroke width in the stroke colour. A
     * stroke at position 1 leaves a gap of the same width between the cutout and the line.
     */
    private fun drawStroke(canvas: Canvas, cutout: Bitmap, target: RectF) {
        val config = stroke ?: return
        if (config.strokeWidth <= 0 || TextUtils.isEmpty(config.fontFamily)) return
        val color = parseColor(config.fontFamily)
        if (Color.alpha(color) == 0) return
        val widthPx = config.strokeWidth * resources.displayMetrics.density * canvas.width / resources.displayMetrics.widthPixels
        val mask = cutout.extractAlpha()
        val layer = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val layerCanvas = Canvas(layer)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color }
        val gap = if (config.cap == 1) widthPx else 0f
        stamp(layerCanvas, mask, target, gap + widthPx, paint)
        if (gap > 0f) {
            val clear = Paint(Paint.ANTI_ALIAS_FLAG).also { it.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
            stamp(layerCanvas, mask, target, gap, clear)
        }
        canvas.drawBitmap(layer, 0f, 0f, null)
        mask.recycle()
        layer.recycle()
    }

    /** Draws the mask at [radius] around the target in 24 directions, and at its centre. */
    private fun stamp(canvas: Canvas, mask: Bitmap, target: RectF, radius: Float, paint: Paint) {
        val rect = RectF()
        canvas.drawBitmap(mask, null, target, paint)
        for (i in 0 until 24) {
            val angle = Math.toRadians(i * 15.0)
            rect.set(target)
            rect.offset((Math.cos(angle) * radius).toFloat(), (Math.sin(angle) * radius).toFloat())
            canvas.drawBitmap(mask, null, rect, paint)
        }
    }

    /**
     * Composes the picture at full size and writes it through a FinalTask as a PNG.
     */
    private fun save() {
        if (saving) return
        val bitmap = compose() ?: return
        saving = true
        ignoreStickerUpdates = true
        progressBar.visibility = View.VISIBLE
        val task = FinalTask(null, ImageSaver(Environment.DIRECTORY_PICTURES), bitmap)
        task.setProgressListener(taskListener)
        task.callback = taskListener
        startTask(task)
    }

    /**
     * The bitmap is ready, so the task is at its end: its processor writes the file and reports
     * it to the task's callback on this thread.
     */
    fun startTask(task: FinalTask) {
        FinalProcessor(task, this).onChildProgress(task, 100)
    }

    /**
     * Hears the save: the file goes to [listener] with the picture's size, and the panel closes.
     */
    inner class SaveListener : TaskCallback<Uri>, ChildProgressListener {
        override fun onChildProgress(task: Task<*, *, *>, progress: Int) {
        }

        override fun onProgress() {
        }

        override fun onResult(result: Uri) {
            saving = false
            val bitmap = backgroundBitmap ?: cutoutBitmap
            val width = bitmap?.width ?: imageWidth
            val height = bitmap?.height ?: imageHeight
            Log.d("CutoutBackground", "saved $result")
            listener?.onCutoutResult(result, width, height)
            if (isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }
}
