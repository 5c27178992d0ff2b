package imaging;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Glide options of the editor's image loads: the size an image is decoded to.
 */
public final class ImageRequestOptions extends BaseRequestOptions<ImageRequestOptions> {

    public static ImageRequestOptions create() {
        return new ImageRequestOptions();
    }

    /**
     * The load's target size (Glide's override): the image is decoded to fit it.
     */
    public ImageRequestOptions overrideSize(int width, int height) {
        return override(width, height);
    }
}
