package app.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import app.editor.EditItem
import app.task.ChildProgressListener
import app.task.Task
import com.fenvaro.photos.imageprocs.ProcessingService
import model.ImageLoadTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Collections

/**
 * The editor's executors as the bound ProcessingService registers them (EditController's preview,
 * final and extend processors): the image open, the save's render of a photo and the loads that
 * follow the layers, each run on the worker and handed to its callback on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<ProcessingService>
    private lateinit var service: ProcessingService

    /** Records what a layer is handed, and on which thread. */
    private class Receiver<T> : TaskCallback<T> {
        val results: MutableList<Pair<T, Thread>> = Collections.synchronizedList(mutableListOf())
        override fun onProgress() {}
        override fun onResult(result: T) {
            results.add(result to Thread.currentThread())
        }
    }

    @Before
    fun bind() {
        controller = Robolectric.buildService(ProcessingService::class.java).create()
        service = (controller.get().onBind(Intent(context, ProcessingService::class.java)) as ProcessingService.ServiceBinder).service
    }

    @After
    fun unbind() {
        controller.destroy()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A 200 x 100 PNG in the cache dir: its left half red, its right half blue. */
    private fun photo(): Uri {
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 100) bitmap.setPixel(x, y, if (x < 100) Color.RED else Color.BLUE)
        val file = File(context.cacheDir, "photo.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun theOpenedImageReachesItsLayerDecodedToTheEditorsBound() {
        // SingleImageLayer.getFirstRequest: a plain load of the image, with the history's inputs
        val task = FilterTask(DeserializeContext.Preview, 1)
        task.imageUri = photo()
        task.setInputs(ArrayList())
        val layer = Receiver<EditItem>()
        task.callback = layer
        // the editor sets its bound before each submit
        service.maxImageSize = 64

        assertTrue(service.submit(task))
        waitFor { layer.results.any { it.second == Looper.getMainLooper().thread } }

        val item = layer.results.last().first
        assertSame(task, item.task)
        // the longest side is the bound, the shape kept
        assertEquals(64, item.bitmap.width)
        assertEquals(32, item.bitmap.height)
        assertEquals(Color.RED, item.bitmap.getPixel(10, 16))
        assertEquals(Color.BLUE, item.bitmap.getPixel(54, 16))
    }

    @Test
    fun aSavedPhotosBatchIsRenderedAtItsTasksSizeBeforeItCompletes() {
        // the batch LayerDocumentView.parseLayers gives for a single image, in a save's group
        val uri = photo()
        val batch = BatchTask<FilterTask>(DeserializeContext.Final, uri)
        val load = FilterTask(DeserializeContext.Final, 1)
        load.imageUri = uri
        load.maxWidth = 100
        load.maxHeight = 100
        batch.addChild(load)
        val layer = Receiver<EditItem>()
        batch.callback = layer
        val group = MultiTaskGroup<Task<*, *, *>>(DeserializeContext.Final)
        group.addChild(batch)
        val heardAt100 = mutableListOf<Int>()
        group.setProgressListener(ChildProgressListener { _, value -> if (value == 100) heardAt100.add(layer.results.size) })

        assertTrue(service.submit(group))
        waitFor { heardAt100.isNotEmpty() }

        assertEquals(listOf(1), heardAt100)
        val (item, thread) = layer.results[0]
        assertEquals(Looper.getMainLooper().thread, thread)
        assertSame(batch, item.task)
        assertEquals(100, item.bitmap.width)
        assertEquals(50, item.bitmap.height)
    }

    @Test
    fun theLoadsAfterTheLayersReachTheirCallbacksAndABatchCompletesAfterThem() {
        val path = File(photo().path!!).absolutePath
        val sharp = ImageLoadTask(context, path, 0, false)
        val blurred = ImageLoadTask(context, path, 20, true)
        val missing = ImageLoadTask(context, File(context.cacheDir, "none.png").absolutePath, 0, false)
        val callbacks = listOf(sharp, blurred, missing).map { task -> Receiver<Drawable>().also { task.callback = it } }
        val loads = BatchTask<ImageLoadTask>(DeserializeContext.Extend, null)
        listOf(sharp, blurred, missing).forEach { loads.addChild(it) }
        val group = MultiTaskGroup<Task<*, *, *>>(DeserializeContext.Final)
        group.addChild(loads)
        val heardAt100 = mutableListOf<Int>()
        group.setProgressListener(ChildProgressListener { _, value -> if (value == 100) heardAt100.add(callbacks.sumOf { it.results.size }) })

        assertTrue(service.submit(group))
        waitFor { heardAt100.isNotEmpty() }

        assertEquals(listOf(3), heardAt100)
        val sharpBitmap = (callbacks[0].results[0].first as BitmapDrawable).bitmap
        val blurredBitmap = (callbacks[1].results[0].first as BitmapDrawable).bitmap
        assertEquals(200, sharpBitmap.width)
        assertEquals(Color.RED, sharpBitmap.getPixel(99, 50))
        // the blur keeps the size and mixes the two halves at their edge
        assertEquals(200, blurredBitmap.width)
        assertNotEquals(Color.RED, blurredBitmap.getPixel(99, 50))
        // a load that fails still answers, with nothing
        assertNull(callbacks[2].results[0].first)
    }
}
