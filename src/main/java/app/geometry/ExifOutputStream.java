package app.geometry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Takes a JPEG as it is encoded into it and, on flush (Bitmap.compress flushes when it is done),
 * writes it with exifData's tags into the wrapped stream; a flush with nothing new writes nothing.
 */
public final class ExifOutputStream extends OutputStream {
    private final OutputStream out;
    private final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    public Map<String, String> exifData;

    public ExifOutputStream(OutputStream out, JpegMetadataWriter writer) {
        this.out = out;
        this.exifData = writer.exifData;
    }

    @Override
    public void write(int b) {
        jpeg.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        jpeg.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        if (jpeg.size() > 0) {
            JpegMetadataWriter.writeJpeg(jpeg.toByteArray(), exifData, out);
            jpeg.reset();
        }
        out.flush();
    }
}
