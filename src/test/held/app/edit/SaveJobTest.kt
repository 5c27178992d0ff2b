package app.edit

import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import app.layer.document.LayerDocumentView
import app.task.Task
import app.task.TaskExecutor
import com.fenvaro.photos.imageprocs.ProcessingService
import mediastore.standin.MediaStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/*
 * Held (src/test/held is not compiled): FinalProcessor2 waits for app.layer.document.LayerDocumentView.
 * It passed once, on the save branch, over a stand-in LayerDocumentView whose parseLayers gave the
 * `group` set here, and with FinalStage standing for the Final stage's executor (now EditController's
 * FinalProcessor, which the service registers: submitting the SaveTask to the service starts its
 * FinalProcessor2). With the real document: build it as the activity does and give it a saved
 * document (Bounds, one SingeImage layer with a preset), then move this to src/test/java.
 */

/**
 * The editor's save as the activity joins it: a SaveTask over the document, its final bitmap
 * provider and the saver, run by FinalProcessor2 on the bound ProcessingService; the layer group
 * the document gives is run on the service and the picture lands in the media store's
 * DCIM/Camera with the source photo's EXIF.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveJobTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The final bitmap provider: the rendered document is a bitmap the test makes. */
    private class Provider(val bitmap: Bitmap) : FinalBitmapCallback<Any> {
        var laidOut = 0
        override fun onEditorInvalid() {}
        override fun applyRect(imageRect: RectF, cropRect: RectF, animated: Boolean) {}
        override fun requestLayout() { laidOut++ }
        override fun getFinalBitmap() = bitmap
        override fun releaseBitmap() {}
    }

    /** The Final stage: completes the layer tasks it is given. */
    private class FinalStage(service: ProcessingService) : TaskExecutor(service.dispatcher) {
        override fun execute(task: Task<*, *, *>): Any { task.complete(); return task }
        override fun onTaskDone(result: Any?) {}
        override fun deliverResult(result: Any?) {}
        override fun getStage(): Stage = DeserializeContext.Final
    }

    private fun sourcePhoto(): Uri {
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put("_display_name", "source.jpg"); put("relative_path", "DCIM/Source") })!!
        val file = java.io.File.createTempFile("src", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.absolutePath).apply {
            setAttribute(ExifInterface.TAG_MAKE, "Fenvaro")
            setAttribute(ExifInterface.TAG_ORIENTATION, "6")
            saveAttributes()
        }
        context.contentResolver.openOutputStream(uri)!!.use { it.write(file.readBytes()) }
        return uri
    }

    @Test
    fun theSavedPictureLandsInTheMediaStoreWithTheSourcesExif() {
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        val controller = Robolectric.buildService(ProcessingService::class.java).create()
        val service = (controller.get().onBind(Intent(context, ProcessingService::class.java)) as ProcessingService.ServiceBinder).service
        service.dispatcher.processors.put(DeserializeContext.Final.value, FinalStage(service))

        val saver = ImageSaver(null)
        saver.outputUri = sourcePhoto()
        saver.showProgress = true
        saver.quality = 90
        // the activity sizes the output to the document; the preset is a shared constant
        saver.setPhotoSize2(64, 48)
        val document = LayerDocumentView(context)
        document.group = MultiTaskGroup<FilterTask>(DeserializeContext.Final).apply { addChild(FilterTask(DeserializeContext.Final, 1)) }
        val rendered = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val provider = Provider(rendered)
        val task = SaveTask("{}", document, provider, saver)
        val results = mutableListOf<Uri>()
        task.callback = object : TaskCallback<Uri> {
            override fun onProgress() {}
            override fun onResult(result: Uri) { results.add(result) }
        }

        val processor = FinalProcessor2(task, service)
        processor.saveHandler.obtainMessage(1).sendToTarget()
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }

        assertEquals(1, results.size)
        assertEquals(2, provider.laidOut)
        context.contentResolver.query(results[0], arrayOf("relative_path", "mime_type", "width", "height", "is_pending", "_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(Environment.DIRECTORY_DCIM + "/Camera", it.getString(0).trimEnd('/'))
            assertEquals("image/jpeg", it.getString(1))
            assertEquals(64, it.getInt(2))
            assertEquals(0, it.getInt(4))
            val exif = ExifInterface(it.getString(5))
            assertEquals("Fenvaro", exif.getAttribute(ExifInterface.TAG_MAKE))
            assertEquals(1, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
            assertEquals(48, exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0))
            assertEquals(64, BitmapFactory.decodeFile(it.getString(5)).width)
        }
        controller.destroy()
        saver.setPhotoSize2(1920, 1920)
    }
}
