package editor.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.database.dao.DownloadDbManager
import app.database.dao.MaterialDaoImpl
import app.database.entity.BackgroundLayout
import app.editor.contract.EditorView2
import app.editor.layer.FreeSplicingLayer
import app.editor.layer.StickerLayer
import app.sticker.StickerGroupFragment
import app.sticker.adapter.StickerItemAdapter
import com.fenvaro.lib.photos.download.remote.DownLoadStickerWork
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.stickershop.R
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import testsupport.ShopFixture
import java.time.Duration

/** The multiple mode's tool bar (layout, filters, adjust, stickers) and the mode switch, driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MultipleModeTest {
    @get:Rule
    val shop = ShopFixture()

    @After
    fun tearDown() = EditorTestHost.tearDown()

    private val colours = listOf(Color.rgb(200, 40, 40), Color.rgb(40, 200, 40), Color.rgb(40, 40, 200))

    private fun open(type: String = "collage", multiple: Boolean = true): PhotoEditorActivity {
        val photos = ArrayList(colours.map { EditorTestHost.photo(it) })
        val activity = EditorTestHost.open(photos, type, multiple)
        // each photo is decoded on its own: wait for all three
        EditorTestHost.waitFor { activity.editorView.width > 0 && screen(activity).let { shown -> colours.all { colour -> (0 until shown.width step 2).any { x -> (0 until shown.height step 2).any { shown.getPixel(x, it) == colour } } } } }
        return activity
    }

    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun tapRow(recycler: RecyclerView, position: Int) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 400)
        recycler.scrollToPosition(position)
        idle()
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Does what the user does and waits for the editor view to change. */
    private fun changes(activity: PhotoEditorActivity, action: () -> Unit) {
        val before = screen(activity)
        action()
        EditorTestHost.waitFor { screen(activity).let { it.width == before.width && it.height == before.height && !it.sameAs(before) } }
    }

    /** The middle of each photo as its cell shows it, in the poster mode that the home's collage tile opens. */
    private fun shownPhotos(activity: PhotoEditorActivity) = activity.filterController.cells.map { it.bitmap.getPixel(it.bitmap.width / 2, it.bitmap.height / 2) }

    /** Each photo is changed on screen, and the saved picture shows the changed photos and none as it was (a saved JPEG's within a few steps). */
    private fun assertSavedChanged(activity: PhotoEditorActivity) {
        EditorTestHost.waitFor { shownPhotos(activity).zip(colours).all { (now, photo) -> now != photo } }
        val shown = shownPhotos(activity)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val saved = EditorTestHost.saved(activity)
        val kept = (0 until saved.width step 4).flatMap { x -> (0 until saved.height step 4).map { y -> saved.getPixel(x, y) } }
        for (colour in shown) assertTrue(kept.count { EditorTestHost.near(it, colour, 12) } > 100)
        for (colour in colours) assertTrue(kept.none { EditorTestHost.near(it, colour, 12) })
    }

    /** In the poster editor that the collage tile opens, the layout item lists the posters for the photo count; a tap puts the photos in that poster. */
    @Test
    fun theLayoutItemOfThePosterEditorAppliesAPoster() {
        val dao = DownloadDbManager.getInstance(shop.context).dao as MaterialDaoImpl
        val poster = "file:///android_asset/editor_posters/posterCollage3/highRes/poster_3_1.webp"
        shop.offMain {
            dao.insertPosterSticker(BackgroundLayout(1, "poster_cover", "p1").apply { groupName = "posterCollage3"; posterType = 0; localPath = poster })
            dao.insertPosterSticker(BackgroundLayout(2, "poster_cover", "p2").apply { groupName = "posterCollage3"; posterType = 0; localPath = poster })
        }
        val activity = open("poster")
        assertEquals(1, activity.filterController.layout.id)
        EditorTestHost.tapTool(activity, 37)
        var row: RecyclerView? = null
        EditorTestHost.waitFor {
            row = activity.animatedPanel?.childFragmentManager?.fragments?.filterIsInstance<PosterFragment>()?.firstOrNull()?.posterRecycler
            (row?.adapter?.itemCount ?: 0) == 2
        }
        changes(activity) { tapRow(row!!, 1) }
        assertEquals(2, activity.filterController.layout.id)
    }

    /** The layout item opens the panel of the collage's layouts; another layout re-cuts the cells. */
    @Test
    fun aLayoutChosenInTheMultipleModeReshapesTheCollage() {
        val activity = open()
        EditorTestHost.tapTool(activity, 37)
        val row = activity.animatedPanel!!.layoutRecycler
        EditorTestHost.waitFor { (row.adapter?.itemCount ?: 0) > 1 }
        changes(activity) { tapRow(row, 1) }
    }

    /** The poster mode, its photos filtered from the filters item (tapped first, it opens the filter panel) and OK tapped. */
    private fun filtered(): PhotoEditorActivity {
        val activity = open("poster")
        EditorTestHost.tapTool(activity, 38)
        idle()
        val fx = panel<FxFragment>(activity)
        tapRow(fx.coverRecycler, 1)
        changes(activity) { tapRow(fx.filterRecycler, 2) }
        EditorTestHost.click(fx.okButton)
        return activity
    }

    /** The filters item, tapped first, opens the filter panel; a filter changes the photos, and the save keeps it. */
    @Test
    fun theFiltersItemFiltersThePhotosAndTheSaveKeepsThem() {
        val activity = filtered()
        assertSavedChanged(activity)
    }

    /** The adjust item, tapped first, opens the adjust panel; brightness brightens the photos, and the save keeps it. */
    @Test
    fun theAdjustItemAdjustsThePhotosAndTheSaveKeepsThem() {
        val activity = open("poster")
        EditorTestHost.tapTool(activity, 39)
        idle()
        val tune = panel<TuneFragment>(activity)
        EditorTestHost.waitFor { tune.tuneAdapter.itemCount == 12 && tune.currentItem != null }
        changes(activity) {
            tapRow(tune.menuRecycler, 3)
            tune.seekBar.progress = 35
            tune.onProgressChanged(tune.seekBar, 35, true)
            tune.onStopTrackingTouch(tune.seekBar)
        }
        EditorTestHost.click(tune.okButton)
        assertSavedChanged(activity)
    }

    /** A filter, then brightness and contrast in one adjust panel, each closed with OK: the save keeps all three, as the photos show them. */
    @Test
    fun aFilterThenAnAdjustBothStayInTheSave() {
        val activity = open("poster")
        // waits for every photo to show the step
        fun each(step: () -> Unit) = shownPhotos(activity).let { before -> step(); EditorTestHost.waitFor { shownPhotos(activity).zip(before).all { (now, was) -> now != was } } }
        EditorTestHost.tapTool(activity, 38)
        idle()
        val fx = panel<FxFragment>(activity)
        tapRow(fx.coverRecycler, 1)
        each { tapRow(fx.filterRecycler, 2) }
        EditorTestHost.click(fx.okButton)
        EditorTestHost.tapTool(activity, 39)
        idle()
        val tune = panel<TuneFragment>(activity)
        EditorTestHost.waitFor { tune.tuneAdapter.itemCount == 12 && tune.currentItem != null }
        for ((item, progress) in listOf(3 to 35, 1 to 40)) each {
            tapRow(tune.menuRecycler, item)
            EditorTestHost.slide(tune.seekBar, tune, progress)
        }
        EditorTestHost.click(tune.okButton)
        assertSavedChanged(activity)
    }

    /** Filtered and saved, then back to editing from the save screen: a photo's cell, left and selected again, shows the compare button. */
    @Test
    fun aFilteredPhotosCellSelectedAgainShowsTheCompareButton() {
        val activity = filtered()
        EditorTestHost.waitFor { shownPhotos(activity).zip(colours).all { (now, photo) -> now != photo } }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        EditorTestHost.saved(activity)
        EditorTestHost.click(activity.saveFragment.requireView().findViewById(com.fenvaro.lib.photos.editor.R.id.editor_save_edit))
        assertEquals(null, activity.saveFragment)
        // the middle of where each filtered photo shows
        val shown = screen(activity)
        val spots = shownPhotos(activity).map { colour ->
            val at = (0 until shown.width step 2).flatMap { x -> (0 until shown.height step 2).filter { shown.getPixel(x, it) == colour }.map { x to it } }
            at.map { it.first }.average().toFloat() to at.map { it.second }.average().toFloat()
        }
        fun tap(spot: Pair<Float, Float>) = EditorTestHost.touch(activity.editorView, spot, spot).also { idle() }
        tap(spots[0])
        tap(spots[1])
        tap(spots[0])
        assertEquals(View.VISIBLE, activity.contrastButton.visibility)
    }

    /** The stickers item opens the sticker panel; a downloaded sticker lands on the collage as a sticker layer. */
    @Test
    fun theStickersItemAddsASticker() {
        shop.sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
        val request = OneTimeWorkRequest.Builder(DownLoadStickerWork::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(Data.Builder().putString("groupName", "party").build()).build()
        WorkManager.getInstance(shop.context).enqueue(request).result.get()
        shop.run(request.id)
        val activity = open()
        EditorTestHost.tapTool(activity, 40)
        var list: RecyclerView? = null
        EditorTestHost.waitFor {
            list = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<StickerGroupFragment>().filter { it.groupName == "party" }
                .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.sticker_show_list) }.firstOrNull { (it.adapter as StickerItemAdapter).items?.size == 2 }
            list != null
        }
        changes(activity) { tapRow(list!!, 0) }
        assertEquals(1, activity.currentItem.count { it is StickerLayer })
    }

    /** The title opens the mode switch; "free" starts the editor again in the free mode, with its layers. */
    @Test
    fun theTypeSwitchOpensTheFreeMode() {
        val activity = open(multiple = false)
        activity.backIcon.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as TypeSwitchDialog
        dialog.freeLayout.performClick()
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        val free = EditorTestHost.start(PhotoEditorActivity::class.java, intent)
        EditorTestHost.waitFor { free.currentItem.any { it is FreeSplicingLayer } }
        assertEquals(EditorView2.EditorMode.Free, free.editMode)
        assertTrue(activity.isFinishing)
    }

}
