package work

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job

/**
 * The app's running background tasks and the list of their results that screens observe. The home
 * screen cancels the tasks and empties both when it closes.
 */
class TaskManager private constructor() {
    val tasks: MutableList<Job> = ArrayList()

    val results = MutableLiveData<List<Any>>()

    companion object {
        private val instance = TaskManager()

        @JvmStatic
        fun getInstance(): TaskManager = instance
    }
}
