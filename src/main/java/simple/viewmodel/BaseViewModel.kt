/*
 * Gives every view model progressLiveData and one shared ProgressUpdateListener. The listener
 * turns SyncCallback events into ProgressData updates and sets the LiveData from a main-thread
 * scope, so callbacks may arrive on any thread.
 */
package simple.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.gallery.data.SyncCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import progress.ProgressData

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    private val scope = CoroutineScope(Dispatchers.Main)

    val progressLiveData = MutableLiveData<ProgressData?>()

    inner class ProgressUpdateListener : SyncCallback {
        private lateinit var progressData: ProgressData
        // onTotal must run before onProgress or onComplete, because it creates the lateinit
        // progressData that they change.
        override fun onTotal(total: Int) {
            progressData = ProgressData(total)
            progressData.isTotal = true
            notifyChanged()
        }

        override fun onProgress(progress: Int) {
            progressData.progress = progress
            progressData.isTotal = false
            progressData.setDone(false)
            notifyChanged()
        }

        override fun onComplete() {
            progressData.setDone(true)
            progressData.isTotal = false
            notifyChanged()
        }

        private fun notifyChanged() {
            // Each launch sets the same mutable instance, so an observer sees its fields as they
            // stand when the main thread runs the set.
            scope.launch {
                progressLiveData.setValue(progressData)
            }
        }
    }

    val progressListener = ProgressUpdateListener()
}
