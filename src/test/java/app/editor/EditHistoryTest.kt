package app.editor

import app.editor.EditHistory.EditType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the undo button does: one step back, floored at 0, the first currentPosition sessions applied. */
private fun EditHistory.undo() {
    currentPosition--
    if (currentPosition < 0) currentPosition = 0
    snapshotList.clear()
    for (i in 0 until currentPosition) snapshotList.add(historyList[i])
}

/** What the redo button does: one step on, capped at the last session, the first currentPosition applied. */
private fun EditHistory.redo() {
    if (++currentPosition >= historyList.size) currentPosition = historyList.size
    snapshotList.clear()
    for (i in 0 until currentPosition) snapshotList.add(historyList[i])
}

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
