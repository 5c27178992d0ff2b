/*
 * Checks PrefsManager, which reads and writes the package's default preferences file, packageName
 * + "_preferences". The first time it is constructed, it clears the Size and Timing files and
 * writes 2021042601 under pref_local_version_key. Once that stamp is present, a later construction
 * leaves those files alone. App start-up through androidx.startup must write the same stamp.
 */
package app.prefs

import android.content.Context
import androidx.startup.InitializationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun theAppsStartupStampsThePreferences() {
        // the host starts the manifest's providers; androidx.startup's runs UserPreferenceInitializer
        Robolectric.setupContentProvider(InitializationProvider::class.java, "camera.selfie.editor.androidx-startup")
        // getInt defaults to 0, so a stamp that was never written fails the equality instead of
        // passing by chance.
        assertEquals(2021042601, prefs(context.packageName + "_preferences").getInt("pref_local_version_key", 0))
    }

    @Test
    fun olderPreferenceFilesAreWipedOnceAndTheStampIsWritten() {
        // commit() writes synchronously, so both files hold their keys before PrefsManager is
        // constructed.
        prefs("Size").edit().putInt("w", 1).commit()
        prefs("Timing").edit().putInt("t", 2).commit()

        val first = PrefsManager(context)
        assertFalse(prefs("Size").contains("w"))
        assertFalse(prefs("Timing").contains("t"))
        // The stamp is read back through the manager itself, which shows that it reads the same
        // file it stamped.
        assertEquals(2021042601, first.getInt("pref_local_version_key", 0))

        prefs("Size").edit().putInt("w", 3).commit()
        // The stamp is now present, so this construction must leave the value just written to Size
        // in place.
        PrefsManager(context)
        assertTrue(prefs("Size").contains("w"))
    }

    @Test
    fun writesThroughTheEditorReachThePackagePreferences() {
        val manager = PrefsManager(context)
        manager.edit().putString("k", "v").commit()
        // The same value is read both from the raw package file and through the manager, proving
        // that both views share one file.
        assertEquals("v", prefs(context.packageName + "_preferences").getString("k", null))
        assertEquals("v", manager.getString("k", null))
    }
}
