/*
 * Application-wide preference store that gives DelegatingPreferences one SharedPreferences file
 * named after the package, opened lazily with this object registered as its change listener.
 * Constructing it reads a stored version number. When that number is below the current constant,
 * several named preference files and the package-default file are cleared. The constant is then
 * written back, so the wipe runs only on the first construction after an upgrade. getInstance
 * caches a single instance in a static field.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.media.DelegatingPreferences;

public final class PrefsManager extends DelegatingPreferences {
   
    public SharedPreferences preferences;
    public static PrefsManager instance;
    public final Context ctx;

    public PrefsManager(Context ctx) {
        // The application context is stored, so the instance kept in the static field holds no
        // shorter-lived context such as an activity.
        this.ctx = ctx.getApplicationContext();

        int v = this.getInt("pref_local_version_key", 0);
        
        // Preference files written by older versions are wiped once
        if(v < 2021042601 && this.ctx != null) {
            clearPrefs(this.ctx, "Size");
            clearPrefs(this.ctx, "sys_info");
            clearPrefs(this.ctx, "Timing");
            clearPrefs(this.ctx, "photo_size");
            clearPrefs(this.ctx, "sys_preview");
            clearPrefs(this.ctx, this.ctx.getPackageName() + "_preferences");
        }

        // The version is rewritten whenever it differs from the constant, even when the stored
        // value is higher. A fresh install reads 0, so it takes the wipe branch before this write.
        if(v != 2021042601)
            this.setInt("pref_local_version_key", 2021042601);
    }

    /**
     * Only the first caller's context is used. Once instance is set, later contexts are ignored.
     */
    public static PrefsManager getInstance(Context context) {
        if(instance == null) {
            instance = new PrefsManager(context);
        }

        return instance;
    }

    public static void clearPrefs(Context ctx, String tag) {
        SharedPreferences prefs;
        // Mode 0 is MODE_PRIVATE. apply() writes the cleared editor asynchronously, so the file
        // can briefly still hold its old values.
        if((prefs = ctx.getSharedPreferences(tag, 0)) != null) {
            SharedPreferences.Editor ed;
            if((ed = prefs.edit()) != null) {
                ed.clear();
                ed.apply();
            }
        }
    }

    @Override
    public final SharedPreferences getPreferences() {
        // The file is opened only on first use. If ctx is null, preferences stays null and null is
        // returned.
        if(this.preferences == null && this.ctx != null) {
            String v = this.ctx.getPackageName() + "_preferences";
            this.preferences = this.ctx.getSharedPreferences(v, 0);
            this.preferences.registerOnSharedPreferenceChangeListener(this);
        }

        return this.preferences;
    }
}
