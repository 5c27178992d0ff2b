package app.imaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.collection.SimpleArrayMap;
import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * An object that wraps a mapping of arbitrary keys to values.
 *
 * <p>See {@link Option}.
 */
public final class Options implements Key {
  /**
   * Raw map whose keys are Option instances and whose values are the stored settings.
   */
  public final SimpleArrayMap values = new SimpleArrayMap<>();

  /** Copies all keys and values of the given options into this object. */
  public void putAll(@NonNull Options other) {
    values.putAll(other.values);
  }

  /**
   * Returns the value stored for the given option, or the option's own value if none is stored.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T get(@NonNull Option<T> option) {
    // containsKey is checked first so that an explicitly stored null is returned as null, not
    // replaced by the option's own value.
    return values.containsKey(option)
        ? (T) values.getOrDefault(option, null)
        : option.value;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // The digest is fed in the map's index order, once per stored option.
    for (int i = 0; i < values.size(); i++) {
      Option<?> option = (Option<?>) values.keyAt(i);
      Object value = values.valueAt(i);
      Option.CacheKeyUpdater<Object> updater = (Option.CacheKeyUpdater<Object>) option.cacheKeyUpdater;
      // Key bytes are computed once per Option instance and reused on later calls.
      if (option.keyBytes == null) {
        option.keyBytes = option.key.getBytes(CHARSET);
      }
      updater.update(option.keyBytes, value, messageDigest);
    }
  }

  @Override
  public @NonNull String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
