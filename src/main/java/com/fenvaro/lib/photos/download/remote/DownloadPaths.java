package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Where the shop's configs and files come from and where they are kept. Every server that the code
 * names (the config and file CDNs, their mirrors and the camera's sticker server) is read from one
 * setting, {@link #baseUrl}; the start and the tests point it at the server on this machine.
 */
public final class DownloadPaths {
    /** The setting: base URL of the servers, without a trailing '/'. The system property "download.server" overrides it. */
    public static String baseUrl = System.getProperty("download.server", "http://localhost:8090");

    /** Whether the device is set to China, where single files come from the China CDN. */
    public static boolean inChina = "CN".equals(Locale.getDefault().getCountry());

    private DownloadPaths() {
    }

    /** The folder under which downloads are kept, or null when external storage is not there. */
    public static String downloadRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getPath() : null;
    }

    /** The prefix of the shop's files, tried first. */
    public static String fileUrl() {
        return baseUrl + "/photolib/";
    }

    /** The prefix of thumbnails and shop images, and the second try for files. */
    public static String thumbUrl() {
        return baseUrl + "/photolib/";
    }
}
