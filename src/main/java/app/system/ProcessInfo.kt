package app.system

import android.app.Application

/**
 * Returns the running process's name via Application.getProcessName() on the platform.
 */
object ProcessInfo {

    fun getProcessName(): String {
        return Application.getProcessName()
    }
}
