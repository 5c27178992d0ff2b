/*
 * Shows a horizontal list that starts with three tool entries (border, aspect ratio, edit) at
 * adapter positions 0 to 2, followed by layouts from LayoutViewModel. Because of those three
 * entries, a layout's index is its adapter position minus 3. onPageClick treats entries with the
 * visible flag set as layouts and applies them to the activity's collageLayer. Unset entries at
 * positions 0, 1 and 2 cycle the border, cycle the aspect ratio, or open CollageEditFragment.
 * LayoutListObserver shares allItems, visibleItems, selectPosition, selectedItem and
 * collageAdapter with this fragment.
 */
package editor.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.edit.AspectRatio
import app.editor.contract.CollageHost
import app.editor.contract.EditorCallback
import app.editor.contract.EditorView2
import app.editor.layer.BackgroundLayer
import app.editor.viewmodel.LayoutViewModel
import app.shape2.LayoutPageCollection
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.lib.photos.editor.R
import editor.adapter.PageAdapter
import shape.ShapeLayout

/**
 * Tab host for multi-photo collage editing.
 */
class MultipleCollageFragment : Fragment(), PageAdapter.OnPageClickListener, CollageHost {
    private lateinit var collageRecycler: RecyclerView
    /**
     * Null when the activity is not an EditorView2. In that case editorCallback and settingsPanel
     * also stay null, and the click branches skip every activity update.
     */
    private var editorHost: EditorView2? = null
    private var settingsPanel: BackgroundLayer? = null
    /**
     * Null until onViewCreated; LayoutListObserver reads it with !!.
     */
    var collageAdapter: PageAdapter? = null
    private var editorCallback: EditorCallback? = null

    /**
     * Replaced by the "imageSize" argument, which is 0 when absent, and passed to getLayouts.
     */
    private var imageSize = 2
    /**
     * Holds the three tool entries under keys 0 to 2. LayoutListObserver copies them into
     * visibleItems ahead of each new page collection.
     */
    var allItems: LayoutPageCollection<ShapeLayout<*>> = LayoutPageCollection()
    var visibleItems: LayoutPageCollection<ShapeLayout<*>> = LayoutPageCollection()
    /**
     * An adapter position, not a layout index: DEFAULT_INDEX 0 plus 3 points at the first layout
     * after the tools.
     */
    var selectPosition = DEFAULT_INDEX + 3
    var selectedItem: ShapeLayout<*>? = null
    /**
     * Icons for the three tool entries; entry 0 is replaced at build time by
     * borderIcons[borderIndex].
     */
    private val borderIconIds = intArrayOf(
        R.drawable.ic_layout_border_default,
        R.drawable.ic_layout_scale_1_1,
        R.drawable.ic_layout_edit
    )
    private val labelIds = intArrayOf(
        R.string.border_text,
        R.string.editor_aspectRatio,
        R.string.editor_layouts_senior_editor
    )
    /**
     * borderIcons, borderSizeValues and layoutBorderInnerSize run in parallel, and all three are
     * indexed by borderIndex from 0 to 3.
     */
    private val borderIcons = intArrayOf(
        R.drawable.ic_layout_border_default,
        R.drawable.ic_layout_border_s,
        R.drawable.ic_layout_border_m,
        R.drawable.ic_layout_border_l
    )
    private val borderSizeValues = intArrayOf(0, 20, 40, 60)
    /**
     * Built from dimension resources in onViewCreated; a border click before that would throw.
     */
    private lateinit var layoutBorderInnerSize: IntArray
    private val aspectRatios: Array<AspectRatio> =
        arrayOf(AspectRatio.OneToOne, AspectRatio.ThreeToFour)
    /**
     * RATIO_POSITION and EDIT_POSITION must match the order of the tool entries built in
     * onViewCreated.
     */
    private val RATIO_POSITION = 1
    private val EDIT_POSITION = RATIO_POSITION + 1
    private var ratioIndex = 0
    private var ratioEnabled = false

    /**
     * Starts at 1, so the first click moves to 2; a click at 3 wraps to 0.
     */
    private var borderIndex = 1
    private var borderEnabled = false

    override fun onPageClick(shapeLayout: ShapeLayout<*>?, position: Int) {
        shapeLayout ?: return
        if (shapeLayout.visible) {
            selectPosition = position
            selectedItem = shapeLayout
            editorCallback?.let { callback ->
                val layoutIndex = position - 3
                val activity = callback.editorActivity
                val collageLayer = activity.collageLayer
                if (collageLayer != null) {
                    activity.selectedLayoutIndex = layoutIndex
                    collageLayer.setShapeLayout(shapeLayout)
                }
            }
            // The old selection is saved before being overwritten, and both rows are notified so
            // the old highlight clears and the new one draws.
            collageAdapter?.let { adapter ->
                val page = selectPosition
                val previous = adapter.selected
                val current = page
                adapter.previous = previous
                adapter.selected = current
                adapter.notifyItemChanged(current)
                adapter.notifyItemChanged(adapter.previous)
            }
        } else if (position == 0) {
            borderIndex++
            if (borderIndex > borderIcons.size - 1) {
                borderIndex = 0
            }
            borderEnabled = false
            // The entry keeps visible false, so the next click at position 0 lands in this branch
            // again.
            val layout = ShapeLayout(borderIcons[borderIndex])
            layout.visible = false
            layout.name = requireContext().getString(labelIds[0])
            collageAdapter?.setPage(0, layout)
            // The outer width is a raw value from borderSizeValues and the inner width is a pixel
            // offset; for example, borderIndex 2 gives outer 40 and the 6dp inner size. Each cell
            // gets both widths before refreshLayout.
            editorCallback?.let { callback ->
                val borderSize = borderSizeValues[borderIndex]
                val innerBorderSize = layoutBorderInnerSize[borderIndex]
                val collageLayer = callback.editorActivity.collageLayer
                if (collageLayer != null) {
                    collageLayer.outerBorderWidth = borderSize
                    collageLayer.innerBorderWidth = innerBorderSize
                    for (cell in collageLayer.elements) {
                        cell.setBorder(collageLayer.outerBorderWidth)
                        cell.setInnerBorder(collageLayer.innerBorderWidth)
                    }
                    collageLayer.refreshLayout()
                }
            }
            // On wrapping to 0, the selected layout is applied again through resetLayout, but only
            // when a layout has been selected.
            if (borderIndex == 0) {
                selectedItem?.let { item ->
                    editorCallback?.let { callback ->
                        val layoutIndex = selectPosition - 3
                        val activity = callback.editorActivity
                        val collageLayer = activity.collageLayer
                        if (collageLayer != null) {
                            activity.selectedLayoutIndex = layoutIndex
                            collageLayer.resetLayout(item, true)
                        }
                    }
                }
            }
        } else if (position == RATIO_POSITION) {
            // Alternates between 0 and 1 for the two ratios.
            ratioIndex++
            if (ratioIndex > aspectRatios.size - 1) {
                ratioIndex = 0
            }
            ratioEnabled = false
            val aspectRatio = aspectRatios[ratioIndex]
            editorCallback?.let { callback ->
                callback.editorActivity.onItemSelected(ratioIndex, aspectRatio)
            }
            editorHost?.hslPanel?.onItemSelected(position, aspectRatio)
            // Index 0 sets ratioMode 0; any other index sets 3.
            settingsPanel?.ratioMode = if (ratioIndex == 0) 0 else 3

            val layout = ShapeLayout(aspectRatio.layoutIconId)
            layout.visible = false
            layout.name = requireContext().getString(labelIds[RATIO_POSITION])
            collageAdapter?.setPage(RATIO_POSITION, layout)
        } else if (position == EDIT_POSITION) {
            // The new fragment gets a back reference to this fragment and becomes currentFragment
            // before it is shown.
            editorCallback?.let { callback ->
                val activity = callback.editorActivity
                if (activity.animatedPanel != null) {
                    activity.animateToolbar(false)
                }
                val editFragment = CollageEditFragment()
                editFragment.collageFragment = this
                activity.currentFragment = editFragment
                activity.showCategoryFragment(editFragment)
            }
        }
    }

    /**
     * Reads the editor panels once here, so they stay null if the activity changes type later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hostActivity = activity
        if (hostActivity is EditorView2) {
            editorHost = hostActivity
        }
        editorHost?.let {
            editorCallback = it.extraPanel
            settingsPanel = it.previewHolder
        }
    }

    /**
     * Order matters: the adapter must exist and allItems must be filled before the layouts are
     * observed, because LayoutListObserver copies allItems and uses collageAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var args = arguments
        if (args != null) {
            selectPosition = args.getInt("layoutSelectPosition", DEFAULT_INDEX + 3)
        }
        val borderView = view.findViewById<LinearLayoutCompat>(R.id.editor_multiple_collage_border)
        val radioView = view.findViewById<LinearLayoutCompat>(R.id.editor_multiple_collage_radio)
        val editView = view.findViewById<LinearLayoutCompat>(R.id.editor_multiple_collage_edit)
        collageRecycler = view.findViewById(R.id.editor_multiple_collage_recycler)
        // Built here because it needs resources; index 0 means no inner border.
        layoutBorderInnerSize = intArrayOf(
            0,
            resources.getDimensionPixelOffset(R.dimen.editor_inner_border_3dp),
            resources.getDimensionPixelOffset(R.dimen.editor_inner_border_6dp),
            resources.getDimensionPixelOffset(R.dimen.editor_inner_border_9dp)
        )
        requireActivity()
        val layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.HORIZONTAL,
            false
        )
        collageRecycler.setLayoutManager(layoutManager)
        val request: RequestBuilder<Drawable> =
            Glide.with(this).asDrawable().apply(RequestOptions.noTransformation())
        collageAdapter = PageAdapter(requireContext(), request)
        collageRecycler.setAdapter(collageAdapter)
        // Routes every click back to onPageClick.
        collageAdapter!!.listener = this
        args = arguments
        if (args != null) {
            // A missing key falls back to the first layout (adapter position 3).
            val position = args.getInt("layoutSelectPosition", DEFAULT_INDEX + 3)
            // A missing key gives 0 here, and that value is passed to getLayouts.
            imageSize = args.getInt("imageSize")
            collageAdapter!!.let { adapter ->
                val previous = adapter.selected
                val current = position
                adapter.previous = previous
                adapter.selected = current
                adapter.notifyItemChanged(current)
                adapter.notifyItemChanged(adapter.previous)
            }
        }
        // Keys 0 to 2 line up with RATIO_POSITION and EDIT_POSITION.
        for (i in borderIconIds.indices) {
            val icon = if (i == 0) {
                borderIcons[borderIndex]
            } else {
                borderIconIds[i]
            }
            val item = ShapeLayout(icon)
            item.name = requireContext().getString(labelIds[i])
            item.visible = false
            allItems.put(i, item)
        }
        // The ViewModel is scoped to this fragment. The observer is tied to the view lifecycle, so
        // it stops when the view is destroyed.
        val layoutViewModel = ViewModelProvider(this).get(LayoutViewModel::class.java)
        layoutViewModel.getLayouts(imageSize).observe(
            getViewLifecycleOwner(),
            ListObserverWrapper(LayoutListObserver(this), 0)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_fragment_multiple_collage, container, false)
    }

    companion object {
        /**
         * Adding 3 turns this into the adapter position of the first layout.
         */
        private const val DEFAULT_INDEX = 0
    }
}
