/*
 * A Glide library module that registers DrawableModelLoaderFactory for GroupLayout models, so they
 * can be loaded as Drawables, and gives it the Context passed to registerComponents.
 */
package app.glide.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.database.entity.GroupLayout;
import app.module.LibraryModule;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public final class DrawableLoaderModule extends LibraryModule {

    public DrawableLoaderModule() {
        super();
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.c(GroupLayout.class, Drawable.class, new DrawableModelLoaderFactory(context));
    }
}
