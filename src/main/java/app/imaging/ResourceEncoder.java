package app.imaging;

import androidx.annotation.NonNull;

import app.cachekey.Resource;

/**
 * An interface for writing data from a resource to a file.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
  /**
   * Returns the {@link EncodeStrategy} to use for encoding the resource.
   *
   * @param options The options to apply when encoding.
   */
  EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
