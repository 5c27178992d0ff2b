// Stand-in for the TuSDK camera SDK's ExifInterface (the SDK is not served here): a small map of
// EXIF tags (names as Android's ExifInterface spells them) that ExifHelper.writeExifInterface
// writes into a JPEG file.
package org.lasque.tusdkpulse.core.exif;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ExifInterface {
    public static final String TAG_DATE_TIME = "DateTime";
    public static final String TAG_DATE_TIME_ORIGINAL = "DateTimeOriginal";
    public static final String TAG_DATE_TIME_DIGITIZED = "DateTimeDigitized";

    private final Map<String, String> tags = new LinkedHashMap<>();

    /** Sets the date tag to the time in EXIF's form "yyyy:MM:dd HH:mm:ss" in that time zone. */
    public boolean addDateTimeStampTag(String tag, long timestamp, TimeZone timeZone) {
        if (tag == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        tags.put(tag, format.format(new Date(timestamp)));
        return true;
    }

    /** The tags set so far, by EXIF name. */
    public Map<String, String> getTags() {
        return Collections.unmodifiableMap(tags);
    }
}
