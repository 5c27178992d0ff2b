/*
 * Completes a worker's result future: one function sets Failure, the other Retry, and each returns
 * whether that set took effect; TAG holds a prefixed log tag.
 */
package app.constraints

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.Logger

@JvmField
val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

fun isBatteryNotLow(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.Failure())
}

fun isStorageNotLow(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.Retry())
}
