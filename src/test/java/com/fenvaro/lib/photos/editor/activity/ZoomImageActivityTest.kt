/*
 * Writes a 40 by 30 solid red PNG to the cache directory, opens ZoomImageActivity on its file URI
 * and waits for the image to reach the zoom view. It then checks the shown bitmap's size and
 * centre colour, and that the loading view is hidden.
 */
package com.fenvaro.lib.photos.editor.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZoomImageActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theSavedImageIsShownInTheZoomView() {
        val saved = File(context.cacheDir, "COLLAGE_20240101_120000.png")
        saved.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // as the save screen's preview opens it
        val intent = Intent(context, ZoomImageActivity::class.java)
            .putExtra("savePath", Uri.fromFile(saved).toString())
            .putExtra("key_style_type", "DEFAULT")
        val activity = Robolectric.buildActivity(ZoomImageActivity::class.java, intent).setup().get()

        // Glide decodes on its own threads and answers on the main one
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass idles the main looper so posted results are delivered, then sleeps 10 ms to
        // give the loading threads time. The loop ends once source is set or 10 s have passed.
        while (activity.imageView.source == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val source = activity.imageView.source
        assertNotNull("nothing shown after 10 s", source)
        val shown = source.bitmap
        assertEquals(40, shown.width)
        assertEquals(30, shown.height)
        // (20, 15) is the centre of the 40 by 30 image.
        assertEquals(Color.RED, shown.getPixel(20, 15))
        assertEquals(View.GONE, activity.loadingView.visibility)
    }
}
