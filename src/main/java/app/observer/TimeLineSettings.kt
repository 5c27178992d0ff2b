package app.observer

/**
 * How the photos timeline is grouped, shared by the screens that show it: [Settings.type] 0 by
 * year, 1 by month, 2 by day. Setting the type tells every added [Observer], with [KEY_TYPE].
 */
object TimeLineSettings {
    const val KEY_TYPE = "type"

    val observers = Settings()

    fun interface Observer {
        fun onChanged(settings: Settings, key: String)
    }

    class Settings {
        private val list = ArrayList<Observer>()

        var type: Int = 2
            set(value) {
                field = value
                ArrayList(list).forEach { it.onChanged(this, KEY_TYPE) }
            }

        fun addObserver(observer: Observer) {
            list.add(observer)
        }

        fun removeObserver(observer: Observer) {
            list.remove(observer)
        }
    }
}
