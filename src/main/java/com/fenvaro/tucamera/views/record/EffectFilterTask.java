package com.fenvaro.tucamera.views.record;

import com.fenvaro.tucamera.views.record.RecordView.RecordViewListenerHolder;

/**
 * The pipe work of PlasticApplyClickListener: it reaches the record view through the listener's
 * holder.
 */
public final class EffectFilterTask {
    public final RecordView.RecordViewListenerHolder holder;

    public EffectFilterTask(PlasticApplyClickListener listener) {
        this.holder = listener.holder;
    }
}
