package imaging;

/**
 * The process's one resource loader; the application sets it up once with init.
 */
public final class ResourceLoader {
    private static volatile ResourceLoader instance;

    private ResourceLoaderConfig config;

    private ResourceLoader() {
    }

    public static ResourceLoader getInstance() {
        if (instance == null) {
            synchronized (ResourceLoader.class) {
                if (instance == null) {
                    instance = new ResourceLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Later calls keep the first config.
     */
    public synchronized void init(ResourceLoaderConfig config) {
        if (this.config == null) {
            this.config = config;
        }
    }
}
