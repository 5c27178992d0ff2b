// Stand-in for the maker's promotion SDK (not served): the coins dialog, showing the coins stored
// under "ads_coins" with an OK button.
package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.preference.PreferenceManager;

import net.fenvaro.promotionsdk.R;

/**
 * The ad reward adds to the stored count (MultiActionHandler writes coins + 10 to preferences);
 * coins keeps the count read when the dialog was attached.
 */
public class CoinsDialog extends AppCompatDialogFragment {
    /**
     * The default preferences; null until the dialog is attached.
     */
    public SharedPreferences preferences;
    public int coins;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        coins = preferences.getInt("ads_coins", 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.promotion_coins_title)
                .setMessage(getString(R.string.promotion_coins_message, coins))
                .setPositiveButton(R.string.promotion_ok, null)
                .create();
    }
}
