/*
 * Runnable that sets the system wallpaper on whatever thread runs it, either from a resource id or
 * from an image file decoded as ARGB_8888. The one constructor takes a file path and leaves
 * useResource false.
 */
package app.util;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class WallpaperSetterTask implements Runnable {
	public final boolean useResource;
	public final int resourceId;
	public final WallpaperManager manager;
	public final String path;

    public WallpaperSetterTask(WallpaperManager manager, String path) {
        this.useResource = false;
        this.resourceId = -1;
        this.manager = manager;
        this.path = path;
    }

	@Override
	public final void run() {
		try {
			if (this.useResource) {
				if (this.resourceId != -1) {
					manager.setResource(this.resourceId);
				}
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap temp = BitmapFactory.decodeFile(this.path, options);
				// Failures are swallowed, so the caller learns nothing about the outcome.
				this.manager.setBitmap(temp);
			}
		} catch (Exception e) {
			// SKIP
		} catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError keeps a too-large bitmap from killing the thread.
			System.gc();
		}
	}
}
