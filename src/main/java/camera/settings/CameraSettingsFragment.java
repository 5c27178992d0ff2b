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
import androidx.preference.PreferenceInflater;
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

import ratio.AspectRatio;

/**
 * Settings screen; fills the picture-size lists from stored supported sizes and hides entries the
 * device or feature flags don't support.
 */
public class CameraSettingsFragment extends PreferenceFragmentCompat {
    public PrefsManager settingsStore;
    public PreferenceScreen screen;
    public DialogCallback host;

    public interface DialogCallback {
        void onDialogDismissed();
    }

    @Override
    public final void L1(int flags) {
        // the divider height is always forced to zero, whatever is requested
        PreferenceFragmentCompat.DividerDecoration config = g0;
        config.b = 0;
        i0.z0();
    }

    @Override
    public final void Z0(Context context) {
        super.Z0(context);
        // The host is kept only when the attached context implements DialogCallback; otherwise it
        // stays null.
        if (context instanceof DialogCallback) {
            host = (DialogCallback) context;
        }
    }

    @Override
    public final void a1(Bundle savedInstanceState) {
        super.a1(savedInstanceState);
        Context ctx = C0();
        PrefsManager prefs = PrefsManager.getInstance(C0());
        this.settingsStore = prefs;

        PreferenceManager hScreen = this.h0;
        hScreen.d = prefs;

        // inflate the settings screen and attach it to the preference manager
        Context styledContext = v1();
        PreferenceScreen root = this.h0.h;
        hScreen.f = true;
        PreferenceInflater inflater = new PreferenceInflater(styledContext, hScreen);

        XmlResourceParser parser = styledContext.getResources().getXml(R.xml.camera_settings);
        Preference parsed;
        // The parser is closed in finally, so it is released even when inflation throws.
        try {
            parsed = inflater.c(parser, root);
        } finally {
            parser.close();
        }

        PreferenceScreen newRoot = (PreferenceScreen) parsed;
        newRoot.w(hScreen);

        // Edits made while inflating are written back with apply(), which doesn't block.
        SharedPreferences.Editor editor = hScreen.e;
        if (editor != null) {
            editor.apply();
        }

        hScreen.f = false;
        PreferenceManager manager = this.h0;
        PreferenceGroup oldRoot = manager.h;
        // Only a root different from the current one is swapped in and flagged; inflating the same
        // root again changes nothing.
        boolean rootChanged = (newRoot != oldRoot);
        int flags = 0;
        if (rootChanged) {
            if (oldRoot != null) {
                oldRoot.z();
            }
            manager.h = newRoot;
            flags = 1;
        }

        if (flags != 0) {
            j0 = true;
            // At most one message 1 is queued at a time.
            if (k0 && !m0.hasMessages(1)) {
                m0.obtainMessage(1).sendToTarget();
            }
        }

        this.screen = (PreferenceScreen) this.h0.h;

        DelegatingPreferences prefsManager = this.settingsStore;
        Size maxSize = Features.maxSize;

        PreferenceScreen rootPreferences = this.screen;
        rootPreferences.P("pref_picture_size_back");
        rootPreferences.P("pref_picture_back");
        rootPreferences.P("pref_picture_size_front");
        rootPreferences.P("pref_picture_front");

        ListPreference sizeBackPref = (ListPreference) y("pref_picture_size_back");
        ListPreference sizeFrontPref = (ListPreference) y("pref_picture_size_front");
        String supportedSizeFrontFlat = null;
        // Supported sizes are stored as comma-separated WxH lists; a missing key (null) removes
        // both the size and picture entries for that camera.
        supportedSizeFrontFlat = (String) prefsManager.getString("pref_camera_support_size_back", supportedSizeFrontFlat);
        String supportedSizeFrontFlatFlat = null;
        supportedSizeFrontFlatFlat = (String) prefsManager.getString("pref_camera_support_size_front", supportedSizeFrontFlatFlat);

        if (sizeBackPref == null || supportedSizeFrontFlat == null) {
            rootPreferences.P("pref_picture_size_back");
        } else {
            String[] cameraSizes;
            // An empty list falls back to a single 1280x720 entry, matching the empty fallback
            // label of parseResolutions.
            if (TextUtils.isEmpty(supportedSizeFrontFlat)) {
                cameraSizes = new String[]{"1280x720"};
            } else {
                cameraSizes = supportedSizeFrontFlat.split(",");
            }
            // Labels and values come from the same comma split, so they stay index-aligned.
            sizeBackPref.O(parseResolutions(supportedSizeFrontFlat, ctx));
            sizeBackPref.c0_3 = cameraSizes;
        }

        if (sizeBackPref == null || supportedSizeFrontFlat == null) {
            rootPreferences.P("pref_picture_back");
        }

        if (sizeFrontPref == null || supportedSizeFrontFlatFlat == null) {
            rootPreferences.P("pref_picture_size_front");
        } else {
            String[] supportedVideoSizesFront;
            // An empty list falls back to a single 1280x720 entry, as for the back camera.
            if (TextUtils.isEmpty(supportedSizeFrontFlatFlat)) {
                supportedVideoSizesFront = new String[]{"1280x720"};
            } else {
                supportedVideoSizesFront = supportedSizeFrontFlatFlat.split(",");
            }
            sizeFrontPref.O(parseResolutions(supportedSizeFrontFlatFlat, ctx));
            sizeFrontPref.c0_3 = supportedVideoSizesFront;
        }

        if (sizeFrontPref == null || supportedSizeFrontFlatFlat == null) {
            rootPreferences.P("pref_picture_front");
        }

        if (AdsChecker.isAdsRemoved(A0())) {
            rootPreferences.P("pref_camera_ad_key");
        }
        if (!FeatureGate.isEnabled(A0())) {
            rootPreferences.P("pref_recommend_key");
        }

        BaseBundle argumentBundle = this.g;
        // The style entry is removed only when the argument is present and explicitly false; its
        // default is true.
        if (argumentBundle != null && !argumentBundle.getBoolean("show_style_dialog", true)) {
            rootPreferences.P("pref_main_theme_mode");
        }

        // A missing support flag counts as false, so the shutter-sound entry is hidden.
        if (!this.settingsStore.getBoolean("key_is_support_disable_shutter_sound", false)) {
            rootPreferences.P("pref_camera_shutter_sound");
        }

        String defaultSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
        Preference preference = y("pref_save_image_key");
        if (preference != null) {
            preference.H(defaultSaveDir + "/Camera");
        }
    }

    @Override
    public final void j1(int i, String[] strings, int[] i2s) {
    }

    @Override
    public final void k1() {
        M = true;
        // The recommend entry may have been removed in a1 when the feature gate is off, hence the
        // null check.
        if (y("pref_recommend_key") != null) {
            ((PreferenceRecommend) y("pref_recommend_key")).updateCount();
        }
    }

    /**
     * Turns "WxH,WxH" into labels with a ratio, e.g. "1920x1080" gives "1920x1080 (16:9)" via
     * divisor 120. Tokens AspectRatio.of recognises use its title instead. Every other token must
     * be two positive integers separated by x.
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
                String[] dimensions = tokens[i].split("x");
                int width = Integer.parseInt(dimensions[0]);
                int height = Integer.parseInt(dimensions[1]);
                int a = width;
                int b = height;
                // greatest common divisor by repeated subtraction
                while (true) {
                    // Subtract the smaller from the larger until both match, e.g. 1920,1080 →
                    // 840,1080 → 840,240 → 600,240 → 360,240 → 120,240 → 120,120.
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

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // A string switch needs a non-null key; a preference without one throws
        // NullPointerException here.
        String key = preference.k;
        switch (key) {
            case "pref_camera_ad_rate_4_us":
                FeatureGate.rate(A0());
                return true;
            case "pref_main_theme_mode": {
                PrefsManager headScreen = this.settingsStore;
                // The inited flag is cleared before the activity finishes.
                headScreen.saveBoolean("pref_main_theme_mode_inited", false);
                t1().finish();
                return true;
            }
            case "pref_privacy_key":
                PrivacyActivity.start(v1());
                return true;
            case "pref_camera_update_key": {
                FragmentActivity activity = A0();
                UpdateManager changeObserver = new UpdateManager();
                changeObserver.checkInAppUpdate(activity);
                return true;
            }
            case "pref_camera_ad_key": {
                // looked up for its side effects only
                AdsHelper.getInstance(AbstractApplication.getApplication());
                FragmentActivity widgetInt = t1();
                SettingsHost listener = new SettingsHost(this);
                DialogHelper.show(widgetInt, "", true, listener);
                return true;
            }
            case "pref_recommend_key":
                G1(new Intent(A0(), GiftWithGameActivity.class));
                return true;
            case "pref_feedback_key": {
                int feedbackType = FeedbackActivity.UI_MODE;
                Intent intent = new Intent(v1(), FeedbackActivity.class);
                intent.putExtra("ui_mode", 1);
                v1().startActivity(intent);
                return true;
            }
            default:
                // False leaves unhandled clicks to the default preference handling.
                return false;
        }
    }

    @Override
    public final void J1() {
    }

    @Override
    public final void K1(Drawable d2) {
        // The requested divider drawable is ignored; a transparent color (0) is always used.
        super.K1(new ColorDrawable(0));
    }

    @Override
    @SuppressLint("NewApi")
    public final void Y0(int requestCode, int resultCode, Intent data) {
        super.Y0(requestCode, resultCode, data);
    }

    @Override
    public final void e1() {
        super.e1();
    }
}
