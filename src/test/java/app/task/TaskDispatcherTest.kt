/*
 * Tests `TaskDispatcher` with a recording executor registered under the preview stage's value.
 * Three named tasks are enqueued through the dispatcher's processor table, run in order on the
 * dispatcher's work thread, and count down a latch in `onTaskDone`. Their results are delivered on
 * the main thread only once its looper is idled. After the work thread quits, `enqueue` returns
 * false.
 */
package app.task

import android.os.Handler
import android.os.Looper
import android.util.JsonWriter
import app.edit.DeserializeContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    /**
     * A task whose name alone identifies it; it serializes nothing.
     */
    private class Named(val name: String) : Task<DeserializeContext, String, Void>(DeserializeContext.Preview) {
        override fun serialize(writer: JsonWriter) {}
    }

    private class Recorder(dispatcher: TaskDispatcher, count: Int) : TaskExecutor(dispatcher) {
        val executed: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val delivered = mutableListOf<String>()
        val workThreads: MutableList<Thread> = Collections.synchronizedList(mutableListOf())
        /**
         * Counted down once per `onTaskDone`, so `await` returns after all three tasks have run.
         */
        val done = CountDownLatch(count)

        /**
         * The returned string, the name with "!" appended, is the result later handed to
         * `deliverResult`.
         */
        override fun execute(task: Task<*, *, *>): Any {
            workThreads.add(Thread.currentThread())
            val name = (task as Named).name
            executed.add(name)
            return "$name!"
        }

        override fun onTaskDone(result: Any?) {
            done.countDown()
        }

        override fun deliverResult(result: Any?) {
            // Fails the test if a result is delivered off the main thread.
            assertEquals(Looper.getMainLooper().thread, Thread.currentThread())
            delivered.add(result as String)
        }

        override fun getStage(): Stage = DeserializeContext.Preview
    }

    @Test
    fun queuedTasksRunInOrderOffTheMainThreadAndResultsArriveOnItUntilTheThreadQuits() {
        val dispatcher = TaskDispatcher()
        val executor = Recorder(dispatcher, 3)
        // Registered under the stage's value, the same key the enqueue calls below look up.
        dispatcher.processors.put(executor.stage.value, executor)

        listOf("crop", "filter", "sticker").forEach {
            dispatcher.processors.get(DeserializeContext.Preview.value).enqueue(Named(it))
        }
        executor.done.await(5, TimeUnit.SECONDS)
        // the last task's result is posted to the main thread after its onTaskDone: wait for the
        // work thread to be past it
        val drained = CountDownLatch(1)
        // The marker runs on the work looper after everything already queued there, including the
        // last result's post to the main thread.
        Handler(dispatcher.thread.looper).post { drained.countDown() }
        drained.await(5, TimeUnit.SECONDS)
        assertEquals(listOf("crop", "filter", "sticker"), executor.executed)
        executor.workThreads.forEach { assertNotEquals(Looper.getMainLooper().thread, it) }
        // Nothing is delivered yet, because the main looper has not been idled.
        assertEquals(emptyList<String>(), executor.delivered)

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("crop!", "filter!", "sticker!"), executor.delivered)

        dispatcher.thread.quit()
        dispatcher.thread.join(5000)
        // Once the work thread has ended, `enqueue` refuses the task by returning false.
        assertFalse(executor.enqueue(Named("late")))
    }
}
