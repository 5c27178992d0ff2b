// Stand-in for the maker's promotion SDK (not served): the exit dialog, shown without an ad; Exit
// finishes the activity that shows it, Cancel closes the dialog.
package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.fenvaro.promotionsdk.R;

public class ExitDialog extends AppCompatDialogFragment {
    public static final String TAG = "ExitDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.promotion_exit_title)
                .setMessage(R.string.promotion_exit_message)
                .setPositiveButton(R.string.promotion_exit, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.promotion_cancel, null)
                .create();
    }
}
