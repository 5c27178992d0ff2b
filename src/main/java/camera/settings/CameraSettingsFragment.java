/*
 * Builds the camera settings screen and routes its clicks. onCreate backs the preference manager
 * with the PrefsManager singleton and inflates camera_settings. It then removes entries whose data
 * or conditions are absent, and fills the back and front picture size lists from comma-separated
 * strings in that store, with labels from parseResolutions. onPreferenceTreeClick dispatches by
 * key to activities, a rating flow, an update check, a dialog or a theme reset that finishes the
 * host activity. onResume refreshes the recommend entry's count, and both divider setters swap
 * their arguments for a zero height and a transparent drawable.
 */
package camera.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Size;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import promotion.AdsChecker;

import app.camera.Features;
import app.media.DelegatingPreferences;
import app.prefs.PrefsManager;

import camera.selfie.editor.R;

import com.fenvaro.camera.data.PreferenceRecommend;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.update.UpdateManager;
import net.fenvaro.android.xmlparser.widget.dialog.DialogHelper;

import promotion.FeatureGate;

import camera.AspectRatio;

/**
 * settingsStore and screen are filled in onCreate and are the store and root screen used for all
 * pruning; host is set in onAttach and stays null when the context does not implement
 * DialogCallback.
 */
public class CameraSettingsFragment extends PreferenceFragmentCompat {
    public PrefsManager settingsStore;
    public PreferenceScreen screen;
    public DialogCallback host;

    public interface DialogCallback {
        void onDialogDismissed();
    }

    @Override
    public final void setDividerHeight(int flags) {
        // the divider height is always forced to zero, whatever is requested
        super.setDividerHeight(0);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A plain instanceof check: any other context leaves host null, so any use of it must
        // check for null first.
        if (context instanceof DialogCallback) {
            host = (DialogCallback) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        // The singleton doubles as the fragment's PreferenceDataStore and, through the
        // DelegatingPreferences reference below, as the source of the stored size lists.
        PrefsManager prefs = PrefsManager.getInstance(getContext());
        this.settingsStore = prefs;

        PreferenceManager hScreen = getPreferenceManager();
        // Set before inflating, so the inflated preferences load their values from this store and
        // write changes back to it rather than to the default SharedPreferences.
        hScreen.setPreferenceDataStore(prefs);

        // inflate the settings screen and attach it to the preference manager
        addPreferencesFromResource(R.xml.camera_settings);

        this.screen = getPreferenceScreen();

        DelegatingPreferences prefsManager = this.settingsStore;
        Size maxSize = Features.maxSize;

        PreferenceScreen rootPreferences = this.screen;

        ListPreference sizeBackPref = (ListPreference) findPreference("pref_picture_size_back");
        ListPreference sizeFrontPref = (ListPreference) findPreference("pref_picture_size_front");
        String supportedSizeFrontFlat = null;
        // Despite the variable's name this reads the back camera's list. A null result means
        // nothing was stored and removes the entry below; an empty string keeps the entry with a
        // single 1280x720 fallback.
        supportedSizeFrontFlat = prefsManager.getString("pref_camera_support_size_back", supportedSizeFrontFlat);
        String supportedSizeFrontFlatFlat = null;
        supportedSizeFrontFlatFlat = prefsManager.getString("pref_camera_support_size_front", supportedSizeFrontFlatFlat);

        // Removed when the XML lacks the preference or no back list is stored.
        if (sizeBackPref == null || supportedSizeFrontFlat == null) {
            rootPreferences.removePreferenceRecursively("pref_picture_size_back");
        } else {
            String[] cameraSizes;
            // Values and labels both come from splitting the same string on commas, so the two
            // arrays stay index-aligned: "1920x1080,1280x720" gives two values and two labels, and
            // an empty string gives one of each.
            if (TextUtils.isEmpty(supportedSizeFrontFlat)) {
                cameraSizes = new String[]{"1280x720"};
            } else {
                cameraSizes = supportedSizeFrontFlat.split(",");
            }
            sizeBackPref.setEntries(parseResolutions(supportedSizeFrontFlat, ctx));
            sizeBackPref.setEntryValues(cameraSizes);
        }

        // Same test as above, so the related pref_picture_back entry goes exactly when the size
        // list does.
        if (sizeBackPref == null || supportedSizeFrontFlat == null) {
            rootPreferences.removePreferenceRecursively("pref_picture_back");
        }

        // Mirrors the back camera handling, using the front list and keys.
        if (sizeFrontPref == null || supportedSizeFrontFlatFlat == null) {
            rootPreferences.removePreferenceRecursively("pref_picture_size_front");
        } else {
            String[] supportedVideoSizesFront;
            if (TextUtils.isEmpty(supportedSizeFrontFlatFlat)) {
                supportedVideoSizesFront = new String[]{"1280x720"};
            } else {
                supportedVideoSizesFront = supportedSizeFrontFlatFlat.split(",");
            }
            sizeFrontPref.setEntries(parseResolutions(supportedSizeFrontFlatFlat, ctx));
            sizeFrontPref.setEntryValues(supportedVideoSizesFront);
        }

        if (sizeFrontPref == null || supportedSizeFrontFlatFlat == null) {
            rootPreferences.removePreferenceRecursively("pref_picture_front");
        }

        // Optional entries are pruned by key; removePreferenceRecursively also searches nested
        // categories and returns false rather than failing when the key is absent.
        if (AdsChecker.isAdsRemoved(getActivity())) {
            rootPreferences.removePreferenceRecursively("pref_camera_ad_key");
        }
        if (!FeatureGate.isEnabled(getActivity())) {
            rootPreferences.removePreferenceRecursively("pref_recommend_key");
        }

        BaseBundle argumentBundle = getArguments();
        // Only an explicit false removes the theme entry: no arguments, or arguments without the
        // key, default to true and keep it.
        if (argumentBundle != null && !argumentBundle.getBoolean("show_style_dialog", true)) {
            rootPreferences.removePreferenceRecursively("pref_main_theme_mode");
        }

        // An absent flag reads as false, so the shutter sound switch shows only once true has been
        // stored.
        if (!this.settingsStore.getBoolean("key_is_support_disable_shutter_sound", false)) {
            rootPreferences.removePreferenceRecursively("pref_camera_shutter_sound");
        }

        // The summary is a fixed path under external storage, DCIM plus /Camera, and is not read
        // from the store.
        String defaultSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
        Preference preference = findPreference("pref_save_image_key");
        if (preference != null) {
            preference.setSummary(defaultSaveDir + "/Camera");
        }
    }

    /**
     * Permission results are ignored here.
     */
    @Override
    public final void onRequestPermissionsResult(int i, String[] strings, int[] i2s) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The recommend entry may have been removed in onCreate when the feature gate is off, hence
        // the null check.
        if (findPreference("pref_recommend_key") != null) {
            ((PreferenceRecommend) findPreference("pref_recommend_key")).updateCount();
        }
    }

    /**
     * Turns a comma-separated list of WxH tokens into display labels in the same order. Tokens
     * that AspectRatio.of recognises use its title after two spaces; the others get their ratio
     * reduced by the greatest common divisor. Null or empty input yields one "1280 x 720 (16:9)"
     * label, matching the fallback value used in onCreate.
     */
    public static String[] parseResolutions(String encoded, Context ctx) {
        if (TextUtils.isEmpty(encoded)) {
            return new String[]{"1280 x 720 (16:9)"};
        }

        String[] tokens = encoded.split(",");
        String[] result = new String[tokens.length];
        int i = 0;
        while (i < tokens.length) {
            AspectRatio ar = AspectRatio.of(tokens[i]);
            if (ar == null) {
                // Precondition: each token is two positive integers joined by x; a token without x
                // or with non-digits throws, and a zero side would keep a and b from ever becoming
                // equal.
                String[] dimensions = tokens[i].split("x");
                int width = Integer.parseInt(dimensions[0]);
                int height = Integer.parseInt(dimensions[1]);
                int a = width;
                int b = height;
                // greatest common divisor by repeated subtraction
                while (true) {
                    // Subtracting the smaller from the larger keeps the gcd unchanged. Tracing
                    // 1920x1080: (1920,1080), (840,1080), (840,240), (600,240), (360,240),
                    // (120,240), (120,120), so the gcd is 120.
                    int diff = a - b;
                    if (diff == 0) {
                        break;
                    }
                    if (a > b) {
                        a = diff;
                    } else {
                        b = b - a;
                    }
                }
                int g = a;
                // g equals a, so both divisions use the gcd: 1920/120 and 1080/120 give 16:9.
                int ratioWidth = width / a;
                String ratioHeight = String.valueOf(height / g);
                result[i] = tokens[i] + " (" + ratioWidth + ":" + ratioHeight + ")";
            } else {
                result[i] = tokens[i] + "  (" + ar.getTitle(ctx) + ")";
            }
            i++;
        }
        return result;
    }

    /**
     * Handled keys return true to consume the click; any other key returns false without calling
     * super. Switching on a String throws NullPointerException when the clicked preference has no
     * key.
     */
    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "pref_camera_ad_rate_4_us":
                FeatureGate.rate(getActivity());
                return true;
            case "pref_main_theme_mode": {
                PrefsManager headScreen = this.settingsStore;
                // Clears the inited flag in the store, then finishes the hosting activity instead
                // of opening a screen.
                headScreen.saveBoolean("pref_main_theme_mode_inited", false);
                requireActivity().finish();
                return true;
            }
            case "pref_privacy_key":
                PrivacyActivity.start(requireContext());
                return true;
            case "pref_camera_update_key": {
                FragmentActivity activity = getActivity();
                // A new UpdateManager per click; it receives getActivity(), which is null if the
                // fragment is detached.
                UpdateManager changeObserver = new UpdateManager();
                changeObserver.checkInAppUpdate(activity);
                return true;
            }
            case "pref_camera_ad_key": {
                // looked up for its side effects only
                AdsHelper.getInstance(AbstractApplication.getApplication());
                FragmentActivity widgetInt = requireActivity();
                // SettingsHost carries this fragment into the dialog as its listener.
                SettingsHost listener = new SettingsHost(this);
                DialogHelper.show(widgetInt, "", true, listener);
                return true;
            }
            case "pref_recommend_key":
                startActivity(new Intent(getActivity(), GiftWithGameActivity.class));
                return true;
            case "pref_feedback_key": {
                int feedbackType = FeedbackActivity.UI_MODE;
                Intent intent = new Intent(requireContext(), FeedbackActivity.class);
                intent.putExtra("ui_mode", 1);
                requireContext().startActivity(intent);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Left empty: PreferenceFragmentCompat calls it from onCreate, and this class inflates in its
     * own onCreate after super returns.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * As with setDividerHeight, the requested drawable is ignored; color 0 is fully transparent.
     */
    @Override
    public final void setDivider(Drawable d2) {
        super.setDivider(new ColorDrawable(0));
    }

    @Override
    @SuppressLint("NewApi")
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
