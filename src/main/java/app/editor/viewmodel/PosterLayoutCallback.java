/*
 * RxJava Consumer that forwards each emitted LayoutPageCollection into the LiveData given at
 * construction; LayoutViewModel.loadPosterLayouts subscribes it.
 */
package app.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.functions.Consumer;

import app.shape2.LayoutPageCollection;

public final class PosterLayoutCallback implements Consumer {
    public final MutableLiveData liveData;

    public PosterLayoutCallback(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void accept(Object obj) {
        LayoutPageCollection layoutPageCollection = (LayoutPageCollection) obj;
        // postValue, unlike setValue, may be called off the main thread, which is where the io
        // scheduler runs this.
        this.liveData.postValue(layoutPageCollection);
    }
}
