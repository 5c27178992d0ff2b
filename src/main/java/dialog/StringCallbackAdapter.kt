/*
 * Adapts a String lambda to QueryListener: each text change is forwarded, and onSubmit only
 * returns true.
 */
package dialog

import app.gallery.listener.QueryListener

internal class StringCallbackAdapter(private val callback: (String) -> Unit) : QueryListener {
    override fun onTextChanged(newText: String) {
        callback.invoke(newText)
    }

    override fun onSubmit(query: String?): Boolean = true
}
