/*
 * The factory Glide uses to build DrawableModelLoader instances. It wraps the Context in one
 * WeakReference at construction and passes that same reference to every loader it builds, so
 * loaders and fetchers hold the Context only weakly.
 */
package app.glide.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.database.entity.GroupLayout;
import app.loader.ModelLoader;
import app.loader.ModelLoaderFactory;
import app.loader.MultiModelLoaderFactory;

import java.lang.ref.WeakReference;

public final class DrawableModelLoaderFactory implements ModelLoaderFactory<GroupLayout, Drawable> {
    public WeakReference<Context> contextRef;
    public DrawableModelLoaderFactory(Context context){
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final ModelLoader<GroupLayout, Drawable> build(MultiModelLoaderFactory multiFactory) {
        return new DrawableModelLoader(contextRef);
    }

}
