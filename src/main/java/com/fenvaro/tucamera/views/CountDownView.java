/*
 * Shows a per-second countdown over the camera view and takes a timed photo when it reaches zero.
 * updateCount displays a number, replays the exit animation, may play a tick sound, and schedules
 * message 1 on tickHandler one second later. Handling that message calls updateCount with one
 * less, so the count drives itself. At zero the view hides and drives the record view through
 * finishedListener. cancelCountDown removes the pending message to stop the chain.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView;

import db.CountDownListener;

import java.util.concurrent.Executor;

public class CountDownView extends ConstraintLayout {

    public final Context context;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs this view.
     */
    public final TickHandler tickHandler;
    public TextView countText;
    public int remainingSeconds = 0;
    public Animation exitAnimation;
    public CountDownFinishedListener finishedListener;
    public boolean soundEnabled;
    public SoundExecutor soundExecutor;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickHandler = new TickHandler();
        this.context = context;
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.count_down_exit);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        countText = findViewById(R.id.remaining_seconds);
    }



    public final void cancelCountDown() {
        // Does nothing when idle, so cancelling without a running countdown leaves visibility
        // unchanged.
        if (remainingSeconds > 0) {
            remainingSeconds = 0;
            tickHandler.removeMessages(1);
            setVisibility(View.INVISIBLE);
        }
    }

    public final boolean isCountingDown() {
        return remainingSeconds > 0;
    }

    public final void updateCount(int seconds) {
        remainingSeconds = seconds;
        if (seconds == 0) {
            setVisibility(View.INVISIBLE);
            // finishedListener must be a CountDownListener whose view is set; any other type fails
            // the cast here.
            CountDownListener listener = (CountDownListener) finishedListener;
            listener.view.shutterButton.setShowStop(false);
            RecordView.onCountDownDone(listener.view);
            listener.view.takePhotoWithTimer();
        } else {
            // countText is found in onFinishInflate, so a non-zero count needs the layout inflated
            // first.
            countText.setText(String.format(getResources().getConfiguration().locale, "%d", seconds));
            exitAnimation.reset();
            countText.clearAnimation();
            countText.startAnimation(exitAnimation);
            if (soundEnabled && soundExecutor != null) {
                // Sounds only in the last three seconds: soundIdOne at 1, soundIdTwo at 3 and 2.
                // Starting from 5, seconds 5 and 4 are silent and the photo is taken about five
                // seconds after the start.
                if (seconds == 1) {
                    soundExecutor.execute(new PlaySoundTask(soundExecutor, soundExecutor.soundIdOne));
                } else if (seconds <= 3) {
                    soundExecutor.execute(new PlaySoundTask(soundExecutor, soundExecutor.soundIdTwo));
                }

            }
            tickHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public void setCountDownFinishedListener(CountDownFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    public interface CountDownFinishedListener {
    }

    public static final class SoundExecutor implements Executor {
        public final HandlerThread thread;
        public final Handler handler;
        public SoundExecutor() {
            thread = new HandlerThread("CAM_CountDownView", 0);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        @Override
        public final void execute(Runnable command) {
            // post returns false once the HandlerThread's looper is quitting, so the command is
            // dropped and only logged.
            if (!handler.post(command)) {
                Log.e("CAM_CountDownView", thread.getName() + " is shutting down.");
            }
        }

        /**
         * soundPool and both ids must be assigned before a PlaySoundTask runs on this executor.
         */
        public SoundPool soundPool;
        public int soundIdOne;
        public int soundIdTwo;

    }

    /**
     * Plays one of the executor's sounds once, at full volume on both sides, on the executor's
     * thread.
     */
    public static final class PlaySoundTask implements Runnable {
        public final SoundExecutor soundExecutor;
        public final int soundId;

        public PlaySoundTask(SoundExecutor soundExecutor, int soundId) {
            this.soundExecutor = soundExecutor;
            this.soundId = soundId;
        }

        @Override
        public final void run() {
            soundExecutor.soundPool.play(soundId, 1f, 1f, 0, 0, 1.0f);
        }
    }

    public final class TickHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateCount(remainingSeconds - 1);
            }
        }
    }
}
