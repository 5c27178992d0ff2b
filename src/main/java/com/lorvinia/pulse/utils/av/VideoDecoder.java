/*
 * Decodes compressed video packets through a MediaCodec that renders into an OutputSurface created
 * on the caller's GL context, then draws each kept frame into a caller texture at the output size.
 * open configures the codec from either a ready MediaFormat or the raw fields of OpenParam. The
 * caller then alternates sendPacket, which queues one packet with a millisecond pts or the
 * end-of-stream marker for empty data, and receiveFrame, which drains one output buffer and
 * returns its millisecond pts or a negative status. flush resets decode state between these calls,
 * close releases codec and surface, and both calls share one poll timeout.
 */
package com.lorvinia.pulse.utils.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.lorvinia.pulse.utils.gl.GLContext;
import com.lorvinia.pulse.utils.gl.GLUtil;
import com.lorvinia.pulse.utils.gl.OutputSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {
    /**
     * When format is set, its mime, width, height and rotation are used and codec, width, height,
     * rotation and codecData here are not read; outWidth and outHeight override the output size
     * only when both are positive.
     */
    public static class OpenParam {
        public int width = 0;
        public int height = 0;
        public double stretch = 1;
        public int outWidth = 0;
        public int outHeight = 0;
        public int outFramerate = 0;
        public int codec = 0;
        public int rotation = 0;
        public byte[] codecData = null;
        public MediaFormat format = null;
    }

    private MediaCodec mDecoder = null;
    private MediaFormat mInputFormat = null;
    private MediaFormat mConfiguredFormat = null;
    private MediaFormat mOutFormat = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private OutputSurface mOutSurface = null;

    private int mOutWidth = 0;
    private int mOutHeight = 0;
    private int mInWidth = 0;
    private int mInHeight = 0;
    private double mStretch = 1.0;

    /**
     * Length of one output frame slot in milliseconds; -1 keeps every frame.
     */
    private long mOutFrameTime = -1;
    private long mLastOutTime = -1;

    private boolean mEOSSet = false;
    private boolean mDecoderDone = false;

    private long mSendCount = 0;
    private long mRecvCount = 0;
    /**
     * Frames more than 50 ms earlier than this are decoded but not drawn; -1 disables the check,
     * and flush does not reset it.
     */
    private long mMinRecvTS = -1;
    /**
     * Slot index of the last drawn frame, compared with each new frame's slot.
     */
    private long mFramePos = -1;

    private boolean mReady = false;
    /**
     * Poll timeout in microseconds; receiveFrame grows it while output is late and resets it on
     * the next buffer, and sendPacket waits with its current value.
     */
    private long mTimeOutUs = 10_000;

    /**
     * Scales the larger side down to maxWidthHeight keeping the aspect ratio, then rounds both
     * sides down to even numbers: 1920x1080 with 1280 gives 1280x720. A limit of 0 returns null,
     * and sizes within the limit are only rounded to even.
     */
    private static int[] calculateSize(int width, int height, int maxWidthHeight) {
        int[] res = null;

        int w = width;
        int h = height;

        if (maxWidthHeight != 0) {
            if (width > maxWidthHeight || height > maxWidthHeight) {

                double ratio = (double) width / (double) height;

                if (ratio >= 1.0) {
                    w = maxWidthHeight;
                    h = (int) (w / ratio);
                } else {
                    h = maxWidthHeight;
                    w = (int) (h * ratio);
				}
            }

            res = new int[2];
            res[0] = (w / 2) * 2;
            res[1] = (h / 2) * 2;
        }

        return res;
    }

    /**
     * Sets rotation only when non-zero and returns whatever CodecUtil.setupFormatCSD returns for
     * the codec data.
     */
    private static int setupFormat(MediaFormat format, OpenParam p) {
        if (p.rotation != 0) {
            format.setInteger(MediaFormat.KEY_ROTATION, p.rotation);
        }

        int offset = CodecUtil.setupFormatCSD(format, p.codecData);

        return offset;
    }

    public int open(OpenParam param, GLContext glContext) {
        // A second open on a ready decoder returns 0 without changing anything.
        if (mReady)
            return 0;

        mInputFormat = param.format;

        String mime = "";
        int rotation = 0;
        int w = 0;
        int h = 0;

        if (mInputFormat != null) {
            mime = mInputFormat.getString(MediaFormat.KEY_MIME);

            if (mInputFormat.containsKey(MediaFormat.KEY_ROTATION))
                rotation = mInputFormat.getInteger(MediaFormat.KEY_ROTATION);

            if (mInputFormat.containsKey(MediaFormat.KEY_WIDTH))
                w = mInputFormat.getInteger(MediaFormat.KEY_WIDTH);

            if (mInputFormat.containsKey(MediaFormat.KEY_HEIGHT))
                h = mInputFormat.getInteger(MediaFormat.KEY_HEIGHT);

        } else {
            mime = CodecUtil.getMIME(param.codec);

            w = param.width;
            h = param.height;
            rotation = param.rotation;

            mInputFormat = MediaFormat.createVideoFormat(mime, w, h);

            if (param.rotation != 0)
                mInputFormat.setInteger(MediaFormat.KEY_ROTATION, param.rotation);

            CodecUtil.setupFormatCSD(mInputFormat, param.codecData);
        }

        try {
            mDecoder = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "open() failure!, return -1");
            return -1;
        }

        mOutSurface = new OutputSurface();

        mOutSurface.create(glContext);

        // Configure and start failures return -4 and -5, and each releases both the codec and the
        // surface.
        try {
            mDecoder.reset();

            mDecoder.configure(mInputFormat, mOutSurface.getSurface(), null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "open() failure!, return -4");
            mDecoder.release();
            mOutSurface.release();
            return -4;
        }

        mConfiguredFormat = mDecoder.getOutputFormat();

        try {
            mDecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "open() failure!, return -5");
            mDecoder.release();
            mOutSurface.release();
            return -5;
        }

        // A rotation of 90 or 270 swaps the sides, so a 1920x1080 stream rotated 90 gives
        // 1080x1920, which is also the output size unless OpenParam overrides it.
        if (rotation % 180 != 0) {
            mInWidth = h;
            mInHeight = w;
        } else {
            mInWidth = w;
            mInHeight = h;
        }

        if (param.outWidth > 0 && param.outHeight > 0) {
            mOutWidth = param.outWidth;
            mOutHeight = param.outHeight;
        } else {
            mOutWidth = mInWidth;
            mOutHeight = mInHeight;
        }

        if (param.outFramerate > 0) {
            // Integer division comes first: 30 fps gives 1000 / 30 = 33 ms per slot, which is then
            // divided by mStretch.
            mOutFrameTime = (long) (( (long)(1000 / param.outFramerate) ) / mStretch);
        }

        mReady = true;
        Log.i(TAG, "width : " + mOutWidth);
        Log.i(TAG, "height : " + mOutHeight);

        Log.e(TAG, "STAT outFramerate : " + param.outFramerate
                + ", ft: " + mOutFrameTime
                + ", stretch: " + mStretch);

        Log.i(TAG, "init() success");

        GLUtil.checkEglError("open out...");
        return 0;
    }

    public void close() {

        Log.i(TAG, "close() : " + mReady);

        if (!mReady)
            return;

        try {
            mDecoder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDecoder.release();

        mOutSurface.release();

        mReady = false;

    }

    public void flush() {

        if (!mReady)
            return;

        Log.w(TAG, "flush()");

        try {
            mDecoder.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // End-of-stream flags, counters and slot state are cleared so the first frame afterwards
        // is drawn whatever its slot; mMinRecvTS and the poll timeout keep their values.
        mEOSSet = false;
        mDecoderDone = false;
        mSendCount = 0;
        mRecvCount = 0;
        mLastOutTime = -1;
        mFramePos = -1;
    }

    public int getHeight() {
        return mOutHeight;
    }

    public int getWidth() {
        return mOutWidth;
    }

    public int sendPacket(byte[] data, long pts) {

        if (!mReady)
            return -1;

        // Once the end-of-stream marker is queued, further packets are refused until flush.
        if (mEOSSet || mDecoderDone) {
            Log.e(TAG, "sendPacket() error: illegal state");
            return -88;
        }

        long timeOut = mTimeOutUs;

        if (data != null && data.length > 0) {
            if (pts < 0) {
                Log.e(TAG, "sendPacket() error: invalid argument, pts: " + pts);
                return -88;
            }
        }else{
            Log.w( TAG, "sendPacket() send EOS");
            // Null or empty data means end of stream, and a timeout of -1 makes the dequeue wait
            // until an input buffer is free.
            timeOut = -1;
        }

        int in_id = -1;

        // Up to four attempts, each waiting the current timeout; if none yields a buffer, -66 is
        // returned and the packet has not been consumed.
        for (int i = 4; i > 0 && in_id < 0; i--) {
            try {
                in_id = mDecoder.dequeueInputBuffer(timeOut);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "mDecoder.dequeueInputBuffer() failure!");
                return 111;
            }
        }

        if (in_id < 0) {
            Log.w(TAG, "sendPacket() retry");
            return -66;
        }

        ByteBuffer buf = null;
        try {
            buf = mDecoder.getInputBuffer(in_id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "mDecoder.getInputBuffer() failure!");
            return 112;
        }

        if (data != null && data.length > 0) {
            buf.put(data);
            // pts arrives in milliseconds and is queued in microseconds, matching the division by
            // 1000 in receiveFrame.
            mDecoder.queueInputBuffer(in_id, 0, data.length, pts * 1000, 0);
        } else {
            Log.e( TAG,"sendPacket: sent EOS ");
            mDecoder.queueInputBuffer(in_id, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mEOSSet = true;
        }

        mSendCount++;

        return in_id;
    }

    /**
     * Returns the drawn frame's pts in milliseconds, -66 when nothing was drawn, -88 after end of
     * stream, or -1 when not open.
     */
    public long receiveFrame(int out_texture) {

        if (!mReady)
            return -1;

        if (mDecoderDone) {
            Log.w(TAG, "receiveFrame() : decode done!");
            return -88;
        }

        int out_id = -1;
        long toUs = mTimeOutUs;

        if (mEOSSet) {
            Log.w(TAG, "receiveFrame(), draining :" + mEOSSet);
            // wait without timeout while draining
            toUs = -1;
        }

        try {
            out_id = mDecoder.dequeueOutputBuffer(mBufferInfo, toUs);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ZZZR dequeueOutputBuffer() failure! : ");
            // A failed dequeue is marked -111 and handled below by drawing a blank frame.
            out_id = -111;
        }

        long ret_ts = -1;

        if (out_id >= 0) {

            mTimeOutUs = 10_000;

            boolean render = mBufferInfo.size != 0;
            long ptsUs = mBufferInfo.presentationTimeUs;
            long pts = mBufferInfo.presentationTimeUs / 1000;
            long frm_pos = -1;

            try {
                // With mMinRecvTS at 1000, a frame at 940 ms is dropped (990 < 1000) but one at
                // 960 ms is drawn.
                if (mMinRecvTS >= 0 && pts + 50 < mMinRecvTS) {
                    render = false;
                }

                if (mOutFrameTime > 0) {
                    // With 33 ms slots, frames at 100 ms and 120 ms both land in slot 3, so only
                    // the first one drawn is kept. mLastOutTime stays -1 until a frame is drawn,
                    // so the first frame after open or flush is never skipped this way.
                    frm_pos = (long) ((ptsUs / 1000.0) / mOutFrameTime);

                    // skip frames that fall into the same output frame slot as the last rendered one
                    if (mOutFrameTime > 0 && mLastOutTime >= 0) {
                        if (frm_pos == mFramePos)
                            render = false;
                    }
                }

                // Releasing with render true is what sends the image to the surface, so it comes
                // before awaitNewImage and drawImageTo below.
                mDecoder.releaseOutputBuffer(out_id, render);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "ZZZR releaseOutputBuffer() failure! : ");
            }

            Log.e(TAG, "XXXXXXX dequeOutputBuffer:  got : " + pts + " :" + mMinRecvTS + " .. " + render + " frm_pos : " + frm_pos);

            if (render) {
                mOutSurface.awaitNewImage();

                int glErr = mOutSurface.drawImageTo(out_texture, mOutWidth, mOutHeight);
                if (glErr != 0) {
                    Log.e(TAG, "render new image : glerror :" + glErr);
                }

                mRecvCount++;
                ret_ts = pts;

                mLastOutTime = pts;
                mFramePos = frm_pos;
            }

            // End of stream is noted even on a dropped or empty buffer, and later calls then
            // return -88.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "video decoder: EOS");
                mDecoderDone = true;
                Log.e(TAG, "dequeOutputBuffer: BUFFER_FLAG_END_OF_STREAM");
            }

            // -66 tells the caller that no frame was drawn on this call.
            if (!render) {
                ret_ts = -66;
            }

        } else if (out_id == MediaCodec.INFO_TRY_AGAIN_LATER) {

            // Each empty poll doubles the wait: 10, 20, 40 ms and so on up to 160 ms, until a
            // buffer arrives.
            if (mTimeOutUs < 160_000) mTimeOutUs *= 2;
            Log.e(TAG, "dequeOutputBuffer: INFO_TRY_AGAIN_LATER current time out " + mTimeOutUs);
            ret_ts = -66;
        } else if (out_id == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mOutFormat = mDecoder.getOutputFormat();
            Log.i(TAG, "dequeOutputBuffer: INFO_OUTPUT_FORMAT_CHANGED");

            ret_ts = -66;
        }else if(out_id == -111){
            // The blank image gets a synthetic timestamp of one second per frame received so far:
            // after three frames it is 3000.
            ret_ts = mRecvCount * 1000;

            mRecvCount++;

            mLastOutTime = ret_ts;
            mOutSurface.drawBlankImageTo(out_texture,mOutWidth,mOutHeight);
            Log.e( TAG,"dequeOutputBuffer: bad es,  pts : " + ret_ts);
        } else {
            Log.e(TAG, "dequeOutputBuffer: other : " + out_id);
            ret_ts = -66;
        }

        return ret_ts;
    }

    /**
     * A negative value turns the minimum timestamp check off.
     */
    public void setMinReceiveTimestamp(long ts) {
        mMinRecvTS = ts;
    }

    private static final String TAG = "pulse." + VideoDecoder.class.getSimpleName();
}
