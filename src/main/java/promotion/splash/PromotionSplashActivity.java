package promotion.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.callbacks.MultiActionHandler;

/**
 * The launcher's splash: it sets up its views, runs the subclass's step before the ads, then asks
 * for the ads and counts splashDelay down before going to the next screen and closing.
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
        onSetupViews();
        onBeforeAds();
        // The consent step is over at once: no consent form is asked for.
        new MultiActionHandler(this).onFinished();
    }

    /**
     * Asks for the splash's ad; the app shows none, so the countdown alone decides.
     */
    public void requestAds() {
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
