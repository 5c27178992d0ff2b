package com.fenvaro.tucamera.views.record;

import com.fenvaro.tucamera.views.record.RecordView.RecordViewListenerHolder;

/**
 * The pipe work of PlasticResetClickListener: it reaches the record view through the listener's
 * holder.
 */
public final class SkinFilterTask {
    public final RecordView.RecordViewListenerHolder holder;

    public SkinFilterTask(PlasticResetClickListener listener) {
        this.holder = listener.holder;
    }
}
