package com.fenvaro.photos.imageprocs

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.edit.BatchTask
import app.edit.DeserializeContext
import app.edit.FilterTask
import app.edit.MultiTaskGroup
import app.edit.ResultTask
import app.editor.EditItem
import app.task.ChildProgressListener
import app.task.Task
import app.task.TaskExecutor
import model.ImageLoadTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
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
import java.util.Collections

/**
 * The editor's task service as the editor reaches it: bound through its ServiceBinder, handed a
 * document's layer group as FinalProcessor2 hands it, each batch run by its stage's executor on the
 * worker and the results back on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
class ProcessingServiceTest {
    private lateinit var controller: ServiceController<ProcessingService>
    private lateinit var service: ProcessingService

    /** A stage's executor: it runs a batch by completing it, and records where each step ran. */
    private inner class StageExecutor(private val value: DeserializeContext) : TaskExecutor(service.dispatcher) {
        val ran: MutableList<Pair<Task<*, *, *>, Thread>> = Collections.synchronizedList(mutableListOf())
        val delivered = mutableListOf<Pair<Any?, Thread>>()
        override fun execute(task: Task<*, *, *>): Any {
            ran.add(task to Thread.currentThread())
            task.complete()
            return task
        }
        override fun onTaskDone(result: Any?) {}
        override fun deliverResult(result: Any?) {
            delivered.add(result to Thread.currentThread())
        }
        override fun getStage(): TaskExecutor.Stage = value
    }

    @Before
    fun bind() {
        val context = RuntimeEnvironment.getApplication()
        controller = Robolectric.buildService(ProcessingService::class.java).create()
        val binder = controller.get().onBind(Intent(context, ProcessingService::class.java))
        service = (binder as ProcessingService.ServiceBinder).service
    }

    @After
    fun unbind() {
        controller.destroy()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSavesLayerGroupRunsAsItsBatchesOnTheirStagesExecutorsAndReaches100() {
        val final = StageExecutor(DeserializeContext.Final)
        val extend = StageExecutor(DeserializeContext.Extend)
        service.dispatcher.processors.put(DeserializeContext.Final.value, final)
        service.dispatcher.processors.put(DeserializeContext.Extend.value, extend)

        // the layer group LayerDocumentView.parseLayers gives: the photo's batch, then the
        // deferred loads
        val photo = BatchTask<FilterTask>(DeserializeContext.Final, Uri.parse("file:///photo.jpg"))
        photo.addChild(FilterTask(DeserializeContext.Final, 1))
        val loads = BatchTask<ImageLoadTask>(DeserializeContext.Extend, null)
        loads.addChild(ImageLoadTask(RuntimeEnvironment.getApplication(), "bg.png", 0, false))
        val group = MultiTaskGroup<Task<*, *, *>>(DeserializeContext.Final)
        group.addChild(photo)
        group.addChild(loads)
        val progress = Collections.synchronizedList(mutableListOf<Int>())
        group.setProgressListener(ChildProgressListener { _, value -> progress.add(value) })

        assertTrue(service.submit(group))
        waitFor { final.delivered.size + extend.delivered.size == 2 }

        assertEquals(listOf(photo), final.ran.map { it.first })
        assertEquals(listOf(loads), extend.ran.map { it.first })
        // one worker, not the main thread, runs both; the results come back on the main thread
        assertEquals(final.ran[0].second, extend.ran[0].second)
        assertNotEquals(Looper.getMainLooper().thread, final.ran[0].second)
        assertEquals(Looper.getMainLooper().thread, final.delivered[0].second)
        assertEquals(photo, final.delivered[0].first)
        assertEquals(listOf(50, 100), progress)
    }

    @Test
    fun aTaskNothingCanRunIsRefused() {
        val preview = StageExecutor(DeserializeContext.Preview)
        service.dispatcher.processors.put(DeserializeContext.Preview.value, preview)

        // no executor for its stage (icons have none)
        assertFalse(service.submit(FilterTask(DeserializeContext.Icon, 1)))
        // no stage at all
        assertFalse(service.submit(object : ResultTask<String>() {
            override fun computeResult() = "x"
        }))
        // a group queues the children it can and says that one was left
        val group = MultiTaskGroup<FilterTask>(DeserializeContext.Preview)
        val shown = FilterTask(DeserializeContext.Preview, 2)
        group.addChild(shown)
        group.addChild(FilterTask(DeserializeContext.Icon, 2))
        assertFalse(service.submit(group))
        waitFor { preview.delivered.isNotEmpty() }
        assertEquals(listOf(shown), preview.ran.map { it.first })

        // once the service is destroyed its worker takes nothing more
        controller.destroy()
        service.dispatcher.thread.join(2000)
        assertFalse(service.submit(FilterTask(DeserializeContext.Preview, 2)))
    }

    @Test
    fun eachImageKeepsOneSourceOfEditsForTheService() {
        // an edit recorded on the photo's source, as the collage's replace copies them
        val photo = service.sourceRegistry.getSource(Uri.parse("file:///photo.jpg"))
        val edit = EditItem(FilterTask(DeserializeContext.Preview, 2))
        photo.items.add(edit)

        // the same image asked again (another Uri object) is the same source with its edit
        val again = service.sourceRegistry.getSource(Uri.parse("file:///photo.jpg"))
        assertSame(photo, again)
        assertEquals(listOf(edit), again.items)
        // another image starts without edits
        val other = service.sourceRegistry.getSource(Uri.parse("file:///other.jpg"))
        assertNotSame(photo, other)
        assertTrue(other.items.isEmpty())
    }
}
