package app.store;

import java.util.Set;

/**
 * A store of typed values by key: the writes that go with SharedPreferences' reads.
 */
public abstract class KeyValueStore {

    public abstract void setBoolean(String key, boolean value);

    public abstract void setInt(String key, int value);

    public abstract void setString(String key, String value);

    public abstract void setStringSet(String key, Set<String> values);
}
