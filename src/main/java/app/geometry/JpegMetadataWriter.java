package app.geometry;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries a source photo's EXIF over to a newly encoded JPEG. readExif takes the descriptive tags
 * of the source, setTag adds or replaces tags, and writeExif encodes a bitmap with them.
 */
public final class JpegMetadataWriter {
    public static final String TAG_ORIENTATION = ExifInterface.TAG_ORIENTATION;
    public static final String TAG_IMAGE_WIDTH = ExifInterface.TAG_IMAGE_WIDTH;
    public static final String TAG_IMAGE_HEIGHT = ExifInterface.TAG_IMAGE_LENGTH;

    /**
     * The source tags that describe the shot (camera, time, exposure, place). Tags about the
     * source file's own layout (offsets, thumbnail, pixel sizes) are left behind.
     */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE,
            ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT, ExifInterface.TAG_IMAGE_DESCRIPTION,
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_OFFSET_TIME, ExifInterface.TAG_OFFSET_TIME_ORIGINAL, ExifInterface.TAG_OFFSET_TIME_DIGITIZED,
            ExifInterface.TAG_SUBSEC_TIME, ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
            ExifInterface.TAG_EXPOSURE_PROGRAM, ExifInterface.TAG_EXPOSURE_BIAS_VALUE, ExifInterface.TAG_APERTURE_VALUE,
            ExifInterface.TAG_SHUTTER_SPEED_VALUE, ExifInterface.TAG_METERING_MODE, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_LENS_MAKE, ExifInterface.TAG_LENS_MODEL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    /**
     * The tags to write, by ExifInterface name, in their string form.
     */
    public Map<String, String> exifData = new LinkedHashMap<>();

    /**
     * Takes the source's descriptive tags into exifData and closes the stream. A source without
     * EXIF (or not an image ExifInterface reads) adds nothing.
     */
    public void readExif(InputStream source) throws IOException {
        try (InputStream in = source) {
            ExifInterface exif = new ExifInterface(in);
            for (String tag : COPIED_TAGS) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    exifData.put(tag, value);
                }
            }
        }
    }

    public JpegTag buildTag(String name, int value) {
        return new JpegTag(name, value);
    }

    /**
     * Adds the tag, replacing a value read from the source.
     */
    public void setTag(JpegTag tag) {
        exifData.put(tag.name, String.valueOf(tag.value));
    }

    /**
     * Encodes the bitmap as a JPEG of the given quality with exifData's tags into out.
     */
    public void writeExif(Bitmap bitmap, OutputStream out, int quality) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        writeJpeg(jpeg.toByteArray(), exifData, out);
    }

    /**
     * ExifInterface saves only to a file, so the JPEG goes through a temporary file that takes the
     * tags before it is copied into out.
     */
    static void writeJpeg(byte[] jpeg, Map<String, String> exifData, OutputStream out) throws IOException {
        File temp = File.createTempFile("exif", ".jpg");
        try {
            try (FileOutputStream tempOut = new FileOutputStream(temp)) {
                tempOut.write(jpeg);
            }
            ExifInterface exif = new ExifInterface(temp.getAbsolutePath());
            if (exifData != null) {
                for (Map.Entry<String, String> entry : exifData.entrySet()) {
                    exif.setAttribute(entry.getKey(), entry.getValue());
                }
            }
            exif.saveAttributes();
            try (FileInputStream in = new FileInputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            temp.delete();
        }
    }
}
