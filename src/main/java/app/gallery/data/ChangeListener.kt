package app.gallery.data

/**
 * Told after each change to the gallery's data, so that its screens can reload.
 */
interface ChangeListener {
    fun onChanged()
}
