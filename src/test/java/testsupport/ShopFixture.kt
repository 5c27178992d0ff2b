package testsupport

import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.database.dao.DownloadDbManager
import app.database.dao.MaterialDaoImpl
import cdnserver.standin.CdnStandIn
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker
import com.fenvaro.lib.photos.download.remote.DownLoadStickerWork
import com.fenvaro.lib.photos.download.remote.DownloadPaths
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The shop's tests' set-up, as a rule: the file server stand-in on a free port with DownloadPaths
 * pointed at it, a new download database, and WorkManager's test driver running the work on
 * [workExecutor]; afterwards the server stopped, the database closed and the downloads removed.
 */
class ShopFixture(private val workExecutor: Executor = SynchronousExecutor()) : ExternalResource() {
    val context = RuntimeEnvironment.getApplication()
    // Room refuses queries on the main thread, as in the app: the workers and queries run on this one
    private val worker = Executors.newSingleThreadExecutor()
    lateinit var cdn: CdnStandIn
    val dao get() = DownloadDbManager.getInstance(context).dao as MaterialDaoImpl

    override fun before() {
        DownloadDbManager.instance = null
        cdn = CdnStandIn.start(0)
        DownloadPaths.baseUrl = cdn.baseUrl()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(workExecutor).setTaskExecutor(SynchronousExecutor()).build())
    }

    override fun after() {
        cdn.stop()
        DownloadDbManager.instance?.database?.close()
        DownloadDbManager.instance = null
        File(DownloadPaths.downloadRoot(context)!!).deleteRecursively()
        worker.shutdownNow()
    }

    fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    /** Lets the network constraint be met, which starts the work, and waits until it has finished. */
    fun run(id: UUID): WorkInfo {
        offMain { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id) }
        return finished(id)
    }

    fun finished(id: UUID): WorkInfo {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            val info = offMain { WorkManager.getInstance(context).getWorkInfoById(id).get() }
            if (info.state.isFinished) return info
            Thread.sleep(10)
        }
        throw AssertionError("work $id did not finish")
    }

    /** Downloads a sticker group as the group's detail page enqueues it, and runs it. */
    fun downloadGroup(group: String): WorkInfo {
        val request = OneTimeWorkRequest.Builder(DownLoadStickerWork::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .addTag(group)
            .setInputData(Data.Builder().putString("groupName", group).build())
            .build()
        WorkManager.getInstance(context).enqueue(request).result.get()
        return run(request.id)
    }

    /** Enqueues a kind's config the way the start does, and runs it. */
    fun sync(path: String, type: String, parser: Class<out DownLoadConfigFileWorker>): List<WorkInfo> {
        val url = DownloadPaths.baseUrl + path
        DownLoadConfigFileWorker.enqueueDownLoadConfigFile(context, url, url, type, parser)
        return offMain { WorkManager.getInstance(context).getWorkInfosForUniqueWork(url).get() }.map { run(it.id) }
    }
}
