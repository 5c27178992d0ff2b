package app.editor.viewmodel;

import androidx.lifecycle.d0_2;

import functions.ValueConsumer;

import app.shape2.LayoutPageCollection;

public final class LayoutCallback implements ValueConsumer {
    public final d0_2 liveData;

    public LayoutCallback(d0_2 liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void accept(Object obj) {
        // Each emitted value must be a LayoutPageCollection; anything else throws
        // ClassCastException here before reaching liveData.
        LayoutPageCollection layoutPageCollection = (LayoutPageCollection) obj;
        this.liveData.i(layoutPageCollection);
    }
}
