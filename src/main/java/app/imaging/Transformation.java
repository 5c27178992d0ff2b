package app.imaging;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Key;

/**
 * An interface that transforms a {@link Resource}.
 *
 * @param <T> The type of the resource that will be transformed.
 */
public interface Transformation<T> extends Key {

  /**
   * Applies the transformation to the given resource.
   *
   * @param context The context.
   * @param resource The {@link Resource} containing the {@link T} to be transformed.
   * @param outWidth The target width of the transformed resource.
   * @param outHeight The target height of the transformed resource.
   */
  Resource<T> transform(
      @NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight);
}
