package app.constraints

import androidx.work.ListenableWorker
import futures.ConstraintController
import work.Logger

@JvmField
val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

fun isBatteryNotLow(future: ConstraintController): Boolean {
    // Completes the future with a failure result and returns whatever set reports.
    return future.set(ListenableWorker.Result.Failure())
}

fun isStorageNotLow(future: ConstraintController): Boolean {
    return future.set(ListenableWorker.Result.Retry())
}
