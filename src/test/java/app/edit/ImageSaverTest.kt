package app.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The save's format and size as the editor chooses them, and the save without auto-save that
 * FinalProcessor2 hands to the saver: the picture in the app's Pictures folder, its file back to the
 * task's callback.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSaverTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aSaveWithoutAutoSaveWritesTheChosenFormatToThePicturesFolderAndHandsTheFileBack() {
        val saver = ImageSaver(null)
        val task = SaveTask("{}", null, null, saver)
        val results = mutableListOf<Uri>()
        task.callback = object : TaskCallback<Uri> {
            override fun onProgress() {}
            override fun onResult(result: Uri) {
                results.add(result)
            }
        }
        // a transparent picture is saved as PNG, so its alpha stays
        val bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.TRANSPARENT) }
        saver.setFormat("PNG")
        assertEquals("image/png", saver.getMimeType())

        val path = saver.saveBitmap(context, 0L, bitmap, null, Handler(Looper.getMainLooper()), task, saver.compressFormat)
        shadowOf(Looper.getMainLooper()).idle()

        val file = File(path)
        assertEquals(File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "editorCutout"), file.parentFile)
        assertTrue(file.name.startsWith("cutout_") && file.name.endsWith(".png"))
        assertEquals(listOf(Uri.fromFile(file)), results)
        val saved = BitmapFactory.decodeFile(path)
        assertEquals(20, saved.width)
        assertEquals(0, Color.alpha(saved.getPixel(3, 3)))

        // a name the saver doesn't know keeps the format; WEBP gives its own name and type
        saver.setFormat("GIF")
        assertEquals(Bitmap.CompressFormat.PNG, saver.compressFormat)
        saver.setFormat("WEBP")
        assertTrue(saver.buildAlbumPath(0L).endsWith(".webp"))
        assertEquals("image/webp", saver.getMimeType())
        saver.setFormat("JPEG")
        assertTrue(saver.buildAlbumPath(0L).endsWith(".jpg"))
    }

    @Test
    fun theOutputBoxKeepsThePresetOnItsShortSideAtTheChosenRatio() {
        val preset = ImageSaver.PhotoSize.P1920
        val landscape = preset.convert(AspectRatio.ThreeToTwo)
        assertEquals(2880 to 1920, landscape.first to landscape.second)
        val portrait = preset.convert(AspectRatio.TwoToThree)
        assertEquals(1920 to 2880, portrait.first to portrait.second)
        val square = preset.convert(AspectRatio.OneToOne)
        assertEquals(1920 to 1920, square.first to square.second)
    }
}
