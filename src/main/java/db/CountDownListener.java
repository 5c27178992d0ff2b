/*
 * Implements the countdown-finished listener type and only keeps a reference to the record view it
 * was built with.
 */
package db;

import com.fenvaro.tucamera.views.CountDownView;
import com.fenvaro.tucamera.views.record.RecordView;

public final class CountDownListener implements CountDownView.CountDownFinishedListener {
    public final RecordView view;

    public CountDownListener(RecordView view) {
        this.view = view;
    }
}
