/*
 * A contract for a single yes-or-no check against a ContentResolver, which may be null.
 */
package app.gallery.model

import android.content.ContentResolver

interface MediaQueryFilter {
    fun matches(contentResolver: ContentResolver?): Boolean
}
