package editor.ui

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.editor.layer.StickerLayer
import app.sticker.StickerFragment
import app.sticker.StickerGroupFragment
import app.sticker.adapter.StickerItemAdapter
import com.fenvaro.lib.photos.download.remote.DownLoadStickerWork
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.openAdjust
import com.fenvaro.lib.photos.editor.EditorTestHost.openPhoto
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
import com.fenvaro.lib.photos.editor.EditorTestHost.shown
import com.fenvaro.lib.photos.editor.EditorTestHost.slide
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.stickershop.R
import com.fenvaro.lib.photos.editor.R as EditorR
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import testsupport.ShopFixture

/** Stickers, the layer popup, undo and redo and compare, driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayersTest {
    @get:Rule
    val shop = ShopFixture()

    @After
    fun tearDown() = EditorTestHost.tearDown()

    private val red = Color.rgb(200, 40, 40)

    /** The sticker groups of the shop's config, and the party group downloaded as the shop's detail page does. */
    private fun download() {
        shop.sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
        val request = OneTimeWorkRequest.Builder(DownLoadStickerWork::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(Data.Builder().putString("groupName", "party").build()).build()
        WorkManager.getInstance(shop.context).enqueue(request).result.get()
        shop.run(request.id)
    }

    /** Waits longer than the host's wait: the panel's pages query the database off the main thread. */
    private fun <T : Any> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        var value = get()
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            value = get()
        }
        return value!!
    }

    private fun centre(activity: PhotoEditorActivity) = screen(activity).let { it.getPixel(it.width / 2, it.height / 2) }

    /** Opens the sticker panel from the tool bar; the party group's list of stickers, once its page in the panel's pager shows them. */
    private fun openStickers(activity: PhotoEditorActivity): RecyclerView {
        EditorTestHost.tapTool(activity, 5)
        val pager = stickerPanel(activity).viewPager
        return await {
            activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<StickerGroupFragment>().filter { it.groupName == "party" }
                .mapNotNull { it.view?.takeIf { page -> page.parent === pager }?.findViewById<RecyclerView>(R.id.sticker_show_list) }
                .firstOrNull { (it.adapter as StickerItemAdapter).items?.size == 2 }
        }
    }

    /** Opens the sticker panel from the tool bar and taps the party group's stickers at positions; returns their colours, each seen once it shows. */
    private fun addStickers(activity: PhotoEditorActivity, vararg positions: Int): List<Int> {
        val list = openStickers(activity)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 800)
        return positions.map { position ->
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            val color = BitmapFactory.decodeFile((list.adapter as StickerItemAdapter).items[position].localPath).getPixel(8, 8)
            EditorTestHost.waitFor { centre(activity) == color }
            color
        }
    }

    private fun stickerPanel(activity: PhotoEditorActivity) = panel<StickerFragment>(activity)

    @Test
    fun aDownloadedStickerIsAddedAndDraggedAndTheLinkOpensTheShop() {
        download()
        val activity = openPhoto(red)
        val color = addStickers(activity, 0)[0]
        assertEquals(1, activity.currentItem.count { it is StickerLayer })

        val view = activity.editorView
        val x = view.width / 2f
        val y = view.height / 2f
        // a finger's drag: many small moves
        touch(view, *Array(17) { x + 5f * minOf(it, 16) to y + 2.5f * minOf(it, 16) })
        val moved = screen(activity)
        assertEquals(color, moved.getPixel((x + 80).toInt(), (y + 40).toInt()))
        assertNotEquals(color, moved.getPixel(x.toInt(), y.toInt()))

        stickerPanel(activity).requireView().findViewById<View>(R.id.sticker_shop).performClick()
        assertEquals("com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity",
            shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun theStickerPanelOpenedAgainShowsTheGroupsStickers() {
        download()
        val activity = openPhoto(red)
        openStickers(activity)
        // the panel slides away in 400 ms and is removed
        click(stickerPanel(activity).cancelButton)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.supportFragmentManager.fragments.none { it is StickerFragment })

        addStickers(activity, 0)
        assertEquals(1, activity.currentItem.count { it is StickerLayer })
    }

    /** Long-presses the row, drags it over the target row's centre in small moves and lets go. */
    private fun dragRow(list: RecyclerView, from: Int, to: Int) {
        val start = list.findViewHolderForAdapterPosition(from)!!.itemView
        val end = list.findViewHolderForAdapterPosition(to)!!.itemView
        val x = start.width / 2f
        val y0 = (start.top + start.bottom) / 2f
        val y1 = (end.top + end.bottom) / 2f + (if (to > from) 1 else -1) * end.height / 4f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y0, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        for (i in 1..10) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    // a phone as wide as most: the tool bar has room for the layer button beside save
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theLayerPopupListsReordersHidesAndMergesTheStickers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        download()
        val activity = openPhoto(red)
        // three stickers, one on the other: the first sticker's colour, the second's, the first's again
        val (first, second) = addStickers(activity, 0, 1, 0)
        stickerPanel(activity).requireView().findViewById<View>(R.id.sticker_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        activity.toolbar.menu.performIdentifierAction(EditorR.id.editor_toolbar_detail, 0)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as LayerPopupWindow
        EditorTestHost.waitFor { popup.recyclerView.findViewHolderForAdapterPosition(2) != null }
        // the top layer first
        assertEquals(listOf(3, 2, 1), popup.layers.map { (it as app.brush.LayerItem).index })

        // dragging the top row below the next puts the second sticker on top
        dragRow(popup.recyclerView, 0, 1)
        // the drag reloads the list off the main thread; its rows are new once it lands
        EditorTestHost.waitFor { !popup.loading }
        assertEquals(second, centre(activity))

        // the eye of the top row hides the second sticker, a second tap shows it again
        val eye = { popup.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(EditorR.id.editor_adapter_layer_eye) }
        assertTrue(eye().isSelected)
        eye().performClick()
        assertEquals(first, centre(activity))
        // the row is bound again: its eye shows the layer hidden
        EditorTestHost.waitFor { !eye().isSelected }
        eye().performClick()
        assertEquals(second, centre(activity))
        EditorTestHost.waitFor { eye().isSelected }

        // the layer steps beside undo name the layers, the picture's first
        activity.historyExpandButton.performClick() // it starts unselected: the first tap closes the closed list
        activity.historyExpandButton.performClick()
        EditorTestHost.waitFor { activity.historyList.findViewHolderForAdapterPosition(3) != null }
        assertEquals(listOf(EditorR.string.fenvaro_mime_type_image, EditorR.string.fenvaro_stickers).map { activity.getString(it) },
            (0..1).map { (activity.historyList.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(EditorR.id.editor_layerHistoryItemText)).text.toString() })

        // merge asks, saves the layers as one picture and opens that in a new editor
        popup.mergeButton.performClick()
        (ShadowDialog.getLatestDialog() as LayerMergeDialog).okButton.performClick()
        EditorTestHost.waitFor { activity.isFinishing }
        val merged = shadowOf(activity).nextStartedActivity.getParcelableArrayListExtra<Uri>("extra-image-uris")!![0]
        assertNotEquals(activity.intent.getParcelableArrayListExtra<Uri>("extra-image-uris")!![0], merged)
        val picture = activity.contentResolver.openInputStream(merged)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(400, picture.width)
        // the sticker on top stands in the picture's middle, as it stood in the view's
        val near = { x: Int, y: Int -> picture.getPixel(x, y).let { pixel -> intArrayOf(16, 8, 0).all { Math.abs((second shr it and 255) - (pixel shr it and 255)) < 8 } } }
        val xs = (0 until 400).filter { x -> (0 until 300).any { near(x, it) } }
        val ys = (0 until 300).filter { y -> (0 until 400).any { near(it, y) } }
        assertEquals(200f, (xs.first() + xs.last()) / 2f, 3f)
        assertEquals(150f, (ys.first() + ys.last()) / 2f, 3f)
    }

    private val grey = Color.rgb(120, 120, 120)

    /** A grey photo, brightened in the adjust panel and kept with OK. */
    private fun brightened(): PhotoEditorActivity {
        val activity = openPhoto(grey)
        val tune = openAdjust(activity)
        tune.menuRecycler.scrollToPosition(3)
        shadowOf(Looper.getMainLooper()).idle()
        tune.menuRecycler.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // brightness
        slide(tune.seekBar, tune, 40)
        EditorTestHost.waitFor { Color.red(shown(activity)) > 140 }
        click(tune.okButton)
        return activity
    }

    @Test
    fun undoAndRedoStepTheEditBackAndForth() {
        val activity = brightened()
        val edited = shown(activity)
        // the buttons take one tap in 500 ms, and the next once the picture is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.undoButton.performClick()
        EditorTestHost.waitFor { shown(activity) == grey }
        assertTrue(activity.redoButton.isEnabled)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.redoButton.performClick()
        EditorTestHost.waitFor { shown(activity) == edited }
        assertTrue(activity.undoButton.isEnabled)
    }

    @Test
    fun holdingCompareShowsTheOriginalAndLettingGoTheEdit() {
        val activity = brightened()
        val edited = shown(activity)
        val button = activity.findViewById<View>(EditorR.id.editor_original_comparsion)
        val time = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(grey, shown(activity))
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(edited, shown(activity))
    }
}
