package com.fenvaro.lib.photos.editor

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import app.editor.EditSession
import app.editor.contract.EditorView2
import com.fenvaro.photos.imageprocs.ProcessingService
import app.sticker.StickerFragment
import editor.ui.CategoryMainFragment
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
import mediastore.standin.MediaStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import com.bumptech.glide.Glide
import app.edit.ImageSaver
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    // Glide keeps its engine in a static, a save sizes the shared output preset, and the last tap
    // is a static on a fake clock that starts again with each test
    @After
    fun tearDown() {
        Glide.tearDown()
        ImageSaver.PhotoSize.P1920.setPhotoSize(1920, 1920)
        app.shape2.DensityUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
    }

    // a photo as the media picker hands it: a media store entry
    private fun photo(): Uri {
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put("_display_name", "photo.png"); put("relative_path", "DCIM/Source") })!!
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 40, 40))
        context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return uri
    }

    // as the home's editor tile opens it: the launcher's intent, started
    private fun open(): PhotoEditorActivity {
        // Android binds the editor's service; Robolectric hands the binder it is given
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        shadowOf(context).setComponentNameAndServiceForBindService(
            ComponentName(context, ProcessingService::class.java),
            service.onBind(Intent(context, ProcessingService::class.java))
        )
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotoEditorLauncher.open(host, arrayListOf(photo()), "single", 121, true)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    // the service's worker and the editor's loader threads answer on the main looper
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun oneImageOpensInSingleModeDecodedSizedAndShown() {
        val activity = open()
        waitFor { activity.bitmapTask?.sourceBitmap != null }

        assertEquals(EditorView2.EditorMode.Single, activity.editMode)
        val shown = activity.bitmapTask.sourceBitmap
        assertEquals(400, shown.width)
        assertEquals(300, shown.height)
        assertEquals(Color.rgb(200, 40, 40), shown.getPixel(200, 150))
        // the editor view draws the image layer
        val canvas = Bitmap.createBitmap(activity.editorView.width.coerceAtLeast(1), activity.editorView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        activity.editorView.draw(android.graphics.Canvas(canvas))
        assertEquals(Color.rgb(200, 40, 40), canvas.getPixel(canvas.width / 2, canvas.height / 2))
    }


    @Test
    fun theSaveLandsInTheMediaStoreAndTheSaveScreenShowsIt() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        waitFor { activity.bitmapTask?.sourceBitmap != null }

        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbarMenuSave, 0)
        waitFor { activity.saveFragment?.savedUri != null }

        val saved = activity.saveFragment.savedUri
        context.contentResolver.query(saved, arrayOf("mime_type", "width", "height", "_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("image/png", it.getString(0))
            val picture = BitmapFactory.decodeFile(it.getString(3))
            assertEquals(4f / 3f, picture.width.toFloat() / picture.height, 0.02f)
            assertEquals(Color.rgb(200, 40, 40), picture.getPixel(picture.width / 2, picture.height / 2))
        }
    }
    @Test
    fun theToolBarOpensEachToolsPanel() {
        val activity = open()
        waitFor { activity.bitmapTask?.sourceBitmap != null }
        val bar = activity.categoryFragment
        // each tool's panel (the text tool opens the keyboard first)
        val panels = linkedMapOf(
            6 to CropFragment::class.java, 7 to EditorPanel::class.java, 5 to StickerFragment::class.java,
            24 to DualExposureFragment::class.java, 35 to CutoutFragment::class.java, 9 to TuneFragment::class.java,
            16 to CurveEditorFragment::class.java, 17 to FxFragment::class.java, 18 to WhiteBalanceFragment::class.java,
            20 to VignetteFragment::class.java, 21 to FocusEditorFragment::class.java, 22 to SkinSmoothFragment::class.java,
            23 to RosyWhitenFragment::class.java, 36 to MosaicFragment::class.java)
        val failed = mutableListOf<String>()
        for ((tool, panel) in panels) {
            val position = (bar.categoryRecycler.adapter as CategoryMainFragment.CategoryAdapter).items.indexOfFirst { it.id == tool }
            ShadowSystemClock.advanceBy(Duration.ofHours(1)) // the bar takes one tap in 200 ms
            bar.categoryRecycler.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            bar.categoryRecycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val shown = activity.supportFragmentManager.fragments.firstOrNull { panel.isInstance(it) }
            if (shown == null) failed.add("$tool ${panel.simpleName}") else {
                activity.removeFragment(shown)
                activity.currentFragment = null
                activity.supportFragmentManager.executePendingTransactions()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun backAsksThroughTheExitDialogOnceTheHistoryHoldsAnEditAndDiscardLeaves() {
        val activity = open()
        // the history's first step is the opened image; a tool's step follows it
        activity.addHistory(EditSession())
        activity.addHistory(EditSession())
        activity.showUndoRedoButtons()
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as ExitDialog
        assertFalse(activity.isFinishing)

        dialog.findViewById<View>(R.id.ll_discard).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(shadowOf(activity).resultIntent.getBooleanExtra("key_go_home", true))
    }

    @Test
    fun backWithoutEditsLeavesWithoutAsking() {
        val activity = open()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
