/*
 * Checks the editor's Room database end to end. Background groups and backgrounds are written on a
 * worker thread and read back through LiveData queries. The observed group list is then checked to
 * pick up a later insert that adds one group and replaces another. The database is file-backed,
 * and it is closed after each test together with the worker.
 */
package app.cache

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import background.CollageBackground
import background.CollageBackgroundHead
import com.fenvaro.lib.photos.editor.data.EditorDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class EditorDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    // built as EditorDatabaseProvider builds it (the provider itself waits for PhotoEditorLauncher's area)
    private val database = Room.databaseBuilder(context, EditorDatabase::class.java, "photo-editor-db").build()
    private val worker = Executors.newSingleThreadExecutor()

    @After
    fun close() {
        database.close()
        worker.shutdown()
    }

    // Room refuses writes on the main thread, as in the app
    private fun offMain(block: () -> Unit) = worker.submit(block).get()

    /**
     * observeForever attaches without a lifecycle. LiveData delivers on the main looper, so idling
     * that looper is what lets values arrive. Returns the first value the predicate accepts, or
     * throws after 5 s with the last value seen.
     */
    private fun <T> LiveData<T>.awaitValue(accept: (T) -> Boolean): T {
        var last: T? = null
        observeForever { last = it }
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            last?.let { if (accept(it)) return it }
            Thread.sleep(10)
        }
        throw AssertionError("no matching value, last was $last")
    }

    @Test
    fun groupsAndBackgroundsStoreReadBackAndTheGroupListFollowsChanges() {
        val dao = database.editorDao()
        offMain {
            dao.insertBackgroundGroups(listOf(CollageBackgroundHead(1, "nature", "n.png"), CollageBackgroundHead(2, "city", null)))
            dao.insertBackgrounds(listOf(
                CollageBackground(10, "leaf", "l.png", "l_hd.png", "nature", "image", "/bg/leaf.png"),
                CollageBackground(11, "tower", "t.png", null, "city", "image", null)))
        }

        val groups = dao.allBackgroundGroups
        // The first emission may come before both rows are visible, so the wait is for two groups.
        val first = groups.awaitValue { it.size == 2 }
        assertEquals(listOf("nature", "city"), first.map { it.name })
        // The city group was stored with a null icon, and it reads back as null.
        assertEquals(null, first[1].icon)

        // Only backgrounds whose group name is "nature" come back, so "tower" is left out.
        val nature = dao.getBackgroundsByGroup("nature").awaitValue { it.isNotEmpty() }
        assertEquals(1, nature.size)
        with(nature[0]) {
            assertEquals(10, id)
            assertEquals("l_hd.png", highRes)
            assertEquals("/bg/leaf.png", localPath)
        }

        // a new group and a replaced one reach the observed group list
        offMain { dao.insertBackgroundGroups(listOf(CollageBackgroundHead(3, "sea", "s.png"), CollageBackgroundHead(2, "town", "c.png"))) }
        // The count is three, not four, because the insert with id 2 replaced the "city" row with
        // "town" rather than adding a row.
        val updated = groups.awaitValue { it.size == 3 }
        assertEquals(listOf("nature", "town", "sea"), updated.map { it.name })
        // A database built with a name lives in a file under the app's database path.
        assertTrue(context.getDatabasePath("photo-editor-db").exists())
    }
}
