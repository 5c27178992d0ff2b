package imaging;

import android.content.Context;

/**
 * What ResourceLoader is set up with: the application context its loads run in.
 */
public final class ResourceLoaderConfig {
    public final Context context;

    private ResourceLoaderConfig(Builder builder) {
        context = builder.context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ResourceLoaderConfig build() {
            return new ResourceLoaderConfig(this);
        }
    }
}
