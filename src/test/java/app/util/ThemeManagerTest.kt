/*
 * Checks that a stored light or dark mode alone decides isDarkTheme, and that an unset mode
 * follows the night qualifier of the context held in contextRef.
 */
package app.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class ThemeManagerTest {
    @Test
    fun aStoredModeWinsAndAnUnsetOneFollowsTheSystemNightMode() {
        val manager = ThemeManager()
        manager.contextRef = WeakReference(RuntimeEnvironment.getApplication())

        manager.themeMode = ThemeManager.MODE_LIGHT
        assertFalse(manager.isDarkTheme)
        manager.themeMode = ThemeManager.MODE_DARK
        assertTrue(manager.isDarkTheme)

        // -1 is the unset mode; Robolectric's default qualifiers are not night, so isDarkTheme is
        // false until "+night" is added.
        manager.themeMode = -1
        assertFalse(manager.isDarkTheme)
        RuntimeEnvironment.setQualifiers("+night")
        manager.contextRef = WeakReference(RuntimeEnvironment.getApplication())
        assertTrue(manager.isDarkTheme)
    }
}
