/*
 * Mirrors the state of a download WorkInfo onto one mosaic item and the fragment's pending fields,
 * then refreshes that item's row in the mosaic adapter. Progress flows from the WorkInfo into
 * fragment.pendingPosition, and from there into mosaic.progress at the end of every update.
 */
package editor.ui

import android.widget.Toast
import androidx.work.WorkInfo
import app.database.entity.FrameLayout2

/**
 * position is the adapter row that each update refreshes; a null mosaic turns every update into a
 * no-op.
 */
class MosaicDownloadObserver(
    private val mosaic: FrameLayout2?,
    private val fragment: MosaicFragment,
    private val position: Int
) : Function1<WorkInfo?, Unit> {
    /**
     * A null WorkInfo is ignored. offsetX holds the download progress and offsetY the state: 1
     * running, 2 done, 0 failed.
     */
    override fun invoke(workInfo: WorkInfo?) {
        workInfo ?: return
        val progress = workInfo.progress
        if (mosaic != null) {
            // Seeding with the stored progress means that states other than the three handled
            // leave the progress unchanged when it is written back below.
            fragment.pendingPosition = mosaic.progress
            when (workInfo.state) {
                WorkInfo.State.SUCCEEDED -> {
                    fragment.pendingPosition = 100
                    mosaic.mosaicType = 0
                    mosaic.downloadState = 2
                    // Prefer the matching entry from the displayed list
                    var target: FrameLayout2 = mosaic
                    // Linear search by file name. The first match wins, and if nothing matches,
                    // the downloaded item itself is used.
                    var index = 0
                    val size = fragment.displitems.size
                    while (index < size) {
                        val item = fragment.displitems[index]
                        if (item.fileName == target.fileName) {
                            target = item
                            break
                        }
                        index++
                    }
                    // The list may already hold the row reloaded with the file: the second
                    // updateItem below copies this item's localPath over it.
                    mosaic.localPath = target.localPath
                    // The backing list is rebuilt from the displayed list before the row is
                    // refreshed.
                    fragment.items.clear()
                    fragment.items.addAll(fragment.displitems)
                    val adapter = fragment.mosaicAdapter!!
                    adapter.updateItem(target, position)
                }
                WorkInfo.State.RUNNING -> {
                    fragment.pendingFlag = true
                    // Reads the worker's reported percentage, defaulting to 0 when the key is
                    // absent.
                    fragment.pendingPosition = progress.getInt("key-download-progress", 0)
                    mosaic.downloadState = 1
                }
                WorkInfo.State.FAILED -> {
                    fragment.pendingFlag = false
                    mosaic.mosaicType = 1
                    mosaic.progress = 0
                    mosaic.downloadState = 0
                    fragment.pendingPosition = 0
                    // requireContext throws if the fragment is no longer attached when the failure
                    // arrives.
                    Toast.makeText(fragment.requireContext(), "Download failed ", Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
            // Written back for every state: a RUNNING update reporting 40 stores 40, SUCCEEDED
            // stores 100, and FAILED stores 0.
            mosaic.progress = fragment.pendingPosition
            val adapter = fragment.mosaicAdapter!!
            adapter.updateItem(mosaic, position)
        }
    }
}
