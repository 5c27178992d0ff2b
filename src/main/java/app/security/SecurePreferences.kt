/*
 * Keeps the private folder password in an encrypted preferences file and reads a few plain
 * settings from the default shared preferences. One instance is handed out through a synchronized
 * factory and held in the companion object.
 */
package app.security

import android.content.Context
import android.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.util.Locale

/**
 * App加密的文件夹的密码
 */
class SecurePreferences(context: Context) {
    /**
     * The master key alias comes from the Android Keystore. If creating the key or the encrypted
     * file throws, securePrefs becomes the default shared preferences, the same store as
     * defaultPrefs.
     */
    val securePrefs = try {
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            "secure_preferences",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        PreferenceManager.getDefaultSharedPreferences(context)
    }
    val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * 语言设置是否改变
     */
    fun isLanguageChanged(): Boolean {
        val lan = defaultPrefs.getString("key_prefs_current_language", null)
        val currentLan = Locale.getDefault().language
        // When nothing is stored, null differs from the current code, so this returns true. It
        // returns false only when the stored code equals the default locale's language, for
        // example "en" stored while "en" is current.
        return lan != currentLan
    }

    /**
     * 获取加密文件夹的密码
     */
    fun getPrivatePassword(): String? {
        return securePrefs.getString("key_prefs_private_password", null)
    }

    /**
     * 保存加密文件夹的密码
     */
    fun savePrivatePassword(password: String) {
        securePrefs.edit().putString("key_prefs_private_password", password).apply()
    }

    /**
     * 屏幕翻转的设置值
     */
    fun getScreenFlip(): Int {
        // Returns -1 if the key was never written.
        return defaultPrefs.getInt("key_screen_flip", -1)
    }

    class Factory {
        @Synchronized
        fun getInstance(context: Context): SecurePreferences {
            // The first caller's context builds the instance; contexts passed later are ignored.
            if (instance == null) {
                instance = SecurePreferences(context)
            }
            return instance!!
        }
    }

    companion object {
        @JvmField
        val FACTORY = Factory()
        private var instance: SecurePreferences? = null

        /**
         * Delegates to FACTORY, so Java and Kotlin callers get the same instance.
         */
        @JvmStatic
        fun getInstance(context: Context): SecurePreferences = FACTORY.getInstance(context)
    }
}
