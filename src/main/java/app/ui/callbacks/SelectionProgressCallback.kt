package app.ui.callbacks

import app.gallery.data.ProgressData
import kotlin.jvm.internal.Lambda

internal class SelectionProgressCallback(private val adapter: BaseAlbumFragment) : Lambda<Unit>(1), Function1<ProgressData, Unit> {
    override fun invoke(progressData: ProgressData) {
        // Updates are dropped while the fragment is not resumed, so the dialog is never shown or
        // changed then.
        if (adapter.isFragmentResumed) {
            if (progressData.starting) {
                adapter.progressDialog().setMax(progressData.total)
                adapter.progressDialog().setProgress(0)
                adapter.progressDialog().setMessage("0 / " + progressData.total)
                adapter.progressDialog().show()
            } else if (progressData.done) {
                adapter.exitSelectMode()
                if (adapter.progressDialog().isShowing()) {
                    adapter.progressDialog().dismiss()
                }
            } else if (adapter.progressDialog().isShowing()) {
                adapter.progressDialog().setProgress(progressData.progress)
                adapter.progressDialog().setMessage(progressData.progress.toString() + " / " + progressData.total)
            }
        }
    }
}
