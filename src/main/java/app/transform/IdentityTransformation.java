package app.transform;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;
import app.imaging.Transformation;

import java.security.MessageDigest;

/**
 * A default transformation that passes through the original resource and does nothing.
 *
 * @param <T> The type of the passed/returned {@link Resource}.
 */
public final class IdentityTransformation<T> implements Transformation<T> {
    public static final IdentityTransformation INSTANCE = new IdentityTransformation<>();

    /**
     * Contributes no bytes to the digest.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public Resource<T> transform(
            Context context, Resource<T> resource, int outWidth, int outHeight) {
        // Returns the input resource itself. context, outWidth and outHeight are ignored.
        return resource;
    }
}
