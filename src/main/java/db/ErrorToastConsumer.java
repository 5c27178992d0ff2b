/*
 * Consumer that ignores the value it is given and shows a short toast with the error message
 * string, using the record view's activity as context.
 */
package db;

import android.widget.Toast;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorToastConsumer implements Consumer {
    public final RecordView view;

    @Override
    public final void accept(Object obj) {
        Toast.makeText(view.activity, R.string.fenvaro_error_message, Toast.LENGTH_SHORT).show();
    }

    public ErrorToastConsumer(RecordView view) {
        this.view = view;
    }
}
