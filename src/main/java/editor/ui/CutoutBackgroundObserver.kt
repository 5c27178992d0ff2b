/*
 * Handles each WorkInfo update for a cutout background download. The job's state and progress go
 * into the host fragment, into the TextLayout this observer was built with, and into the matching
 * row of the host's background adapter. Progress moves from the work data to
 * host.downloadProgress, then to the TextLayout, then to the adapter item at position, and that
 * row is redrawn with a payload.
 */
package editor.ui

import android.widget.Toast
import androidx.work.WorkInfo
import app.database.entity.TextLayout
import com.fenvaro.lib.photos.editor.R

    class CutoutBackgroundObserver(
        private val host: EditorCutoutBackgroundFragment,
        private val cutoutBackground: TextLayout?,
        private val position: Int
    ) : (WorkInfo?) -> Unit {

        override fun invoke(workInfo: WorkInfo?) {
            // Returns early when either the WorkInfo or the layout is null, so no state or adapter
            // row is touched.
            workInfo ?: return
            val outputData = workInfo.progress
            val cutout = cutoutBackground ?: return
            // Seeding from the stored progress keeps progress unchanged for ENQUEUED, BLOCKED or
            // CANCELLED updates; for example, a layout at 40 stays at 40.
            host.downloadProgress = cutout.progress

            when (workInfo.state) {
                WorkInfo.State.SUCCEEDED -> {
                    host.downloading = false
                    host.downloadProgress = 100
                    cutout.cutoutBackgroundType = 0
                    cutout.downloadState = 2
                }

                WorkInfo.State.RUNNING -> {
                    host.downloading = true
                    // An absent progress key reads as 0.
                    host.downloadProgress = outputData.getInt(
                        "key-download-progress",
                        0
                    )
                    cutout.downloadState = 1
                }

                WorkInfo.State.FAILED -> {
                    host.downloading = false
                    cutout.cutoutBackgroundType = 1
                    cutout.progress = 0
                    cutout.downloadState = 0
                    host.downloadProgress = 0
                    Toast.makeText(
                        host.activity,
                        "Download failed ",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {}
            }
            cutout.progress = host.downloadProgress
            // Throws if the host's background adapter is null. The bounds check skips a list
            // shorter than position, and the item there must be a TextLayout or the cast throws.
            val adapter = host.backgroundAdapter!!
            val list = adapter.items
            if (list != null && position < list.size) {
                (list[position] as TextLayout).progress = cutout.progress
                (list[position] as TextLayout).downloadState = cutout.downloadState
                adapter.notifyItemChanged(
                    position,
                    R.id.tv_cutout_download_progress
                )
            }
        }
    }
