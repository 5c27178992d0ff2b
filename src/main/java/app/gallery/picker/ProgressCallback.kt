/*
 * Drives the picker fragment's progress dialog from progress updates. A total update resets the
 * dialog to zero of that total and shows it. A done update dismisses the dialog if it is showing,
 * posts a MemoryUpdatedEvent and finishes the hosting activity.
 */
package app.gallery.picker

import com.fenvaro.photos.gallery.common.lib.ui.picker.AlbumPickerFragment


import home.events.MemoryUpdatedEvent

import progress.ProgressData
import org.greenrobot.eventbus.EventBus

class ProgressCallback(private val fragment: AlbumPickerFragment) :
    Function1<ProgressData, Unit> {
    override fun invoke(progress: ProgressData) {
        when {
            progress.isTotal -> {
                fragment.mProgressDialog.apply {
                    setMaxProgress(progress.total)
                    setProgressValue(0)
                    setCountText("0 / ${progress.total}")
                    show()
                }
            }
            progress.isDone() -> {
                if (fragment.mProgressDialog.isShowing) {
                    fragment.mProgressDialog.dismiss()
                }
                
                EventBus.getDefault().post(MemoryUpdatedEvent())
                
                fragment.activity?.finish()
            }
            // Other updates only move the bar while the dialog is showing; any that come while it
            // is hidden match no branch and are dropped.
            fragment.mProgressDialog.isShowing -> {
                fragment.mProgressDialog.apply {
                    setProgressValue(progress.progress)
                    setCountText("${progress.progress} / ${progress.total}")
                }
            }
        }
    }
}
