/*
 * Follows a sticker group's deletion from the camera to the effect-delete screen and back. Three
 * groups are written as files into the local sticker package. The camera opens in camera mode 0
 * and feature mode 2 until page f0 binds its first cell, and a long press on that cell must start
 * EffectDeleteActivity. The test launches that intent, picks the second group and confirms the
 * dialog. The screen's list, the local package and the camera's stickerList must then keep 1001
 * and 1003 without 1002.
 */
package com.fenvaro.tucamera

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.lib.photos.editor.EditorTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerLocalPackage
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import sticker.StickerItem
import sticker.props.StickerPropsFragment
import testsupport.SdkApplication

/** The effect-delete screen as the camera's sticker panel opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class EffectDeleteTest {

    @Before
    fun start() {
        CameraTestHost.setUp()
    }

    @After
    fun tearDown() = EditorTestHost.tearDown()

    /**
     * Casts each item to StickerItem and keeps its group id, so lists can be compared with plain
     * id lists.
     */
    private fun ids(items: List<*>) = items.map { (it as StickerItem).stickerGroup.groupId }

    @Test
    fun aLongPressOpensTheDeleteScreenWhichDeletesTheChosenGroups() {
        // three sticker groups are on the device
        for (id in listOf(1001L, 1002L, 1003L)) StickerLocalPackage.shared().groupFile(id)!!.apply { parentFile!!.mkdirs() }.writeText("group")
        // A lambda, since page f0 and its recycler may not exist yet; it yields null until the
        // page is created.
        val panel = { camera: CameraActivity -> (camera.supportFragmentManager.findFragmentByTag("f0") as StickerPropsFragment?)?.recyclerView }
        val camera = CameraTestHost.open(0, 2) { panel(it)?.findViewHolderForAdapterPosition(0) != null }
        // a long press on the first cell (the delete cell) starts the delete screen
        panel(camera)!!.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val started = shadowOf(camera).nextStartedActivity
        assertEquals(EffectDeleteActivity::class.java.name, started.component!!.className)
        // Robolectric only records the start, so the test launches the delete screen with the very
        // intent the camera sent.
        val screen = EditorTestHost.start(EffectDeleteActivity::class.java, started)
        val list = screen.findViewById<RecyclerView>(R.id.effectDeleteRecycler)
        // Waits for the three groups in the adapter and a bound first row, so the row at position
        // 1 can be clicked.
        EditorTestHost.waitFor { ids(screen.adapter.effects) == listOf(1001L, 1002L, 1003L) && list.findViewHolderForAdapterPosition(0) != null }
        // choose the second group, delete, confirm
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The delete button opens a confirm dialog; its positive button carries out the deletion.
        screen.deleteButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        EditorTestHost.waitFor { ids(screen.adapter.effects) == listOf(1001L, 1003L) }
        // The package itself is checked as well as the list, so the group must be gone from the
        // device, not only hidden.
        assertFalse(StickerLocalPackage.shared().containsGroupId(1002L))
        assertTrue(StickerLocalPackage.shared().containsGroupId(1001L) && StickerLocalPackage.shared().containsGroupId(1003L))
        // back in the camera, the panel's downloaded groups lose it too
        EditorTestHost.waitFor { ids(camera.recordView.stickerList) == listOf(1001L, 1003L) }
    }
}
