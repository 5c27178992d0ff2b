/*
 * Glide model loader that turns String models into Uris and hands them to a Uri loader from the
 * registry. parseUri treats empty strings as unloadable, strings starting with a slash or lacking
 * a scheme as file paths, and anything else as a parsed Uri; buildLoadData returns null when
 * parsing yields nothing or the inner loader rejects the Uri. Three nested factories build this
 * loader over stream, asset file descriptor and parcel file descriptor Uri loaders.
 */
package app.loader;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;
import java.io.InputStream;

public final class StringUriLoader<Data> implements ModelLoader<String, Data> {

    public final ModelLoader<Uri, Data> uriLoader;

    public StringUriLoader(ModelLoader<Uri, Data> uriLoader) {
        this.uriLoader = uriLoader;
    }

    @Override
    public boolean handles(String model) {
        // Always true because rejection happens later: buildLoadData returns null for strings it
        // cannot route.
        return true;
    }

    @Override
    public LoadData<Data> buildLoadData(
            String model, int width, int height, Options options) {
        Uri uri = parseUri(model);
        // A null LoadData tells the caller this loader cannot serve the model, for example an
        // empty string or a scheme whose handles check fails in the inner loader.
        return uri == null || !uriLoader.handles(uri) ? null : uriLoader.buildLoadData(uri,
                width, height, options);
    }

    private static Uri parseUri(String model) {
        Uri uri;
        if (TextUtils.isEmpty(model)) {
            uri = null;
        } else if (model.charAt(0) == '/') {
            uri = Uri.fromFile(new File(model));
        } else {
            uri = Uri.parse(model);
            final String scheme = uri.getScheme();
            // For example a relative path like images/a.png parses with no scheme and is then
            // rebuilt as a file Uri.
            if (scheme == null) {
                // If we don't have a scheme, assume the url is a file path.
                uri = Uri.fromFile(new File(model));
            }
        }
        return uri;
    }

    /**
     * Loads {@link InputStream}s from {@link String}s using an inner loader for {@link Uri}s.
     */
    public static final class StringStreamFactory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(
                MultiModelLoaderFactory multiFactory) {
            return new StringUriLoader<>(multiFactory.build(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Loads {@link AssetFileDescriptor}s from {@link String}s using an inner loader for {@link
     * Uri}s.
     */
    public static final class StringAssetFileDescriptorFactory
            implements ModelLoaderFactory<String, AssetFileDescriptor> {

        @Override
        public ModelLoader<String, AssetFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            // Same wiring as the stream factory, with the inner loader requested for
            // AssetFileDescriptor output.
            return new StringUriLoader<>(
                    multiFactory.build(Uri.class, AssetFileDescriptor.class));
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Loads {@link ParcelFileDescriptor}s from {@link String}s using an inner loader for {@link
     * Uri}s.
     */
    public static final class StringParcelFileDescriptorFactory
            implements ModelLoaderFactory<String, ParcelFileDescriptor> {

        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            return new StringUriLoader<>(
                    multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
        }
    }
}
