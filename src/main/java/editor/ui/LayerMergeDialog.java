/*
 * Confirmation dialog for merging layers: it inflates its own layout in onCreate, wires the cancel
 * and OK buttons to onClick, and sizes its window in onStart. Cancel only dismisses; OK dismisses
 * and then calls the MergeListener.
 */
package editor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.R;

public final class LayerMergeDialog extends Dialog implements View.OnClickListener {

    public View rootView;
    public AppCompatTextView cancelButton;
    public AppCompatTextView okButton;
    public LayoutInflater inflater;

    /**
     * Set by the caller before OK is pressed; while it is null, OK does nothing and the dialog
     * stays open.
     */
    public MergeListener listener;

    public interface MergeListener {
        void onMergeConfirmed();
    }

    public LayerMergeDialog(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.editor_dialog_layer_merge_cancel) {
            dismiss();
        } else if (view.getId() == R.id.editor_dialog_layer_merge_ok) {
            if (listener != null) {
                // Dismissed before the callback, so the dialog is already closing when the merge
                // starts.
                dismiss();
                listener.onMergeConfirmed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.editor_dialog_layer_merge, null);
        setContentView(rootView);
        cancelButton = rootView.findViewById(R.id.editor_dialog_layer_merge_cancel);
        okButton = rootView.findViewById(R.id.editor_dialog_layer_merge_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        DisplayMetrics d = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 95% of the display width, e.g. 1080 px gives 1026; height wraps the content and
        // the dim behind the dialog is set to half.
        p.width = (int) (d.widthPixels * 0.95F);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.dimAmount = 0.5F;
        getWindow().setAttributes(p);
    }
}
