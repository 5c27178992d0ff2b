/*
 * Error consumer that shows a short toast with the fixed error message on the record view's
 * activity and does not use the throwable's content.
 */
package db;

import android.widget.Toast;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView;

import io.reactivex.rxjava3.functions.Consumer;

public final class ShowErrorToastConsumer implements Consumer {
    public final RecordView view;

    public ShowErrorToastConsumer(RecordView view) {
        this.view = view;
    }

    @Override
    public final void accept(final Object error) {
        RecordView view_ref = view;
        Throwable throwable = ((Throwable) error);
        Toast.makeText(view_ref.activity, R.string.fenvaro_error_message, Toast.LENGTH_SHORT).show();
    }

}
