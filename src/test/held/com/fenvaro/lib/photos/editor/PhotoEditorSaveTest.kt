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
import editor.ui.CutoutFragment
import editor.ui.DualExposureFragment
import editor.ui.EditorPanel
import editor.ui.ExitDialog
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

/*
 * Held (src/test/held is not compiled): it passes when it runs alone (`-Dtest=PhotoEditorSaveTest`
 * with this file in src/test/java) but not after the other editor tests in the same run: some
 * state that outlives a Robolectric test (a static of the editor or a library's singleton) stops
 * the save from reaching the save screen. Bring it back once that state is found.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorSaveTest {
    private val context = RuntimeEnvironment.getApplication()

    // Glide keeps its engine in a static, and a save sizes the shared output preset
    @After
    fun tearDown() {
        Glide.tearDown()
        ImageSaver.PhotoSize.P1920.setPhotoSize(1920, 1920)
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
    fun theSaveLandsInTheMediaStoreAndTheSaveScreenShowsIt() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        waitFor { activity.bitmapTask?.sourceBitmap != null }

        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // the save takes one tap in 500 ms (the last tap is static)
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

}
