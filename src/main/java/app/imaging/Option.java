package app.imaging;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

/**
 * A keyed option whose value can be stored in {@link Options}.
 *
 * <p>See {@link #of(String, Object)} and {@link #ofKey(String)}.
 *
 * @param <T> The type of the object persisted by the option.
 */
public final class Option<T> {

  /**
   * Shared no-op updater. Options built by of or ofKey add nothing to the disk cache key.
   */
  public static final CacheKeyUpdater<Object> EMPTY_UPDATER =
      new CacheKeyUpdater<Object>() {
        @Override
        public void update(
            @NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest messageDigest) {
          // Do nothing.
        }
      };

  public final T value;
  public final String key;
  public final CacheKeyUpdater<T> cacheKeyUpdater;

  /**
   * Cached UTF bytes of key, filled on first use by Options. It is volatile so other threads see
   * the stored array. A race only recomputes the same bytes.
   */
  @Nullable public volatile byte[] keyBytes;

  public Option(
      @NonNull String key, @Nullable T value, @NonNull CacheKeyUpdater<T> cacheKeyUpdater) {
    // TextUtils.isEmpty is true for both null and "", so both are rejected.
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.key = key;
    this.value = value;
    this.cacheKeyUpdater = cacheKeyUpdater;
  }

  @Override
  public boolean equals(Object o) {
    // Only key counts, so options with the same key but different values or updaters collide as
    // map keys.
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  /** Allow the creator of this option to alter the cache key as desired. */
  public interface CacheKeyUpdater<T> {
    /** Update the cache key using the given bytes or the given message digest. */
    void update(
        @NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
  }

  @Override
  public @NonNull String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }

  /** Create a new option that will not alter the cache key when they are used. */
  @NonNull
  public static <T> Option<T> ofKey(@NonNull String key) {
    // The unchecked cast holds because EMPTY_UPDATER ignores its arguments.
    return new Option<T>(key, null, (CacheKeyUpdater<T>) EMPTY_UPDATER);
  }

  public static <T> Option<T> of(@NonNull String key, @NonNull T value) {
    return new Option<T>(key, value, (CacheKeyUpdater<T>) EMPTY_UPDATER);
  }
}
