package com.fenvaro.camera.app;

import com.bumptech.glide.module.AppGlideModule;

/**
 * AppGlideModule with no overrides, so Glide's default options apply.
 */
public class MyAppGlideModule extends AppGlideModule {
}
