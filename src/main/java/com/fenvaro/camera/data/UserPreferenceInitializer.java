/*
 * App Startup initializer that calls PrefsManager.getInstance with the context early, for its side
 * effect; it declares no dependencies and returns no value.
 */
package com.fenvaro.camera.data;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import androidx.startup.Initializer;

import app.prefs.PrefsManager;

public class UserPreferenceInitializer implements Initializer<Object> {

    @Override
    public final Object create(Context context) {
        PrefsManager.getInstance(context);
        return null;
    }

    @Override
    public final List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
