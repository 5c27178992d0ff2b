/*
 * Round-trips filter presets through FilterTask's JSON. serialize writes a task through an Android
 * JsonWriter, fastjson parses the text, and applyPresetJson reads the presets back into another
 * task. The second test shows what the reader does with a filter id that no FilterType has, and
 * with a task whose own process type differs from the JSON's "ProcessType".
 */
package app.edit

import android.util.JsonWriter
import app.filter.FilterParameters
import app.filter.base.FilterEffect.FilterType
import com.alibaba.fastjson.JSON
import java.io.StringWriter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterTaskTest {
    private fun written(task: FilterTask): String {
        val out = StringWriter()
        // use closes the writer, so everything written is in the StringWriter before it is read.
        JsonWriter(out).use { task.serialize(it) }
        return out.toString()
    }

    @Test
    fun presetsWrittenByATaskLoadBackIntoAPresetTask() {
        val grain = FilterParameters().apply {
            filterId = FilterType.GRAIN
            intensity = 40f
            grainSize = 12f
            amountSize = 30f
            gradientRadius = 5f
            lut = 7
            // The red curve is reversed and green is left unset, so the round trip shows that a
            // missing curve comes back null.
            curve.redCurve = IntArray(256) { 255 - it }
        }
        val saved = FilterTask(DeserializeContext.Preview, 2).apply { setPresets(listOf(grain)) }

        // Uses the same process type, 2, as the saved task, so its presets are read in.
        val loaded = FilterTask(DeserializeContext.Preview, 2)
            .applyPresetJson(JSON.parseObject(written(saved)))

        val preset = loaded.presets.single()
        assertEquals(FilterType.GRAIN, preset.filterId)
        assertEquals(40f, preset.intensity, 0f)
        assertEquals(12f, preset.grainSize, 0f)
        assertEquals(30f, preset.amountSize, 0f)
        assertEquals(5f, preset.gradientRadius, 0f)
        assertEquals(7, preset.lut)
        assertArrayEquals(IntArray(256) { 255 - it }, preset.curve.redCurve)
        assertNull(preset.curve.greenCurve)
    }

    @Test
    fun anUnknownFilterIdLoadsAsOriginalAndOtherProcessTypesKeepTheirPresets() {
        // ProcessType 2 matches the first reader below, and filterId 999 is not a FilterType.
        val json = """{"ProcessType":2,"PRESET":[{"FILTER":"X","PARAMETER":{"filterId":999,"curve":{}}}]}"""

        val preset = FilterTask(DeserializeContext.Preview, 2).applyPresetJson(JSON.parseObject(json))
        assertEquals(FilterType.ORIGINAL, preset.presets.single().filterId)

        val kept = FilterParameters()
        // This task's process type is 4, not the JSON's 2, so it keeps its own preset list.
        val other = FilterTask(DeserializeContext.Preview, 4).apply { setPresets(listOf(kept)) }
        other.applyPresetJson(JSON.parseObject(json))
        assertEquals(listOf(kept), other.presets)
    }
}
