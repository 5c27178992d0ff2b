package app.store;

import androidx.preference.PreferenceDataStore;

import java.util.Set;

/**
 * A store of typed values by key: the writes that go with SharedPreferences' reads. It is the
 * preference library's data store, so a settings screen reads and writes its values through it.
 */
public abstract class KeyValueStore extends PreferenceDataStore {

    public abstract void setBoolean(String key, boolean value);

    public abstract void setInt(String key, int value);

    public abstract void setString(String key, String value);

    public abstract void setStringSet(String key, Set<String> values);
}
