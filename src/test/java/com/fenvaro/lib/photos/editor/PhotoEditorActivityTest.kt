/*
 * Robolectric tests drive the photo editor activity, opened through EditorTestHost, and check what
 * the user would see. Most tests wait until the bitmap task holds a decoded source bitmap. They
 * then act through the toolbar, the tool bar, the history or a back press, and check pixels,
 * fragments, the media store row or dialogs. The host is torn down after each test, so an activity
 * or dialog from one test does not reach the next. Native graphics mode makes drawn bitmaps hold
 * real pixels for these checks.
 */
package com.fenvaro.lib.photos.editor

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import app.editor.EditSession
import app.editor.contract.EditorView2
import app.sticker.StickerFragment
import editor.ui.CropFragment
import editor.ui.CurveEditorFragment
import editor.ui.CutoutFragment
import editor.ui.DualExposureFragment
import editor.ui.EditorPanel
import editor.ui.ExitDialog
import editor.ui.FocusEditorFragment
import editor.ui.FxFragment
import editor.ui.MosaicFragment
import editor.ui.RosyWhitenFragment
import editor.ui.SkinSmoothFragment
import editor.ui.TuneFragment
import editor.ui.VignetteFragment
import editor.ui.WhiteBalanceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {
    /**
     * The Robolectric application, used to grant permissions and to query the content resolver for
     * saved pictures.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs after each test, so every test starts with a fresh host.
     */
    @After
    fun tearDown() = EditorTestHost.tearDown()

    private fun open() = EditorTestHost.open()
    private fun waitFor(condition: () -> Boolean) = EditorTestHost.waitFor(condition)

    @Test
    fun oneImageOpensInSingleModeDecodedSizedAndShown() {
        val activity = open()
        // Decoding is asynchronous, so the safe call covers the moment before the bitmap task
        // exists and the wait ends once a source bitmap is set.
        waitFor { activity.bitmapTask?.sourceBitmap != null }

        // The host's default photo should decode to 400 by 300 with rgb(200, 40, 40) at its centre
        // pixel (200, 150).
        assertEquals(EditorView2.EditorMode.Single, activity.editMode)
        val shown = activity.bitmapTask.sourceBitmap
        assertEquals(400, shown.width)
        assertEquals(300, shown.height)
        assertEquals(Color.rgb(200, 40, 40), shown.getPixel(200, 150))
        // the editor view draws the image layer
        val canvas = Bitmap.createBitmap(activity.editorView.width.coerceAtLeast(1), activity.editorView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Each side of the capture bitmap was held to at least 1 because createBitmap rejects a
        // zero size when the view has not been laid out.
        activity.editorView.draw(android.graphics.Canvas(canvas))
        // The capture's centre showing the photo's colour means the image layer covers the middle
        // of the view.
        assertEquals(Color.rgb(200, 40, 40), canvas.getPixel(canvas.width / 2, canvas.height / 2))
    }


    @Test
    fun theSaveLandsInTheMediaStoreAndTheSaveScreenShowsIt() {
        // Granted before open(), so the permission is in place for the whole activity and its
        // save.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        waitFor { activity.bitmapTask?.sourceBitmap != null }

        // Runs the save menu item as a tap on it would.
        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbarMenuSave, 0)
        // Saving is asynchronous; a non-null saved Uri marks the end of it.
        waitFor { activity.saveFragment?.savedUri != null }

        val saved = activity.saveFragment.savedUri
        // Column 0 is the MIME type and column 3 the file path; the !! fails the test if the query
        // returns no cursor.
        context.contentResolver.query(saved, arrayOf("mime_type", "width", "height", "_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("image/png", it.getString(0))
            val picture = BitmapFactory.decodeFile(it.getString(3))
            // Only the ratio is checked, so a picture scaled on save, say to 1920 by 1440 (1.333),
            // still passes against 400 by 300.
            assertEquals(4f / 3f, picture.width.toFloat() / picture.height, 0.02f)
            assertEquals(Color.rgb(200, 40, 40), picture.getPixel(picture.width / 2, picture.height / 2))
        }
    }
    @Test
    fun theToolBarOpensEachToolsPanel() {
        val activity = open()
        waitFor { activity.bitmapTask?.sourceBitmap != null }
        // each tool's panel (the text tool opens the keyboard first)
        val panels = linkedMapOf(
            6 to CropFragment::class.java, 7 to EditorPanel::class.java, 5 to StickerFragment::class.java,
            24 to DualExposureFragment::class.java, 35 to CutoutFragment::class.java, 9 to TuneFragment::class.java,
            16 to CurveEditorFragment::class.java, 17 to FxFragment::class.java, 18 to WhiteBalanceFragment::class.java,
            20 to VignetteFragment::class.java, 21 to FocusEditorFragment::class.java, 22 to SkinSmoothFragment::class.java,
            23 to RosyWhitenFragment::class.java, 36 to MosaicFragment::class.java)
        // Failures are gathered, not asserted one by one, so a single run names every tool whose
        // panel did not show.
        val failed = mutableListOf<String>()
        for ((tool, panel) in panels) {
            EditorTestHost.tapTool(activity, tool)
            // The panel is found by class among the activity's current fragments.
            val shown = activity.supportFragmentManager.fragments.firstOrNull { panel.isInstance(it) }
            if (shown == null) failed.add("$tool ${panel.simpleName}") else {
                // Removing the panel, clearing the current fragment and running pending
                // transactions leaves no panel open, so the next tap starts from the plain editor.
                activity.removeFragment(shown)
                activity.currentFragment = null
                activity.supportFragmentManager.executePendingTransactions()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Comparing with an empty list puts every failing tool and panel name into the assertion
        // message.
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun eachToolsControlsShowTheirWords() {
        // tappable pictures, not controls: the mosaic patterns, the brush previews, the cut-out photo
        val pictures = setOf("editor_adapter_mosaic_main", "LinearLayout", "editor_cutout_bg_view")
        val failed = mutableListOf<String>()
        // each tool with a control of its panel, which shows that the panel is on the screen
        val tools = linkedMapOf(0 to R.id.editor_historyUndoBtn, 9 to R.id.editor_tuneMenuOk, 17 to R.id.editor_fxOk,
            6 to R.id.editor_cropOk, 5 to R.id.sticker_confirm, 7 to R.id.editor_brush_color_row, 36 to R.id.editor_mosaic_ok,
            35 to R.id.editor_cutout_ok)
        for ((tool, control) in tools) {
            // Each tool gets a freshly opened editor, so a panel left open by one tool cannot hide
            // another's controls.
            val activity = EditorTestHost.openPhoto(Color.RED)
            var root = activity.window.decorView
            if (tool != 0) {
                EditorTestHost.tapTool(activity, tool)
                // The main looper is advanced 900 ms in three steps, so posts the panel delays can
                // run before its controls are checked.
                repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)) }
            }
            // The cut-out view loads on its own, and its controls are searched from the panel's
            // own view tree, not from the activity's decor view.
            if (tool == 35) {
                val cutout = EditorTestHost.panel<CutoutFragment>(activity)
                waitFor { cutout.cutoutView.loaded && cutout.cutoutView.width > 0 }
                root = cutout.requireView().rootView
            }
            // The tool number is the message, so a failure names the tool whose control is not
            // shown.
            assertTrue("$tool", root.findViewById<View>(control).isShown)
            // Every name the host reports for this tree, except the listed pictures, is recorded
            // with its tool.
            EditorTestHost.wordless(root).filter { it !in pictures }.forEach { failed += "$tool $it" }
        }
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun backAsksThroughTheExitDialogOnceTheHistoryHoldsAnEditAndDiscardLeaves() {
        val activity = open()
        // the history's first step is the opened image; a tool's step follows it
        activity.addHistory(EditSession())
        // Two sessions make a history of the opened image plus one edit.
        activity.addHistory(EditSession())
        activity.showUndoRedoButtons()
        activity.onBackPressed()
        // Runs the main looper so the exit dialog the back press posts is shown.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if the latest dialog is not an ExitDialog.
        val dialog = ShadowDialog.getLatestDialog() as ExitDialog
        assertFalse(activity.isFinishing)

        dialog.findViewById<View>(R.id.ll_discard).performClick()
        assertTrue(activity.isFinishing)
        // With true as the default, false is read only when the activity set key_go_home to false.
        assertFalse(shadowOf(activity).resultIntent.getBooleanExtra("key_go_home", true))
    }

    @Test
    fun backWithoutEditsLeavesWithoutAsking() {
        val activity = open()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // No dialog at all during this test shows the editor finished without asking.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
