/*
 * Refreshes one locale's strings file and then feeds it into the strings cache. It prepares a
 * string/<locale>/strings.xml file under the download root, requests the url with OkHttp, and
 * overwrites the file only when the response's last-modified header differs from the value stored
 * in shared preferences under the locale plus version key. Whether or not a download happened or
 * succeeded, it then parses the local file with a SAX parser and a StringsXmlHandler bound to
 * StringsCache. Errors are logged and never thrown, so a failed network call still falls back to
 * whatever file is already on disk.
 */
package app.strings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class StringDownloadTask implements Runnable {
    public String url;
    public Context context;
    public String locale;

    public StringDownloadTask(Context context, String url, String locale) {
        this.url = url;
        this.context = context;
        this.locale = locale;
    }

    @Override
    public void run() {
        // Without a url nothing is done, not even parsing the existing local file.
        if (url == null) return;

        OkHttpClient workToken = new OkHttpClient.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        InputStream is = null;
        File file = null;
        // When the root is null, file stays null: nothing is written, and the parse below can only
        // read a response stream opened during download.
        String basePath = DownloadPaths.downloadRoot(context);

        if (basePath != null) {

            File folder = new File(basePath + File.separator + "string" + File.separator);
            if (!folder.exists()) {
                folder.mkdir();
            }
            // The locale becomes a directory name, so locale en gives string/en/strings.xml under
            // the root.
            File langFolder = new File(folder, File.separator + locale);
            if (!langFolder.exists()) {
                langFolder.mkdir();
            }

            file = new File(langFolder, File.separator + "strings.xml");
            if (!file.exists()) {
                try {
                    // An empty file is created up front, so the exists checks below hold even
                    // before the first download.
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("DownloadStringRunnable", "" + e.getMessage());
                }
            }
        }

        try {
            Response response = workToken.newCall(request).execute();
            // 检测是否需要更新
            SharedPreferences pref = null;
            String currentVersion = null;
            String version = response.header("last-modified");
            if (version == null) {
                version = null;
            }
            // For locale fr the stored key is frversion.
            String key = locale + "version";
            if (context != null) {
                pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                currentVersion = pref.getString(key, null);
            }

            // Downloads only when the header differs from the stored value. The version is saved
            // once the body is copied in full, so a failed copy leaves it and later runs download
            // again.
            if (version != null && !version.equals(currentVersion)) {
                // 需要下载
                ResponseBody body = response.body();
                if (body != null) {
                    is = body.byteStream();
                }

                if (is != null && file != null && file.exists()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        fileOutputStream.write(buff, 0, len);
                    }
                    fileOutputStream.close();
                    if (pref != null)
                        pref.edit().putString(key, version).apply();
                }
            }
        } catch (Exception e) {
            Log.e("DownloadStringRunnable", "" + e.getMessage());
        }
        // 从本地拉取数据
        if (file != null && file.exists()) {
            // Reopening from the file replaces any response stream assigned above, so parsing
            // reads the file whenever it exists rather than the network body.
            try {
                is = new FileInputStream(file);
            } catch (Exception e) {
                Log.e("DownloadStringRunnable", "" + e.getMessage());
            }
        }
        if (is != null) {
            try {
                // Get a SAXParser from the SAXPArserFactory
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                // The handler writes summary entries into the strings cache as they are parsed;
                // the cache instance comes from StringsCache.get with the DownloadPaths.inChina
                // flag.
                sp.parse(is, new StringsXmlHandler(StringsCache.get(context, DownloadPaths.inChina)));
            } catch (SAXException e) {
                Log.e("DownloadStringRunnable", "SAXException  " + e.getMessage());
            } catch (ParserConfigurationException pce) {
                // Parser with specified options can't be built
                Log.e("DownloadStringRunnable", "ParserConfigurationException  " + pce.getMessage());
            } catch (IOException ioe) {
                // I/O error
                Log.e("DownloadStringRunnable", "IOException   " + ioe.getMessage());
            } finally {
                // Closes whichever stream was parsed, on success or after any caught parse or I/O
                // error.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e("DownloadStringRunnable", "" + e.getMessage());
                    }
                }
            }
        }
    }

}
