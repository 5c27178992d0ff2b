package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import android.graphics.Color
import app.filter.CurveSettings
import app.filter.FilterParameters
import app.filter.base.EditorFilterManager
import app.filter.base.FilterEffect.FilterType
import app.filter.base.FilterResultListener
import com.fenvaro.filterresource.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The filter engine as the editor drives it: EditorFilterManager's effects on the CPU processor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageProcEngineTest {
    private val context = RuntimeEnvironment.getApplication()

    // left half red, right half blue
    private fun picture(): Bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until 40) for (y in 0 until 30) setPixel(x, y, if (x < 20) Color.rgb(200, 40, 40) else Color.rgb(40, 40, 200))
    }

    private fun parameters(type: FilterType, intensity: Float, set: FilterParameters.() -> Unit = {}) =
        FilterParameters().apply { filterId = type; this.intensity = intensity; set() }

    // as an image layer previews a tool: a fresh manager renders a copy in place
    private fun preview(parameters: FilterParameters): Bitmap =
        picture().also { EditorFilterManager(context, false).processWithParameter(parameters, it) }

    private fun Int.sum() = Color.red(this) + Color.green(this) + Color.blue(this)

    @Test
    fun eachColourToolMovesThePixelsItsWay() {
        assertTrue(preview(parameters(FilterType.BRIGHTNESS, 1f)).getPixel(5, 5).sum() > Color.rgb(200, 40, 40).sum() + 100)
        assertTrue(preview(parameters(FilterType.EXPOSURE, -1f)).getPixel(5, 5).sum() < Color.rgb(200, 40, 40).sum() - 50)
        val warm = preview(parameters(FilterType.TEMPERATURE, 1f)).getPixel(30, 5)
        assertTrue(Color.red(warm) > 40 && Color.blue(warm) < 200)
        val grey = preview(parameters(FilterType.SATURATION, -1f)).getPixel(5, 5)
        assertEquals(Color.red(grey).toFloat(), Color.blue(grey).toFloat(), 2f)
        val contrast = preview(parameters(FilterType.CONTRAST, 3f)).getPixel(5, 5)
        assertTrue(Color.red(contrast) > 200 && Color.green(contrast) < 40)
        assertNotEquals(Color.rgb(200, 40, 40), preview(parameters(FilterType.HUE, 7f)).getPixel(5, 5))
        // a curve that lifts every red level
        val curve = preview(parameters(FilterType.CURVES, 0f) {
            this.curve = CurveSettings(redCurve = IntArray(256) { minOf(255, it + 50) })
        }).getPixel(30, 5)
        assertEquals(Color.rgb(90, 40, 200), curve)
        // a preset's look-up table
        assertNotEquals(Color.rgb(200, 40, 40), preview(parameters(FilterType.LUT, 1f) { lut = R.drawable.vintage_1_1 }).getPixel(5, 5))
    }

    @Test
    fun theToolsThatReadNeighboursBlurDarkenAndBlock() {
        // blur mixes the two halves at their edge and leaves the far side
        val blur = preview(parameters(FilterType.BLUR, 1f))
        assertTrue(Color.blue(blur.getPixel(19, 15)) > 60)
        assertEquals(Color.rgb(200, 40, 40), blur.getPixel(0, 15))
        // round focus keeps the touch point sharp
        val focus = preview(parameters(FilterType.LEN_BLUR, 1f) { radius = 0.2f; gradientRadius = 0.5f; touchX = 19f; touchY = 15f })
        assertEquals(Color.rgb(200, 40, 40), focus.getPixel(19, 15))
        // the vignette darkens the corners, not the centre
        val vignette = preview(parameters(FilterType.VIGNETTE, 0.5f) { radius = 2f })
        assertTrue(vignette.getPixel(0, 0).sum() < Color.rgb(200, 40, 40).sum() - 60)
        assertEquals(Color.rgb(200, 40, 40), vignette.getPixel(19, 14))
        // white balance on a red point makes it grey
        val balanced = preview(parameters(FilterType.W_BALANCE, 0f) { touchX = 5f; touchY = 5f }).getPixel(5, 5)
        assertEquals(Color.red(balanced).toFloat(), Color.blue(balanced).toFloat(), 3f)
        // a square mosaic gives one colour to each cell across the edge
        val mosaic = preview(parameters(FilterType.MOSAIC, 0f) { curveStrength = 360f })
        assertEquals(mosaic.getPixel(18, 0), mosaic.getPixel(20, 0))
        assertNotEquals(Color.rgb(200, 40, 40), mosaic.getPixel(19, 0))
    }

    @Test
    fun aSentPictureIsRenderedAgainOnEachChangeWhileOutputIsOn() {
        val manager = EditorFilterManager(context, true)
        val results = mutableListOf<Int>()
        manager.iFilterManager = object : FilterResultListener {
            override fun onResult(bitmap: Bitmap) { results.add(bitmap.getPixel(5, 5)) }
        }
        manager.submitBitmap(picture())
        assertEquals(listOf(Color.rgb(200, 40, 40)), results)

        manager.applyParameter(parameters(FilterType.BRIGHTNESS, 1f), false)
        assertTrue(results.last().sum() > Color.rgb(200, 40, 40).sum() + 100)
        // the kept picture is rendered, not the last result: the same setting gives the same pixels
        manager.applyParameter(parameters(FilterType.BRIGHTNESS, 0.5f), false)
        manager.applyParameter(parameters(FilterType.BRIGHTNESS, 1f), false)
        assertEquals(results[1], results.last())

        val count = results.size
        manager.setProcessing(false)
        manager.applyParameter(parameters(FilterType.BRIGHTNESS, 0f), false)
        assertEquals(count, results.size)
        // the next change with output on renders every setting made meanwhile
        manager.setProcessing(true)
        manager.applyParameter(parameters(FilterType.SATURATION, 0f), true)
        assertEquals(Color.rgb(200, 40, 40), results.last())
    }
}
