/*
 * Checks that ResourceIds.getResourceId finds a resource by type and name among the app's linked
 * resources, and returns -1 when either the name or the type is unknown.
 */
package app.util3

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {

    @Test
    fun aNameResolvesToTheLinkedResourceAndAnUnknownOneToMinusOne() {
        val id = ResourceIds.getResourceId("string", "app_name")
        assertEquals("Selfie Camera", RuntimeEnvironment.getApplication().getString(id))

        assertEquals(-1, ResourceIds.getResourceId("string", "no_such_string"))
        assertEquals(-1, ResourceIds.getResourceId("no_such_type", "app_name"))
    }
}
