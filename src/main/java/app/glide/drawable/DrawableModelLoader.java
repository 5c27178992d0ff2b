/*
 * A Glide model loader that turns each GroupLayout into a load. The load is cached under the
 * model's key field and fetched by an XmlDrawableFetcher that shares the factory's weak Context
 * reference.
 */
package app.glide.drawable;

import android.content.Context;

import app.database.entity.GroupLayout;
import app.imaging.Options;
import app.loader.ModelLoader;
import app.signature.ObjectKey;

import java.lang.ref.WeakReference;

public final class DrawableModelLoader implements ModelLoader {
    public WeakReference<Context> contextRef;

    public DrawableModelLoader(WeakReference<Context> weakReference) {
        this.contextRef = weakReference;
    }

    @Override
    public final ModelLoader.LoadData buildLoadData(Object o, int width, int height, Options options) {
        GroupLayout model = (GroupLayout) o;
        return new ModelLoader.LoadData<>(new ObjectKey(model.key), new XmlDrawableFetcher(contextRef, model));
    }

    @Override
    public final boolean handles(Object o) {
        // Accepts every model, so the cast in buildLoadData assumes it is a GroupLayout.
        return true;
    }
}
