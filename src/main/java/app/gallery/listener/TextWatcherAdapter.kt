/*
 * TextWatcher base whose before- and after-change callbacks are fixed no-ops, so subclasses
 * implement only onTextChanged.
 */
package app.gallery.listener

import android.text.Editable
import android.text.TextWatcher

abstract class TextWatcherAdapter : TextWatcher {
    final override fun afterTextChanged(s: Editable?) {}
    final override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
