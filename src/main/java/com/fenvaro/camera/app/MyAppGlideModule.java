/*
 * Empty app-level Glide module, which lets Glide's annotation processor generate the app's API.
 */
package com.fenvaro.camera.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
}
