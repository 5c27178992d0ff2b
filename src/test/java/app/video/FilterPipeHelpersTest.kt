/*
 * Fills FilterPipe slots with the camera's filter and sticker helpers, using slot numbers from
 * FaceBeautyDefaults.filterModelDefaults. SetFilterModeCallable creates a filter with its code
 * only when the slot is empty; otherwise it leaves the existing filter in place and passes it to
 * the update callback. getOrCreateFilter with create off leaves an empty slot empty. removeFilter,
 * given a StickerGroupToggle for another group, puts a new filter in the slot and disables the
 * filter it replaced.
 */
package app.video

import com.lorvinia.pulse.filter.Filter
import com.lorvinia.pulse.filter.FilterPipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lasque.tusdkpulse.core.seles.SelesParameters.FilterModel

/** How the camera's filter and sticker switches fill the renderer's slots. */
class FilterPipeHelpersTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own pipe, and create()
     * runs before any slot is filled.
     */
    private val pipe = FilterPipe().apply { create() }

    @Test
    fun aFilterIsCreatedWithItsCodeOnlyInAnEmptySlotAndUpdatedAfter() {
        val slot = FaceBeautyDefaults.filterModelDefaults[FilterModel.Filter]!!
        val updated = mutableListOf<Filter>()

        assertTrue(SetFilterModeCallable("portrait_1", pipe, slot) { updated.add(it) }.invoke())
        val filter = pipe.getFilter(slot)
        assertEquals("LorviniaImage", filter.name)
        assertEquals("portrait_1", filter.config.getString("name"))

        // The slot is taken: the filter stays (with its first code) and only gets the update.
        assertTrue(SetFilterModeCallable("food_1", pipe, slot) { updated.add(it) }.invoke())
        assertSame(filter, pipe.getFilter(slot))
        assertEquals("portrait_1", pipe.getFilter(slot).config.getString("name"))
        // The callback runs on both calls, each time with the same filter instance.
        assertEquals(listOf(filter, filter), updated)

        // Without create, an empty slot stays empty.
        assertFalse(getOrCreateFilter(pipe, 99, "LorviniaImage", null, false))
    }

    @Test
    fun anotherStickerGroupReplacesTheOldFilterWhichIsDisabled() {
        val slot = FaceBeautyDefaults.filterModelDefaults[FilterModel.StickerFace]!!
        // Group 1001 fills the slot first, so the toggle below finds a different group already
        // there.
        StickerGroupToggle(1001L, pipe, slot) {}.invoke()
        val old = pipe.getFilter(slot)

        assertTrue(removeFilter(pipe, slot, StickerGroupToggle(1002L, pipe, slot) {}))
        val current = pipe.getFilter(slot)
        assertNotSame(old, current)
        assertEquals(1002L, current.config.getIntNumber("group"))
        assertFalse(old.isEnable)
        assertTrue(current.isEnable)
    }
}
