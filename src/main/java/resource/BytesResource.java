/*
 * Wraps a byte array as a Glide Resource and rejects null at construction; get hands back the same
 * array, getSize reports its length in bytes, and recycle does nothing.
 */
package resource;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

public final class BytesResource implements Resource<byte[]> {
    public final byte[] value;

    public BytesResource(byte[] value) {
        this.value = Objects.requireNonNull(value, "Argument must not be null");
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return value;
    }

    @Override
    public int getSize() {
        return value.length;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
