/*
 * Handles each WorkInfo update for a non-null StickerLayout in the same way as the background
 * observer. It sets host.downloading and host.downloadProgress, copies progress and downloadState
 * into the stencil, then pushes both into the stencil adapter's row at position and redraws that
 * row with the progress view id as payload.
 */
package editor.ui

import android.widget.Toast
import androidx.work.WorkInfo
import app.database.entity.StickerLayout
import com.fenvaro.lib.photos.editor.R

/**
 * Observer that tracks the download progress of a cutout stencil. It updates the
 * [StickerLayout] metadata (kind + offsets) and refreshes the corresponding entry in the
 * stencil adapter.
 */
class CutoutStencilObserver(
    private val host: EditorCutoutBackgroundFragment,
    private val cutoutStencil: StickerLayout,
    private val position: Int
) : (WorkInfo?) -> Unit {

    override fun invoke(workInfo: WorkInfo?) {
        workInfo ?: return
        val outputData = workInfo.progress
        // Seeding from the stencil's stored progress keeps it unchanged for states not handled
        // below, such as ENQUEUED.
        host.downloadProgress = cutoutStencil.progress

        when (workInfo.state) {
            WorkInfo.State.SUCCEEDED -> {
                host.downloading = false
                host.downloadProgress = 100
                cutoutStencil.cutoutStencilType = 0
                cutoutStencil.downloadState = 2
            }

            WorkInfo.State.RUNNING -> {
                host.downloading = true
                // This key differs from the background observer's key. When it is absent the read
                // gives 0, so a RUNNING update without data drops the bar to 0.
                host.downloadProgress = outputData.getInt(
                    "key-download-multiple-progress",
                    0
                )
                cutoutStencil.downloadState = 1
            }

            // FAILED zeroes progress on both the host and the stencil and shows a short toast
            // through host.activity.
            WorkInfo.State.FAILED -> {
                host.downloading = false
                cutoutStencil.cutoutStencilType = 1
                cutoutStencil.progress = 0
                cutoutStencil.downloadState = 0
                host.downloadProgress = 0
                Toast.makeText(
                    host.activity,
                    "Download failed ",
                    Toast.LENGTH_SHORT
                ).show()
            }

            else -> {}
        }

        // Runs after every state, including unhandled ones, so the row shows the host value; for
        // example, SUCCEEDED writes 100 with downloadState 2.
        cutoutStencil.progress = host.downloadProgress
        val adapter = host.stencilAdapter!!
        val list = adapter.items
        // The row update is skipped when the list is null or too short. A non-StickerLayout item
        // at position makes the cast throw.
        if (list != null && position < list.size) {

            (list[position] as StickerLayout).progress = cutoutStencil.progress
            (list[position] as StickerLayout).downloadState = cutoutStencil.downloadState
            adapter.notifyItemChanged(
                position,
                R.id.tv_cutout_download_progress
            )
        }
    }
}
