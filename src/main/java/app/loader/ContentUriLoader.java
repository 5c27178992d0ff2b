/*
 * Glide model loader for local Uris: handles accepts only the file, android.resource and content
 * schemes, and buildLoadData keys each load on the Uri itself and delegates fetching to a
 * UriFetcherFactory. Three nested factories each implement both ModelLoaderFactory and
 * UriFetcherFactory, so build returns a loader wired back to the factory itself, and createFetcher
 * picks the Glide local fetcher for streams, parcel file descriptors or asset file descriptors.
 * Each factory captures a ContentResolver at construction and uses it for every fetcher it
 * creates.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads resources from Uris.
 *
 * @param <Data> The type of data this loader produces for resources represented by {@link Uri}s.
 */
public final class ContentUriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * The set is built once and wrapped unmodifiable; any other scheme, including http or a null
     * scheme, makes handles return false.
     */
    public static final Set<String> SCHEMES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE,
                    ContentResolver.SCHEME_CONTENT)));
    public final UriFetcherFactory<Data> fetcherFactory;

    public ContentUriLoader(UriFetcherFactory<Data> fetcherFactory) {
        this.fetcherFactory = fetcherFactory;
    }

    @Override
    public boolean handles(Uri uri) {
        // A Uri with scheme content passes; one with scheme https returns false, leaving it to
        // another registered loader.
        return SCHEMES.contains(uri.getScheme());
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        // Width, height and options are ignored: the key is the Uri alone, so the same Uri
        // requested at different sizes shares one key, and no data is read until the returned
        // fetcher runs.
        return new LoadData<>(new ObjectKey(uri), fetcherFactory.createFetcher(uri));
    }

    /**
     * Factory for producing {@link InputStream}s from Uris for {@link ContentUriLoader}.
     */
    public static final class ContentStreamFactory implements ModelLoaderFactory<Uri, InputStream>,
            UriFetcherFactory<InputStream> {
        public final ContentResolver contentResolver;

        public ContentStreamFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Passing this as the fetcher factory ties every loader built here to this factory's
            // resolver; the multiFactory argument is not used.
            return new ContentUriLoader<>(this);
        }

        /**
         * Nothing is held beyond the resolver, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }

        @Override
        public DataFetcher<InputStream> createFetcher(Uri uri) {
            return new StreamLocalUriFetcher(contentResolver, uri);
        }
    }

    /**
     * Factory for producing {@link ParcelFileDescriptor}s from Uris for
     * {@link ContentUriLoader}.
     */
    public static final class ContentParcelFileDescriptorFactory implements ModelLoaderFactory<Uri,
            ParcelFileDescriptor>, UriFetcherFactory<ParcelFileDescriptor> {
        public final ContentResolver contentResolver;

        public ContentParcelFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriLoader<>(this);
        }

        @Override
        public void teardown() {
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> createFetcher(Uri uri) {
            return new FileDescriptorLocalUriFetcher(contentResolver, uri);
        }
    }

    /**
     * Factory for producing {@link AssetFileDescriptor}s from Uris for {@link ContentUriLoader}.
     */
    public static final class ContentAssetFileDescriptorFactory implements ModelLoaderFactory<Uri,
            AssetFileDescriptor>, UriFetcherFactory<AssetFileDescriptor> {
        public final ContentResolver contentResolver;

        public ContentAssetFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriLoader<>(this);
        }

        @Override
        public void teardown() {
        }

        @Override
        public DataFetcher<AssetFileDescriptor> createFetcher(Uri uri) {
            return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
        }
    }

    /**
     * Lets one loader class serve all three data types; each nested factory supplies the concrete
     * fetcher.
     */
    public interface UriFetcherFactory<Data> {
        DataFetcher<Data> createFetcher(Uri uri);
    }

}
