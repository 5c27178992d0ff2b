/*
 * Identifies a decoded and transformed resource in a Glide-style cache by combining the source
 * key, signature, target width and height, optional transformation, decoded class and options.
 * updateDiskCacheKey feeds all of these into a MessageDigest in a fixed order, borrowing a scratch
 * byte array from the shared ArrayPool and returning it at the end. equals and hashCode compare
 * the same fields for in-memory lookups. A static LRU cache keeps the encoded bytes of class names
 * so that repeated keys for the same class skip string encoding.
 */
package app.cachekey;

import com.bumptech.glide.load.Key;
import app.imaging.Options;
import app.imaging.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

public final class ResourceCacheKey implements Key {
    public final ArrayPool bytePool;
    public final Key sourceKey;
    public final Key signature;
    public final int width;
    public final int height;
    public final Class<?> decodedResourceClass;
    public final Transformation<?> transformation;
    public final Options options;

    public ResourceCacheKey(
            ArrayPool bytePool,
            Key sourceKey,
            Key signature,
            int width,
            int height,
            Transformation<?> transformation,
            Class<?> decodedResourceClass,
            Options options) {
        this.bytePool = bytePool;
        this.sourceKey = sourceKey;
        this.signature = signature;
        this.width = width;
        this.height = height;
        this.transformation = transformation;
        this.decodedResourceClass = decodedResourceClass;
        this.options = options;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The pooled array can be longer than 8 bytes, so only its first 8 bytes are written and
        // hashed below.
        byte[] data = bytePool.get(8, byte[].class);

        // ByteBuffer writes big-endian, width first and then height; for example, width 100 and
        // height 200 give 00 00 00 64 00 00 00 C8.
        ByteBuffer.wrap(data).putInt(width).putInt(height).array();

        // The digest order is part of the key: signature, source key, dimensions, transformation,
        // options, then class name. Reordering these steps changes every disk key, so earlier
        // entries stop matching.
        signature.updateDiskCacheKey(messageDigest);
        sourceKey.updateDiskCacheKey(messageDigest);
        messageDigest.update(data, 0, 8);

        // A null transformation adds nothing to the digest, which agrees with equals, where two
        // null transformations count as equal.
        if (transformation != null) {
            transformation.updateDiskCacheKey(messageDigest);
        }

        options.updateDiskCacheKey(messageDigest);

        LruCache<Class<?>, byte[]> classNameBytesCache = ResourceCacheKey.classNameBytesCache;
        // The cache is keyed by Class. On a miss, getName() is encoded with Key's CHARSET and
        // stored, so the next key for that class reuses the bytes.
        byte[] classNameBytes = classNameBytesCache.get(decodedResourceClass);
        if (classNameBytes == null) {
            classNameBytes = decodedResourceClass.getName().getBytes(CHARSET);
            classNameBytesCache.put(decodedResourceClass, classNameBytes);
        }
        messageDigest.update(classNameBytes);

        // The array goes back to the pool for reuse and must not be touched after this call.
        bytePool.put(data);
    }

    @Override
    public int hashCode() {
        // The fields are combined with the usual 31 multiplier, and the transformation is skipped
        // when null, as in equals, so equal keys hash equally. bytePool is not part of identity.
        int result = sourceKey.hashCode();
        result = 31 * result + signature.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;

        if (transformation != null) {
            result = 31 * result + transformation.hashCode();
        }

        result = 31 * result + decodedResourceClass.hashCode();
        result = 31 * result + options.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "ResourceCacheKey{" +
                "sourceKey=" + sourceKey +
                ", signature=" + signature +
                ", width=" + width +
                ", height=" + height +
                ", decodedResourceClass=" + decodedResourceClass +
                ", transformation='" + transformation + '\'' +
                ", options=" + options +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourceCacheKey)) {
            return false;
        }

        ResourceCacheKey other = (ResourceCacheKey) o;

        // The cheap int comparisons run first, so most mismatches fail before any key's equals is
        // called.
        return height == other.height
                && width == other.width
                && Util.bothNullOrEqual(transformation, other.transformation)
                && decodedResourceClass.equals(other.decodedResourceClass)
                && sourceKey.equals(other.sourceKey)
                && signature.equals(other.signature)
                && options.equals(other.options);
    }

    /**
     * One cache is shared by all instances. Glide's LruCache counts each entry as size 1 by
     * default, so 50 means 50 classes.
     */
    public static final LruCache<Class<?>, byte[]> classNameBytesCache = new LruCache<>(50L);

}
