/*
 * Exposes a SharedPreferences face over whatever store a subclass returns from getPreferences(),
 * which is fetched afresh on each call and may be null. When it is null, reads fall back to the
 * caller's default and writes are dropped. Each single-value setter opens its own editor and
 * applies it at once. edit() instead returns a batching editor that keeps one underlying editor
 * per store instance until apply() or commit() flushes them all. Change callbacks arriving through
 * onSharedPreferenceChanged are passed on to the listeners registered here, with this object named
 * as the source.
 */
package app.media;

import android.content.SharedPreferences;

import app.prefs.PrefsManager;
import app.store.KeyValueStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DelegatingPreferences extends KeyValueStore implements SharedPreferences, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Held in a CopyOnWriteArrayList so the forwarding loop walks a snapshot: listeners may
     * register or unregister from another thread, or from inside a callback, without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener> listeners =
            new CopyOnWriteArrayList<>();

    /**
     * Supplies the backing store on every read and write; a null result makes getters return their
     * default, contains return false, and setters do nothing.
     */
    public abstract SharedPreferences getPreferences();

    /**
     * The camera's name for getPreferences(): the same instance, read again on every call.
     */
    public final SharedPreferences getSharedPreferences() {
        return getPreferences();
    }

    /**
     * The camera's names for the setters below: each writes through setString, setBoolean, setInt
     * or setFloat.
     */
    public final void putString(String key, String value) {
        setString(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    public final void putInt(String key, int value) {
        setInt(key, value);
    }

    public final void putFloat(String key, float value) {
        setFloat(key, value);
    }

    /**
     * The settings screen's name for setBoolean.
     */
    public final void saveBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    /**
     * Not supported operation
     *
     * @return null
     */
    @Override
    public final Map<String, ?> getAll() {
        return null;
    }

    @Override
    public final boolean contains(String key) {
        SharedPreferences preferences = getPreferences();

        // Short-circuits on a null store, so a missing store reports every key as absent.
        return (preferences != null) && preferences.contains(key);
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue) {
        SharedPreferences preferences = getPreferences();

        // Example: with no store, getBoolean("k", true) returns true; with a store, it returns the
        // stored value, or defValue when the key is not present.
        return (preferences != null) ? preferences.getBoolean(key, defValue) : defValue;
    }

    @Override
    public final void setBoolean(String key, boolean value) {
        SharedPreferences preferences = getPreferences();

        if (preferences != null) {
            // Each call opens a fresh editor and calls apply(), which updates memory at once and
            // writes to disk asynchronously, so several setter calls in a row are separate writes
            // rather than one batch; use edit() to group them.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    @Override
    public final float getFloat(String key, float defValue) {
        SharedPreferences preferences = getPreferences();

        return (preferences != null) ? preferences.getFloat(key, defValue) : defValue;
    }

    public final void setFloat(String key, float value) {
        SharedPreferences preferences = getPreferences();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    @Override
    public final int getInt(String key, int defValue) {
        SharedPreferences preferences = getPreferences();

        return (preferences != null) ? preferences.getInt(key, defValue) : defValue;
    }

    @Override
    public final void setInt(String key, int value) {
        SharedPreferences preferences = getPreferences();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    @Override
    public final long getLong(String key, long defValue) {
        SharedPreferences preferences = getPreferences();

        return (preferences != null) ? preferences.getLong(key, defValue) : defValue;
    }

    @Override
    public final String getString(String key, String defValue) {
        SharedPreferences preferences = getPreferences();

        return (preferences != null) ? preferences.getString(key, defValue) : defValue;
    }

    @Override
    public final void setString(String key, String value) {
        SharedPreferences preferences = getPreferences();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    @Override
    public final Set<String> getStringSet(String key, Set<String> defValues) {
        SharedPreferences preferences = getPreferences();

        // A null store hands back the defValues set passed in; a set returned by the store must
        // not be modified, per the SharedPreferences contract.
        return (preferences != null) ? preferences.getStringSet(key, defValues) : defValues;
    }

    @Override
    public final void setStringSet(String key, Set<String> values) {
        SharedPreferences preferences = getPreferences();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(key, values);
            editor.apply();
        }
    }

    /**
     * Batches edits per backing store: the first put or remove against a store instance opens its
     * editor and caches it, later calls reuse that editor, and apply() or commit() flushes every
     * cached editor, then empties the map so the wrapper can be reused.
     */
    public final class DelegatingEditor implements SharedPreferences.Editor {

        /**
         * Keyed by the SharedPreferences instance that getPreferences() returns at the time of
         * each call, so if the subclass switches stores mid-edit, the edits land in separate
         * editors that are all flushed together.
         */
        public final HashMap editors = new HashMap();
        @Override
        public final SharedPreferences.Editor putBoolean(String key, boolean value) {
            ((PrefsManager) DelegatingPreferences.this).getClass();
            // The store is looked up again on every call rather than once per editor, which is
            // what lets edits follow a store switch.
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                Editor editor = (Editor) editors.get(preferences);
                if (editor == null) {
                    editor = preferences.edit();
                    editors.put(preferences, editor);
                }
                editor.putBoolean(key, value);

                // Returns the store's own editor rather than this wrapper, so a chain such as
                // edit().putBoolean("a", true).putBoolean("b", false).apply() goes straight to
                // that editor, and its own apply() writes both values.
                return editor;
            }

            // Null when there is no store, so a call chained onto this result throws
            // NullPointerException.
            return null;
        }
        @Override
        public final SharedPreferences.Editor putFloat(String key, float value) {
            ((PrefsManager) DelegatingPreferences.this).getClass();
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                Editor editor = (Editor) editors.get(preferences);
                if (editor == null) {
                    editor = preferences.edit();
                    editors.put(preferences, editor);
                }
                editor.putFloat(key, value);

                return editor;
            }

            return null;
        }
        @Override
        public final SharedPreferences.Editor putInt(String key, int value) {
            ((PrefsManager) DelegatingPreferences.this).getClass();
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                Editor editor = (Editor) editors.get(preferences);
                if (editor == null) {
                    editor = preferences.edit();
                    editors.put(preferences, editor);
                }
                editor.putInt(key, value);

                return editor;
            }

            return null;
        }
        @Override
        public final SharedPreferences.Editor putLong(String key, long value) {
            ((PrefsManager) DelegatingPreferences.this).getClass();
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                Editor editor = (Editor) editors.get(preferences);
                if (editor == null) {
                    editor = preferences.edit();
                    editors.put(preferences, editor);
                }
                editor.putLong(key, value);

                return editor;
            }

            return null;
        }
        @Override
        public final SharedPreferences.Editor putString(String key, String value) {
            ((PrefsManager) DelegatingPreferences.this).getClass();
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                Editor editor = (Editor) editors.get(preferences);
                if (editor == null) {
                    editor = preferences.edit();
                    editors.put(preferences, editor);
                }
                editor.putString(key, value);

                return editor;
            }

            return null;
        }
        @Override
        public final SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            ((PrefsManager) DelegatingPreferences.this).getClass();
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                Editor editor = (Editor) editors.get(preferences);
                if (editor == null) {
                    editor = preferences.edit();
                    editors.put(preferences, editor);
                }
                editor.putStringSet(key, values);

                return editor;
            }

            return null;
        }
        @Override
        public final void apply() {
            // Applies each cached editor in HashMap iteration order, which is unspecified, then
            // clears the map so the next edit starts with fresh editors.
            for (Editor editor : (Collection<Editor>) editors.values()) {
                editor.apply();
            }
            editors.clear();
        }
        @Override
        public final boolean commit() {
            // Each editor commits synchronously on the calling thread; true is returned whatever
            // each individual commit reports.
            for (Editor editor : (Collection<Editor>) editors.values()) {
                editor.commit();
            }
            editors.clear();

            return true;
        }
        @Override
        public final SharedPreferences.Editor remove(String key) {
            ((PrefsManager) DelegatingPreferences.this).getClass();
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                Editor editor = (Editor) editors.get(preferences);
                if (editor == null) {
                    editor = preferences.edit();
                    editors.put(preferences, editor);
                }
                // Removal is queued on the same cached editor as the puts; when a batch both puts
                // and removes one key, the editor carries out removals before puts, whatever order
                // the calls were made in.
                editor.remove(key);

                return editor;
            }

            return null;
        }
        /**
         * Not supported operation
         *
         * @throws UnsupportedOperationException always
         */
        @Override
        public final SharedPreferences.Editor clear() {
            throw new UnsupportedOperationException("This operation is not supported at this time");
        }
    }

    @Override
    public final SharedPreferences.Editor edit() {
        // Each call returns a new batching editor with an empty cache, so separate edit() calls
        // never share pending changes.
        return new DelegatingEditor();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : listeners) {
            // Reports this wrapper as the source in place of the store passed in, so listeners
            // read values back through this object's getters.
            listener.onSharedPreferenceChanged(this, key);
        }
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // No duplicate check: registering the same listener twice makes it fire twice per change,
        // and one unregister call removes only one of the two entries.
        listeners.add(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }
}
