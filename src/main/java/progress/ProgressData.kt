package progress

/**
 * The state of a long operation: isTotal marks the report that gives the total, isDone the last
 * one; progress counts the items handled so far.
 */
class ProgressData(val total: Int) {
    var progress = 0
    var isTotal = false
    private var done = false

    fun setDone(done: Boolean) {
        this.done = done
    }

    fun isDone(): Boolean = done
}
