/*
 * Builds the count-down's sound pool lazily: run leaves a pool that the executor already holds
 * alone, and otherwise builds one with sonification audio attributes and stores it in the
 * executor's soundPool field.
 */
package tasks;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.fenvaro.tucamera.views.CountDownView;

/**
 * Runs on the count-down's sound thread and makes its sound pool, once; maxStreams sounds may
 * play at the same time.
 */
public final class SoundLoadTask implements Runnable {
    public final CountDownView.SoundExecutor executor;
    public final Context context;
    public final int maxStreams;

    public SoundLoadTask(CountDownView.SoundExecutor executor, Context context, int maxStreams) {
        this.executor = executor;
        this.context = context;
        this.maxStreams = maxStreams;
    }

    @Override
    public void run() {
        // A second run does nothing here, so repeated runs keep the first pool instead of building
        // more.
        if (executor.soundPool != null) {
            return;
        }
        // Marks the pool's sounds as interface feedback rather than media.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        executor.soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attributes).build();
    }
}
