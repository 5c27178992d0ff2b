/*
 * Checks SecurePreferences against the default shared preferences. isLanguageChanged is true until
 * key_prefs_current_language equals the current default locale's language, and it is true again
 * once the stored value differs. Without an Android keystore on the host, getPrivatePassword reads
 * key_prefs_private_password from the default preferences.
 */
package app.security

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SecurePreferencesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val defaults = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun languageCountsAsChangedUntilTheCurrentOneIsStored() {
        val prefs = SecurePreferences(context)
        // Nothing is stored yet, so the language counts as changed.
        assertTrue(prefs.isLanguageChanged())

        defaults.edit().putString("key_prefs_current_language", Locale.getDefault().language).commit()
        // The same instance sees the value written after it was built, so the stored language is
        // read again on each call.
        assertFalse(prefs.isLanguageChanged())

        // Any stored language other than the current one counts as changed.
        defaults.edit().putString("key_prefs_current_language", "xx").commit()
        assertTrue(prefs.isLanguageChanged())
    }

    @Test
    fun withoutAKeystoreThePasswordComesFromTheDefaultPreferences() {
        // the host has no Android keystore, so the encrypted store can't be made
        defaults.edit().putString("key_prefs_private_password", "1234").commit()
        // The password is read from the plain default preferences, where the test wrote it.
        assertEquals("1234", SecurePreferences(context).getPrivatePassword())
    }
}
