/*
 * Callbacks for changed text and for a submitted query, which may be null.
 */
package app.gallery.listener

interface QueryListener {
    fun onTextChanged(text: String)
    fun onSubmit(query: String?): Boolean
}
