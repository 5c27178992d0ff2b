/*
 * Loads the cutout screen's shape catalog and then feeds it to the fragment's views.
 * CutoutLoadDataShapes runs on the IO dispatcher: it parses path strings from six string-array
 * resources into shape items, groups them into categories, and flattens them into the fragment's
 * shapes list. CutoutLoadDataApply then runs on the main dispatcher, copying both lists into the
 * title and shape adapters and preparing the cutout views. The two stages share state only through
 * the fragment's categories and shapes lists, so the load must finish before the apply starts.
 */
package editor.ui

import android.view.View
import androidx.core.graphics.PathParser
import com.fenvaro.lib.photos.editor.R
import cutout.model.CutoutItem
import cutout.model.CutoutShapeItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.shape2.ShapeConfig

/**
 * Extension function for loading cutout shape data
 */
object CutoutLoadData {

    /**
     * Each withContext suspends until its block returns, so the apply stage never sees half-built
     * lists. The caller must be inside a coroutine, and the fragment's adapters and views must
     * already exist when the main-thread part runs.
     */
    suspend fun CutoutFragment.loadData() {
        // Build the shape lists in the background, then hand them to the views on the main thread
        withContext(Dispatchers.IO) {
            CutoutLoadDataShapes.load(this@loadData)
        }

        withContext(Dispatchers.Main) {
            CutoutLoadDataApply.applyToFragment(this@loadData)
        }
    }

    object CutoutLoadDataShapes {
        fun load(fragment: CutoutFragment) {
            val step1 = fragment.resources.getStringArray(R.array.cutout_shape_base)
            val step2 = fragment.resources.getStringArray(R.array.cutout_shape_animal)
            val step3 = fragment.resources.getStringArray(R.array.cutout_shape_plant)
            val step4 = fragment.resources.getStringArray(R.array.cutout_shape_letter)
            val vehicles = fragment.resources.getStringArray(R.array.cutout_shape_vehicle)
            val fruits = fragment.resources.getStringArray(R.array.cutout_shape_fruit)
            // The order here must match ShapeConfig.shapeIcons and ShapeConfig.shapeTitles,
            // because titles[i], shapeIcons[i] and shapeTitles[i] together form category i.
            val titles = arrayOf(step1, step2, step3, step4, vehicles, fruits)

            // Cleared first so a repeated load replaces the categories instead of appending a
            // second copy.
            fragment.categories.clear()
            var i = 0
            var t = 0

            val utils = ShapeConfig.shapeIcons
            // Exactly six categories are built, so each of the three parallel arrays needs at
            // least six entries.
            while (i < 6) {
                val icons = utils[i]
                val step5 = CutoutItem()

                val subtitle = ShapeConfig.shapeTitles[i]
                step5.title = subtitle
                val listItem = ArrayList<CutoutShapeItem>()
                val list = titles[i]
                // The shape count comes from the icon array, so each path array needs at least
                // that many strings; any extra paths are ignored.
                val length = icons.size
                var j = 0
                while (j < length) {
                    val cutoutShapeItem = CutoutShapeItem()
                    // Turns one SVG-style path data string into an android Path for the shape.
                    val decode = PathParser.createPathFromPathData(list[j])
                    cutoutShapeItem.path = decode
                    val imageResid = icons[j]
                    cutoutShapeItem.imageResId = imageResid
                    listItem.add(cutoutShapeItem)
                    j++
                }
                // Index of the category's first shape in the flat shape list
                step5.startPosition = t
                val size = icons.size
                // Running total of shapes so far: with 10, 8 and 12 shapes in the first three
                // categories, their startPosition values are 0, 10 and 18.
                t += size
                step5.shapes = listItem
                fragment.categories.add(step5)
                i++
            }

            // Concatenates the categories' shapes in category order, so each category's
            // startPosition is the index of its first shape here.
            fragment.shapes.clear()
            var index = 0
            val size1 = fragment.categories.size
            while (index < size1) {
                val item = fragment.categories[index]
                val items = item.shapes
                fragment.shapes.addAll(items)
                index++
            }
        }
    }

    object CutoutLoadDataApply {
        fun applyToFragment(fragment: CutoutFragment) {
            // Throws if the title adapter has not been created yet.
            val adapter = fragment.titleAdapter!!
            val categories = fragment.categories

            if (categories != null) {
                adapter.apply {
                    // Refills the adapter's own list in place rather than replacing it, and
                    // notifyDataSetChanged then redraws every row.
                    items.clear()
                    val items = items
                    items.addAll(categories)
                }
                adapter.notifyDataSetChanged()
            }

            // Saving is enabled only once the shapes have been delivered.
            fragment.canSave = true
            val bitmap = fragment.bitmap

            val shapeItems = fragment.shapes
            if (shapeItems != null) {
                val shapeAdapter = fragment.shapeAdapter

                shapeAdapter!!.apply {
                    val shapes = shapes
                    shapes.clear()
                    shapes.addAll(shapeItems)
                }

                shapeAdapter.notifyDataSetChanged()
            }

            // Both cutout views are given the same fragment bitmap.
            fragment.cutoutView.setBitmap(bitmap)
            fragment.cutoutShapeView.setBitmap(bitmap)
            fragment.cutoutBar.setVisibility(View.GONE)

            // autoSelect is a one-shot flag: it triggers a single setCutoutParameter(null) call
            // and is then cleared.
            if (fragment.autoSelect) {
                fragment.cutoutView.setCutoutParameter(null)
                fragment.autoSelect = false
            }

            // AI mode is switched off on every load.
            fragment.cutoutView.setUseAi(false)
        }
    }
}
