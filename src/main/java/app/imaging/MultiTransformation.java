/*
 * Chains several transformations into one. transform feeds each step's output into the next step
 * and recycles the intermediate resources. The disk cache key, equality and hash code all come
 * from the ordered list, so two chains with the same steps in a different order are different
 * keys.
 */
package app.imaging;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/** A transformation that applies a sequence of transformations in the given order to a resource. */
public final class MultiTransformation<T> implements Transformation<T> {
  public final List<Transformation<T>> transforms;

  @SafeVarargs
  public MultiTransformation(@NonNull Transformation<T>... transformations) {
    // Rejecting an empty chain means transform always runs at least one step.
    if (transformations.length == 0) {
      throw new IllegalArgumentException(
          "MultiTransformation must contain at least one Transformation");
    }
    // Arrays.asList wraps the varargs array in a fixed-size list, so the chain cannot later grow
    // or shrink.
    transforms = Arrays.asList(transformations);
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    for (Transformation<T> transformation : transforms) {
      transformation.updateDiskCacheKey(messageDigest);
    }
  }

  @Override
  public Resource<T> transform(
      @NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
    // Example with steps A and B: A turns input R into R1, then B turns R1 into R2. R1 is recycled
    // because it is neither R nor R2, and R2 is returned. The caller's input R is never recycled
    // here.
    Resource<T> previous = resource;
    for (Transformation<T> transformation : transforms) {
      Resource<T> transformed = transformation.transform(context, previous, outWidth, outHeight);
      // Release intermediate results that are neither the input nor the new output.
      if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
        previous.recycle();
      }
      previous = transformed;
    }
    return previous;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof MultiTransformation) {
      MultiTransformation<?> other = (MultiTransformation<?>) o;
      return transforms.equals(other.transforms);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return transforms.hashCode();
  }
}
