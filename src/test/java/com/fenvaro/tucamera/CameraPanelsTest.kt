package com.fenvaro.tucamera

import android.os.Looper
import android.view.View
import app.ui.beauty.BeautyController
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.tucamera.views.BeautyConfigSeekbar
import com.lorvinia.pulse.filter.Filter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerLocalPackage
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import sticker.StickerSources
import sticker.props.StickerPropsFragment
import testsupport.SdkApplication
import java.time.Duration

/** The camera's filter, beauty and sticker panels as the home's tiles open them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class CameraPanelsTest {
    private lateinit var activity: CameraActivity

    @Before
    fun start() {
        CameraTestHost.setUp()
    }

    @After
    fun tearDown() = EditorTestHost.tearDown()

    /** The camera as the home's filter (1), sticker (2) or beauty (3) tile starts it, its panel open. */
    private fun open(featureMode: Int, panel: (CameraActivity) -> View) {
        activity = CameraTestHost.open(0, featureMode) { panel(it).visibility == View.VISIBLE }
    }

    /** The renderer's filter in the slot (SkinFace 12, Reshape 13, PlasticFace 16, StickerFace 17, Filter 18). */
    private fun filter(slot: Int): Filter? = activity.cameraBridge.renderer.filterPipe?.getFilter(slot)

    /** Whether the filter in the slot has the value under key in its "parameters" property. */
    private fun hasParameter(slot: Int, key: String, value: Double) =
        ((filter(slot)?.getProperty("parameters") as Map<*, *>?)?.get(key) as Double?)?.let { Math.abs(it - value) < 1e-6 } == true

    @Test
    fun eachControlShowsItsWordAndNoPanelLiesUnderTheShutter() {
        // tappable, not named here: the date stamp's remove dot, the beauty items' icons (each
        // item's name stands under it) and the sticker panel's remove cell
        val others = setOf("watermark_btn_remove", "lsq_skin_type_icon", "lsq_smoothing_icon", "lsq_whitening_icon",
            "lsq_ruddy_sharpen_icon", "co_sticker_none")
        val rows = listOf(R.id.co_beauty_selected_tab, R.id.group_page, R.id.group_title_tab_indicate, R.id.co_sticker_indicator_container)
        fun rect(view: View) = android.graphics.Rect().also { view.getGlobalVisibleRect(it) }
        for (button in listOf(0, R.id.coo_beauty_btn, R.id.lsq_tab_filter_btn, R.id.lsq_stickerWrap)) {
            activity = CameraTestHost.open(0)
            val settle = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
            settle()
            if (button != 0) { activity.recordView.findViewById<View>(button).performClick(); settle() }
            // the sticker pages' list (a process-wide LiveData) is given before the screen closes, so
            // that a later screen's panel gets it too
            if (button == R.id.lsq_stickerWrap) EditorTestHost.waitFor { settle(); StickerSources.stickers.value != null }
            val root = activity.window.decorView
            assertEquals("$button", emptyList<String>(), EditorTestHost.wordless(root).filter { it !in others })
            val shutter = rect(activity.recordView.shutterButton)
            val shown = rows.map { root.findViewById<View>(it) }.filter { it.isShown }
            assertEquals(if (button == 0) 0 else if (button == R.id.lsq_tab_filter_btn) 2 else 1, shown.size)
            shown.forEach { assertFalse("$button", android.graphics.Rect.intersects(rect(it), shutter)) }
        }
    }

    @Test
    fun aChosenFilterAndItsStrengthReachTheRenderer() {
        open(1) { it.recordView.stickerRecycleView }
        val page = activity.recordView.stickerRecycleView.groupPageRecyclerView
        page.scrollToPosition(0)
        EditorTestHost.waitFor { page.findViewHolderForAdapterPosition(0) != null }
        page.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        EditorTestHost.waitFor { filter(18)?.config?.getString("name") == "portrait_1" }
        assertEquals("LorviniaImage", filter(18)!!.name)
        // the filter's strength bar
        (activity.recordView.paramsConfigView.getChildAt(0) as BeautyConfigSeekbar).seekbar.progress = 30
        EditorTestHost.waitFor { hasParameter(18, "mixed", 0.3) }
    }

    @Test
    fun theRecentFiltersComeBackInTheOrderTheyWereShotWith() {
        open(1) { it.recordView.stickerRecycleView }
        val used = ArrayList<String>()
        // the first group's first filter, then (the recent one now leading the page) its third
        for (position in listOf(0, 3)) {
            val page = activity.recordView.stickerRecycleView.groupPageRecyclerView
            page.scrollToPosition(position)
            EditorTestHost.waitFor { page.findViewHolderForAdapterPosition(position) != null }
            // the panel drops a tap that comes within half a second of its last one; a user taps again
            val adapter = activity.recordView.stickerRecycleView.groupPageAdapter
            EditorTestHost.waitFor { page.findViewHolderForAdapterPosition(position)!!.itemView.performClick(); adapter.selectedPosition == position }
            val code = adapter.getSelectedOption().code
            EditorTestHost.waitFor { filter(18)?.config?.getString("name") == code }
            used += code
            // a photo with it, then back to the camera
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            EditorTestHost.click(activity.recordView.shutterButton)
            EditorTestHost.waitFor { activity.recordView.previewBitmap != null }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            EditorTestHost.click(activity.recordView.findViewById(R.id.lsq_backButton))
            EditorTestHost.waitFor { activity.recordView.previewBitmap == null }
        }
        activity.finish()
        open(1) { it.recordView.stickerRecycleView }
        assertEquals(used, activity.recordView.stickerRecycleView.groupPageAdapter.groups[0].map { it.code })
    }

    @Test
    fun theBeautyPanelsSkinFaceAndOffReachTheRenderer() {
        open(3) { it.recordView.beautyPanel }
        val rv = activity.recordView
        EditorTestHost.waitFor { rv.beautyRecycleView.findViewHolderForAdapterPosition(0) != null }
        val skin = rv.beautyRecycleView.findViewHolderForAdapterPosition(0) as BeautyController.BeautyViewHolder
        // skin type: Beauty -> moist skin, then its smoothing bar
        skin.skinTypeIcon.performClick()
        EditorTestHost.waitFor { filter(12)?.config?.getString("name") == "_ICSSkinSleek" }
        rv.filterSeekbar.seekbar.progress = 20
        EditorTestHost.waitFor { hasParameter(12, "smoothing", 0.2) }
        // face tab: eye size (plastic) and eyelid (reshape)
        rv.tabLayout.getTabAt(1)!!.select()
        for ((key, slot, field) in listOf(Triple("eyeSize", 16, "eyeEnlarge"), Triple("eyelidAlpha", 13, "eyelidOpacity"))) {
            val position = app.video.FaceBeautyDefaults.faceParamNames.indexOf(key)
            rv.beautyRecycleView.scrollToPosition(position)
            EditorTestHost.waitFor { rv.beautyRecycleView.findViewHolderForAdapterPosition(position) != null }
            rv.beautyRecycleView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            rv.filterSeekbar.seekbar.progress = 60
            EditorTestHost.waitFor { hasParameter(slot, field, 0.6) }
        }
        // beauty off empties the skin slot
        rv.tabLayout.getTabAt(0)!!.select()
        EditorTestHost.waitFor { rv.beautyRecycleView.findViewHolderForAdapterPosition(0) != null }
        (rv.beautyRecycleView.findViewHolderForAdapterPosition(0) as BeautyController.BeautyViewHolder).onOffView.performClick()
        EditorTestHost.waitFor { filter(12) == null }
    }

    @Test
    fun aLocalStickerGroupReachesTheRenderer() {
        // the SDK's first sticker group is on the device
        StickerLocalPackage.shared().groupFile(1001)!!.apply { parentFile!!.mkdirs() }.writeText("group")
        open(2) { it.recordView.stickerPanel }
        val fm = activity.supportFragmentManager
        EditorTestHost.waitFor { (fm.findFragmentByTag("f0") as StickerPropsFragment?)?.recyclerView?.findViewHolderForAdapterPosition(1) != null }
        // cell 0 is the delete cell, cell 1 the first group
        (fm.findFragmentByTag("f0") as StickerPropsFragment).recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EditorTestHost.waitFor { filter(17)?.config?.getIntNumber("group") == 1001L }
        assertEquals("LorviniaLiveSticker", filter(17)!!.name)
    }
}
