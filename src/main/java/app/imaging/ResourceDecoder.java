package app.imaging;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * An interface for decoding a resource of a given type from a source object.
 *
 * @param <T> The type of the source object.
 * @param <Z> The type of the resource that will be decoded.
 */
public interface ResourceDecoder<T, Z> {

  /**
   * Returns whether the given source can be decoded with the given options.
   */
  boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

  /**
   * Decodes the given source into a {@link Resource}.
   *
   * @param width The target width in pixels.
   * @param height The target height in pixels.
   * @param options A set of options that may affect how the resource is decoded.
   */
  Resource<Z> decode(
      @NonNull T source, int width, int height, @NonNull Options options)
      throws IOException;
}
