/*
 * Drives a BatchTask by hand and completes its child loads one at a time. It checks the two places
 * the batch reports to: the percentages its ChildProgressListener hears, and the onChildCompleted
 * calls on the ProgressListener set as its parent. The second part shows that an outer batch hears
 * no progress when a nested BatchTask completes.
 */
package app.edit

import app.task.ChildProgressListener
import app.task.ProgressListener
import app.task.Task
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BatchTaskTest {
    /**
     * Its result is fixed, so complete() can be called straight from the test without running any
     * work.
     */
    private class Load : ResultTask<String>() {
        override fun computeResult() = "done"
    }

    /**
     * Keeps every percentage in arrival order, so one assertion checks both the values and their
     * sequence.
     */
    private class Progress : ChildProgressListener {
        val values = mutableListOf<Int>()
        override fun onChildProgress(task: Task<*, *, *>, progress: Int) {
            values.add(progress)
        }
    }

    @Test
    fun eachLoadDoneReportsTheBatchShareAndTheLastCompletesTheBatchInItsGroup() {
        val progress = Progress()
        var groupCompletions = 0
        val batch = BatchTask<Load>(DeserializeContext.Extend, null)
        batch.setProgressListener(progress)
        // Counting onChildCompleted here shows when the batch itself reports done to the group
        // above it.
        batch.parent = object : ProgressListener {
            override fun onChildStarted() {}
            override fun onChildCompleted() {
                groupCompletions++
            }
        }
        val loads = listOf(Load(), Load(), Load())
        batch.addChildren(loads)

        loads[0].complete()
        loads[1].complete()
        // Three loads make each one worth 100 / 3, so two done gives 66.67. The value heard is 66,
        // not 67, so fractions are dropped rather than rounded.
        assertEquals(listOf(33, 66), progress.values)
        assertEquals(0, groupCompletions)
        // The last load brings the share to exactly 100. Only then is the parent told, and just
        // once.
        loads[2].complete()
        assertEquals(listOf(33, 66, 100), progress.values)
        assertEquals(1, groupCompletions)

        // only result tasks are linked to a batch: a nested batch's completion is not counted
        val outer = BatchTask<Task<*, *, *>>(DeserializeContext.Extend, null)
        val outerProgress = Progress()
        outer.setProgressListener(outerProgress)
        val nested = BatchTask<Load>(DeserializeContext.Extend, null)
        outer.addChild(nested)
        nested.complete()
        // Empty, because completing the nested batch never reached the outer batch's listener.
        assertEquals(emptyList<Int>(), outerProgress.values)
    }
}
