// Stand-in for the maker's promotion SDK (not served): the rate dialog. Rate only records the
// answer under "APP_RATE", which MainActivity reads (no store is opened); Exit finishes the
// activity that shows it.
package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import net.fenvaro.promotionsdk.R;

public class RateDialog extends AppCompatDialogFragment {
    public static final String TAG = "RateDialog";

    /**
     * Once Rate was pressed, APP_RATE is true and MainActivity stops showing this dialog on back.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.promotion_rate_title)
                .setMessage(R.string.promotion_rate_message)
                .setPositiveButton(R.string.promotion_rate, (dialog, which) ->
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("APP_RATE", true)
                                .apply())
                .setNegativeButton(R.string.promotion_exit, (dialog, which) -> activity.finish())
                .create();
    }
}
