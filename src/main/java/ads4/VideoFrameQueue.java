/*
 * Queues video frame timestamps and format changes for a FrameProcessor and decides when each
 * frame is released. tryQueueFrame registers frames and records format switches, render walks the
 * timestamp queue against the playback position and hands frames out through dropFrame, and flush
 * tears the processor down. The VideoRenderer owner supplies the state, speed and drop decisions,
 * and it is notified as frames are rendered. Most methods require renderer to be set, so they are
 * not meant to be called after flush clears it.
 */
package ads4;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Surface;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import util.ElementParser;

public final class VideoFrameQueue {
    public final VideoRenderer owner;
    public final FrameReleaseTimer timer;
    public final ClockInfo clock;
    /**
     * Release times in microseconds of frames waiting for output; render and dropFrame always
     * consume from the head.
     */
    public final ArrayDeque timestamps;
    /**
     * Pairs of (position, format) for format switches not yet reached; render promotes the head
     * entry into lastOutput.
     */
    public final ArrayDeque pendingFormats;
    public FrameProcessor renderer;
    /**
     * Limit on pending frames; it starts at -1, and tryQueueFrame refuses to run until it is set.
     */
    public int capacity;
    public boolean ready;
    public Handler handler;
    public CopyOnWriteArrayList listeners;
    public Pair currentSurface;
    public Pair lastOutput;
    public boolean lastBufferQueued;
    /**
     * render treats this value as nothing pending and resets the field to it after updating the
     * clock.
     */
    public long pendingStartTime;

    public VideoFrameQueue(FrameReleaseTimer timer, VideoRenderer owner) {
        this.owner = owner;
        this.timer = timer;
        timestamps = new ArrayDeque();
        pendingFormats = new ArrayDeque();
        capacity = -1;
        ready = true;
        clock = ClockInfo.DEFAULT;
        pendingStartTime = -9223372036854775807L;
    }

    /**
     * Unlike flush, this keeps the renderer and needs a non-null handler, since it is called
     * without a check.
     */
    public final void release() {
        ElementParser.checkNotNull(renderer);
        renderer.flush();
        timestamps.clear();
        handler.removeCallbacksAndMessages(null);
        if (lastBufferQueued) {
            lastBufferQueued = false;
        }
    }

    /**
     * Stops at the first frame that must wait, so frames are always released in timestamp order.
     */
    public final void render(long positionUs, long startRealtimeUs) {
        ElementParser.checkNotNull(renderer);
        while (!timestamps.isEmpty()) {
            int state = owner.state;
            // Only owner state 2 counts as started; otherwise frames are never released here.
            boolean started = state == 2;

            Long peek = (Long) timestamps.peek();
            Objects.requireNonNull(peek);
            long bufferTimeUs = peek;

            long nowUs = SystemClock.elapsedRealtime() * 1000L;
            // Position gaps are scaled by playback speed; for example buffer 1,100,000, position
            // 1,000,000 and speed 2.0 give 50,000 µs.
            long earlyUs = (long) ((double) (bufferTimeUs - positionUs) / owner.playbackSpeed);
            if (started) {
                // Once started, real time elapsed since startRealtimeUs is taken off, so in the
                // example 10,000 µs elapsed leave 40,000.
                earlyUs -= nowUs - startRealtimeUs;
            }
            if (owner.shouldDropFrame(positionUs, earlyUs)) {
                dropFrame(-1L);
                return;
            }
            if (!started || positionUs == owner.startPositionUs) return;
            // A frame more than 50,000 µs early stays queued for a later call.
            if (earlyUs > 50000L) return;

            timer.onNextFrame(bufferTimeUs);
            long earlyNs = earlyUs * 1000L;
            long deadlineNs = System.nanoTime() + earlyNs;
            // earlyUs is recomputed from the adjusted release time, so the lateness check below
            // uses the time the timer chose.
            long releaseTimeNs = timer.adjustReleaseTime(deadlineNs);
            earlyUs = (releaseTimeNs - System.nanoTime()) / 1000L;

            // A too-late frame is dropped and the loop moves on to the next queued frame, which
            // may still be in time.
            if (VideoRenderer.isTooLate(earlyUs)) {
                dropFrame(-2L);
                continue;
            }

            // A format switch takes effect only once a frame past its position is released;
            // lastOutput must already be set by tryQueueFrame.
            if (!pendingFormats.isEmpty() && bufferTimeUs > (Long) ((Pair) pendingFormats.peek()).first) {
                lastOutput = (Pair) pendingFormats.remove();
            }

            long frameReleaseTimeNs = releaseTimeNs;
            VideoRenderer owner = this.owner;
            long presentationTimeUs = owner.streamInfo.offsetUs;
            Format format = (Format) lastOutput.second;

            // The clock update fires once, for the first frame at or past the pending start time.
            if (pendingStartTime != -9223372036854775807L && bufferTimeUs >= pendingStartTime) {
                pendingStartTime = -9223372036854775807L;
                owner.updateClock(clock);
            }

            dropFrame(frameReleaseTimeNs);
        }
    }

    /**
     * After this, isInitialized returns false and every method that checks renderer fails until a
     * new one is set.
     */
    public final void flush() {
        FrameProcessor renderer = this.renderer;
        Objects.requireNonNull(renderer);
        renderer.release();
        this.renderer = null;
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        CopyOnWriteArrayList listeners = this.listeners;
        if (listeners != null) {
            listeners.clear();
        }
        timestamps.clear();
        ready = true;
    }

    public final void onFormatChanged(Format format) {
        FrameProcessor renderer = this.renderer;
        Objects.requireNonNull(renderer);
        int width = format.width;
        int height = format.height;
        long positionUs = owner.streamInfo.offsetUs;
        // Zero or negative sizes fail here before the renderer sees the new input stream.
        ElementParser.checkArgument(width > 0, androidx.appcompat.app.w_2.b("width must be positive, but is: ", width));
        ElementParser.checkArgument(height > 0, "height must be positive, but is: " + height);
        renderer.registerInputStream();
        // Clearing the flag lets tryQueueFrame accept frames again after an end-of-stream buffer.
        if (lastBufferQueued) {
            lastBufferQueued = false;
        }
    }

    public final void setSurface(Surface surface, SurfaceSize frameSize) {
        Pair currentSurface = this.currentSurface;
        if (currentSurface != null) {
            Surface surface2 = (Surface) currentSurface.first;
            if (surface2.equals(surface)) {
                SurfaceSize size = (SurfaceSize) this.currentSurface.second;
                // The same surface with an equal size changes nothing; a null frameSize never
                // matches, so it is stored and then fails requireNonNull if initialized.
                if (size.equals(frameSize)) return;
            }
        }

        this.currentSurface = Pair.create(surface, frameSize);
        // Before initialization the pair is only stored, so the renderer is not told.
        if (isInitialized()) {
            FrameProcessor renderer = this.renderer;
            Objects.requireNonNull(renderer);
            Objects.requireNonNull(frameSize);
            renderer.onOutputSurfaceChanged();
        }
    }

    public final boolean tryQueueFrame(Format format, long positionUs, boolean lastBuffer) {
        ElementParser.checkNotNull(renderer);
        // Frames can be queued only after capacity is set and before the last buffer has been
        // queued.
        ElementParser.checkState(capacity != -1);
        ElementParser.checkState(!lastBufferQueued);

        // Returns false without side effects when full; for example, with capacity 3 and 3 pending
        // frames the caller must retry.
        if (renderer.getPendingFrameCount() >= capacity) return false;

        renderer.registerInputFrame();
        Pair lastOutput = this.lastOutput;
        if (lastOutput == null) {
            lastOutput = Pair.create(positionUs, format);
            this.lastOutput = lastOutput;
        } else {
            Object lastFormat = lastOutput.second;
            // Each frame is compared with lastOutput rather than the newest pending entry, so
            // consecutive frames in a new format each add an entry until render promotes one.
            if (!ObjectUtil.areEqual(format, lastFormat)) {
                pendingFormats.add(Pair.create(positionUs, format));
            }
        }

        if (lastBuffer) {
            lastBufferQueued = true;
        }
        return true;
    }

    /**
     * Hands the output frame to the renderer with its release time (-2 drops it) and removes the
     * head timestamp, so the queue must be non-empty.
     */
    public final void dropFrame(long releaseTimeNs) {
        ElementParser.checkNotNull(renderer);
        renderer.renderOutputFrame(releaseTimeNs);
        timestamps.remove();
        owner.lastRenderTimeUs = SystemClock.elapsedRealtime() * 1000L;
        // -2 marks a frame that was dropped for being too late
        if (releaseTimeNs != -2L) {
            // Frames released with -1 or a real release time still count as rendered; only -2
            // skips the callback.
            owner.onFrameRendered();
        }
    }

    public final boolean isInitialized() {
        return renderer != null;
    }
}
