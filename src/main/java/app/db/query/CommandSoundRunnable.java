/*
 * Runs one of two actions chosen by id. With id 0, it runs the Runnable target and then calls
 * scheduleNext on the QueuedTaskExecutor argument, even if the command throws. With any other id,
 * it builds a single-stream SoundPool on the CountDownView.BeepSound target the first time, then
 * loads the one-beep and two-beep raw sounds with the Context argument.
 */
package app.db.query;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.CountDownView;

/**
 * Runnable that either runs a queued command or loads the count-down beep sounds,
 * chosen by {@link #id}.
 */
public final class CommandSoundRunnable implements Runnable {
    public final int id;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                {
                    Runnable command = (Runnable) this.target;
                    QueuedTaskExecutor executor = (QueuedTaskExecutor) this.argument;
                    try {
                        command.run();
                    } finally {
                        executor.scheduleNext();
                    }
                    return;
                }
            default:
                {
                    CountDownView.BeepSound beepSound = (CountDownView.BeepSound) this.target;
                    Context context = (Context) this.argument;
                    Log.d("CAM_CountDownView", "initSound ");
                    // Because of this null check, later runs reuse the first pool and its loaded
                    // ids instead of building and loading again.
                    if (beepSound.soundPool == null) {
                        // With setMaxStreams(1), only one beep stream plays at a time.
                        beepSound.soundPool = new SoundPool.Builder().setMaxStreams(1)
                                .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(4).build())
                                .build();
                        // SoundPool.load returns the id at once while decoding goes on in the
                        // background, so playing right after may find the sound not yet ready.
                        beepSound.beepOnceId = beepSound.soundPool.load(context, R.raw.beep_once, 1);
                        beepSound.beepTwiceId = beepSound.soundPool.load(context, R.raw.beep_twice, 1);
                    }
                    return;
                }
        }
    }

    public CommandSoundRunnable(Object target, Object argument, int id) {
        this.id = id;
        this.target = target;
        this.argument = argument;
    }
}
