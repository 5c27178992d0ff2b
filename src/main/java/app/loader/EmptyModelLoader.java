package app.loader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A loader that produces just the model provided as the data to load.
 *
 * @param <Model> The type of the model.
 */
public final class EmptyModelLoader<Model> implements ModelLoader<Model, Model> {
    /**
     * One shared instance serves every model type, because the loader never inspects the model.
     */
    public static final EmptyModelLoader<?> INSTANCE = new EmptyModelLoader<>();

    @Deprecated
    public EmptyModelLoader() {
    }

    @Override
    public boolean handles(Model model) {
        return true;
    }

    @Override
    public LoadData<Model> buildLoadData(
            Model model, int width, int height, Options options) {
        // The model is both the cache key and the data. Width, height and options are ignored.
        return new LoadData<>(new ObjectKey(model), new EmptyModelDataFetcher<>(model));
    }

    /**
     * Fetches the model itself as the data.
     *
     * @param <Model> The type of the model
     */
    public static final class EmptyModelDataFetcher<Model> implements DataFetcher<Model> {
        public final Model model;

        public EmptyModelDataFetcher(Model model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super Model> callback) {
            // Data is delivered synchronously on the calling thread. Nothing is opened, so cleanup
            // and cancel have nothing to release.
            callback.onDataReady(model);
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @SuppressWarnings("unchecked")
        @Override
        public Class<Model> getDataClass() {
            // Uses the model's runtime class, so a null model throws NullPointerException here.
            return (Class<Model>) model.getClass();
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    /**
     * A factory that produces {@link EmptyModelLoader}.
     *
     * @param <Model> The type of the model
     */
    public static final class EmptyModelLoaderFactory<Model>
            implements ModelLoaderFactory<Model, Model> {

        public static final EmptyModelLoaderFactory<?> FACTORY = new EmptyModelLoaderFactory<>();

        @Deprecated
        public EmptyModelLoaderFactory() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
            // The cast holds for any Model, because the loader only hands its input back.
            return (ModelLoader<Model, Model>) EmptyModelLoader.INSTANCE;
        }

        @Override
        public void teardown() {
        }
    }
}
