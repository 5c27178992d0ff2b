package com.fenvaro.camera.data;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import app.error.a_2;

import app.prefs.PrefsManager;

public class UserPreferenceInitializer implements a_2 {

    @Override
    public final Object b(Context context) {
        PrefsManager.getInstance(context);
        return null;
    }

    @Override
    public final List<Class<? extends a_2<?>>> a() {
        return Collections.emptyList();
    }
}
