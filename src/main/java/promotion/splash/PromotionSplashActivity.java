package promotion.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import net.fenvaro.promotionsdk.R;

import app.camera.callbacks.MultiActionHandler;
import app.camera.callbacks.ToolbarActionHandler;
import app.gallery.media.MultiClickListener;
import consent.ConsentCallback;

/**
 * The launcher's splash: it shows the app's name and the terms text (a tap opens the terms through
 * setupContent), runs the subclass's step before the ads, asks for consent information and, where
 * required, the consent form; once that step is over (or failed) it asks for the ads and counts
 * splashDelay down before going to the next screen and closing.
 */
public abstract class PromotionSplashActivity extends AppCompatActivity {

    /**
     * How long the splash stays once the ads are asked for, in milliseconds.
     */
    public long splashDelay = 2000L;

    /**
     * Whether the countdown to the next screen runs.
     */
    public boolean timerRunning;

    /** The scrolling area that holds the terms text. */
    public ScrollView termsScrollView;

    /** No flag. */
    public static final int FLAG_NONE = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable countdownEnd = new Runnable() {
        @Override
        public void run() {
            timerRunning = false;
            if (!isFinishing()) {
                goToNextActivity();
                finish();
            }
        }
    };

    /** Opens the terms the splash shows. */
    public abstract void setupContent();

    /** Runs before the ads are asked for. */
    public abstract void onBeforeAds();

    /** Sets up the splash's views. */
    public abstract void onSetupViews();

    /** Starts the screen after the splash. */
    public abstract void goToNextActivity();

    /** The screen after the splash. */
    public abstract Class getNextActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_activity_splash);
        termsScrollView = findViewById(R.id.promotion_terms_scroll);
        findViewById(R.id.promotion_terms).setOnClickListener(new MultiClickListener(this, 3));
        onSetupViews();
        onBeforeAds();
        // The consent step ends in MultiActionHandler.onFinished, after the form or a failed update
        // alike (ToolbarActionHandler's kind plays no part in its failure listener).
        ConsentCallback consentCallback = new MultiActionHandler(this);
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> consentCallback.onFinished()),
                new ToolbarActionHandler(consentCallback, 2));
    }

    /**
     * Asks the app's ad code for the app-open ad over the splash; when none is loaded the
     * countdown alone decides.
     */
    public void requestAds() {
        AdsHelper.getInstance(getApplication()).attachActivity(this);
    }

    /**
     * Goes to the next screen after delayMs.
     */
    public void startCountdown(long delayMs) {
        handler.removeCallbacks(countdownEnd);
        handler.postDelayed(countdownEnd, delayMs);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownEnd);
        super.onDestroy();
    }
}
