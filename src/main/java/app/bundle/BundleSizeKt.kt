/*
 * Declares Bundle extensions for Size and SizeF that forward to Bundle's own member methods.
 */
package app.bundle

import android.os.Bundle
import android.util.Size
import android.util.SizeF

public fun Bundle.putSize(key: String, value: Size?): Unit = this.putSize(key, value)

public fun Bundle.putSizeF(key: String, value: SizeF?): Unit = this.putSizeF(key, value)
