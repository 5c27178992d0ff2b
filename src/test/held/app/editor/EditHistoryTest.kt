// Held out of src/test/java until app/editor/EditHistory.kt builds: it waits for app.filter.FilterParameters
// (the filter engine), crop.DrawStroke and app.curve.CurveController. It ran green against stand-ins of
// those three; move it to src/test/java/app/editor when they are in the build.
package app.editor

import app.editor.EditHistory.EditType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditHistoryTest {
    private fun session(type: EditType) = EditSession().apply { editType = type }

    @Test
    fun recordsUndoesAndRedoesWithinItsEnds() {
        val history = EditHistory()
        val origin = session(EditType.ORIGIN)
        val tune = session(EditType.TUNE)
        val crop = session(EditType.CROP)
        listOf(origin, tune, crop).forEach { history.push(it) }
        assertSame(crop, history.current)
        assertEquals(listOf(origin, tune, crop), history.snapshotList)
        assertEquals(listOf(tune, crop), history.trailingItems)

        history.undo()
        assertSame(tune, history.current)
        assertEquals(listOf(origin, tune), history.snapshotList)
        // an undone session is no longer the latest of its type
        assertNull(history.findLatestOf(EditType.CROP).editType)

        // undo stops at the start: nothing applied, an empty current session
        repeat(3) { history.undo() }
        assertEquals(0, history.currentPosition)
        assertEquals(emptyList<EditSession>(), history.snapshotList)
        assertNull(history.current.editType)

        history.redo()
        history.redo()
        assertSame(tune, history.current)
        // redo stops at the last session
        repeat(3) { history.redo() }
        assertSame(crop, history.current)
        assertEquals(listOf(origin, tune, crop), history.snapshotList)
    }

    @Test
    fun aNewRecordAfterUndoDropsTheUndoneSessions() {
        val history = EditHistory()
        val origin = session(EditType.ORIGIN)
        val tune = session(EditType.TUNE)
        val crop = session(EditType.CROP)
        listOf(origin, tune, crop).forEach { history.push(it) }
        history.undo()
        history.undo()

        val filters = session(EditType.FILTERS)
        history.push(filters)
        assertEquals(listOf(origin, filters), history.historyList)
        assertEquals(listOf(origin, filters), history.snapshotList)
        history.redo()
        assertSame(filters, history.current)
        history.undo()
        assertSame(origin, history.current)
        assertEquals(EditType.ORIGIN, history.findLatestOf(EditType.ORIGIN).editType)
        assertNull(history.findLatestOf(EditType.TUNE).editType)
    }
}
