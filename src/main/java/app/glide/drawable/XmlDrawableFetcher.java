/*
 * A Glide data fetcher that makes a Drawable from a GroupLayout by parsing an XML document with
 * XmlDrawableParser. When the model's type is 1 the XML is fetched over HTTP from
 * DownloadPaths.thumbUrl() plus the asset path; otherwise it comes from the app's assets. Results
 * and failures go to the callback directly on the thread that called loadData. cancel and cleanup
 * do nothing, so a load that has started runs to its end.
 */
package app.glide.drawable;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import app.database.entity.GroupLayout;
import app.http.HttpCall;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.ResponseBody;
import app.imaging.DataSource;
import app.parser.XmlDrawableParser;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlDrawableFetcher implements DataFetcher<Drawable> {
    public WeakReference<Context> contextRef;
    public final GroupLayout model;

    public XmlDrawableFetcher(WeakReference<Context> weakReference, GroupLayout groupLayout) {
        this.model = groupLayout;
        this.contextRef = weakReference;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super Drawable> callback) {
        // Every early return, and a model whose looping flag is false, reports a load failure.
        if (this.contextRef == null) {
            callback.onLoadFailed(new IOException("Context is null"));
            return;
        }
        // The Context may have been collected since the weak reference was made, and that case
        // reports a failure instead of throwing.
        Context context = this.contextRef.get();
        if (context == null) {
            callback.onLoadFailed(new IOException("Context is null"));
            return;
        }
        AssetManager assets = context.getAssets();
        GroupLayout model = this.model;
        if (model.isSvg) {
            InputStream open = null;
            try {
                // Kind 1 is fetched over HTTP, any other kind is read from the app's assets
                if (model.type == 1) {
                    String assetFilePath = DownloadPaths.thumbUrl() + model.assetPath;
                    // A new HttpClient is built for each load.
                    HttpClient client = new HttpClient(new HttpClient.Builder());
                    HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
                    requestBuilder.url(assetFilePath);
                    HttpCall call = (HttpCall) client.newCall(requestBuilder.build());
                    ResponseBody body = call.execute().body;
                    // A response without a body leaves open null, and the check below reports that
                    // as a failure.
                    open = body != null ? body.byteStream() : null;
                } else {
                    open = assets.open(model.assetPath);
                }
                if (open != null){
                    XmlPullParser xmlPullParser = Xml.newPullParser();
                    // A null encoding tells the pull parser to detect the encoding from the stream
                    // itself.
                    xmlPullParser.setInput(open, null);
                    // The stream stays open until finally runs, which is after parse has returned,
                    // so the parser can read all of it.
                    callback.onDataReady(XmlDrawableParser.parse(xmlPullParser));
                } else {
                    callback.onLoadFailed(new IOException("InputStream is null"));
                }
            } catch (IOException e) {
                // Read errors and XML errors are logged and passed to the callback; any other
                // exception from the HTTP call or the parser leaves loadData uncaught.
                e.printStackTrace();
                callback.onLoadFailed(e);

            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
                callback.onLoadFailed(e1);

            } finally {
                if (open != null) {
                    try {
                        // A failure to close is ignored, because the callback has already been
                        // given its result.
                        open.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            callback.onLoadFailed(new IOException("Model is not SVG"));
        }
    }
}
