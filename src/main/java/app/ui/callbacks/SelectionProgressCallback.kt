/*
 * Drives the progress dialog from ProgressData updates. A total update resets and shows the
 * dialog. The done update leaves select mode and dismisses the dialog. Other updates refresh the
 * bar and count, but only while the dialog is showing.
 */
package app.ui.callbacks

import progress.ProgressData
import kotlin.jvm.internal.Lambda

internal class SelectionProgressCallback(private val adapter: BaseAlbumFragment) : Lambda<Unit>(1), Function1<ProgressData, Unit> {
    override fun invoke(progressData: ProgressData) {
        // Updates other than the done update are dropped while the fragment is not resumed, so the
        // dialog is never shown or changed then.
        if (adapter.isResumed || progressData.isDone()) {
            // Checked before isDone, so an update that is both a total and done is handled as a
            // total.
            if (progressData.isTotal) {
                adapter.progressDialog().setMaxProgress(progressData.total)
                adapter.progressDialog().setProgressValue(0)
                adapter.progressDialog().setCountText("0 / " + progressData.total)
                adapter.progressDialog().show()
            } else if (progressData.isDone()) {
                adapter.exitSelectMode()
                if (adapter.progressDialog().isShowing()) {
                    adapter.progressDialog().dismiss()
                }
            } else if (adapter.progressDialog().isShowing()) {
                adapter.progressDialog().setProgressValue(progressData.progress)
                // The count reads like "3 / 10" for progress 3 of total 10.
                adapter.progressDialog().setCountText(progressData.progress.toString() + " / " + progressData.total)
            }
        }
    }
}
