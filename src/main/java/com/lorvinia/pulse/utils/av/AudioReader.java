/*
 * Decodes the audio track of a media file into raw PCM byte arrays, one decoder output buffer at a
 * time. open prepares an AVDemuxer and a MediaCodec decoder, then decodes the first frame to learn
 * the frame size and caches it. readNextFrame hands that cached frame out first, then feeds
 * demuxed packets into the decoder and returns the next non-empty output buffer. seekTo moves the
 * demuxer and flushes the decoder, and close releases both; these return early when open has not
 * succeeded.
 */
package com.lorvinia.pulse.utils.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioReader {

    /**
     * Result of one output poll: bufferIdx holds the raw dequeueOutputBuffer value, so it may be a
     * negative MediaCodec status, and pts and pcm stay -1 and null unless a buffer was actually
     * received.
     */
    public class DequeOutRes {
        public long pts = -1;
        public byte[] pcm = null;
        public int bufferIdx = -1;
    }

    private int mTrackIdx = -1;
    private long mDuration = 0;
    private int mSampleRate = 0;
    private int mChannels = 0;
    private int mFrameSize = 0;
    private byte[] mFirstFrameData = null;
    private AVDemuxer mDemuxer = null;
    private MediaCodec mDecoder = null;
    private MediaFormat mFormat = null;
    private MediaFormat mConfiguredFormat = null;
    private MediaFormat mOutFormat = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * mReadEOS turns true once the end-of-stream input buffer is queued, and mDecoderDone once the
     * decoder emits its end-of-stream output; seekTo clears both.
     */
    private boolean mReadEOS = false;
    private boolean mDecoderDone = false;
    private boolean mReady = false;

    public void close()
    {
        // A second call returns here because the first one cleared mReady.
        if (!mReady)
            return;

        mDecoder.stop();
        mDecoder.release();
        mDemuxer.close();
        mReady = false;
    }

    public int getChannels()
    {
        return mChannels;
    }

    public long getDuration()
    {
        return mDuration;
    }

    public int getFrameSize()
    {
        return mFrameSize;
    }

    public int getSampleRate()
    {
        return mSampleRate;
    }

    /*
    return  0 : success
    	   -1 : failure
    	   -2 ：duration error
    	   -3 : decoder create/configure error
    	   -6 : no first frame
    */
    public int open(String filePath)
    {
        if (mReady)
            return -1;

        mDemuxer = new AVDemuxer();

        if (!mDemuxer.openForAudio(filePath))
            return -1;

        mFormat = mDemuxer.getFormat();

        mDuration = mDemuxer.getDuration();

        if (mDuration <= 0) {
            mDemuxer.close();
            return -2;
        }

        // Encoder delay above 50 is replaced by 0 before configuring; 50 or less passes through
        // unchanged.
        if (mFormat.containsKey("encoder-delay")
                && mFormat.getInteger("encoder-delay") > 50)
            mFormat.setInteger("encoder-delay", 0);

        mDecoder = null;
        try {
            mDecoder = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
            mDecoder.configure(mFormat, null, null, 0);

        }catch (Exception e) {
            e.printStackTrace();
            if (mDecoder != null)
                mDecoder.release();
            mDemuxer.close();
            return -3;
        }

        // Sample rate and channel count come from the configured decoder's output format, not from
        // the demuxer's format.
        mConfiguredFormat = mDecoder.getOutputFormat();

        mSampleRate = mConfiguredFormat.getInteger("sample-rate");
        mChannels = mConfiguredFormat.getInteger("channel-count");

        mDecoder.start();

        // mReady must be set before the first read, since readNextFrame returns null while it is
        // false.
        mReady = true;
        //读取第一帧
        mFirstFrameData = readNextFrame();
        if (mFirstFrameData == null) {
            mReady = false;
            mDecoder.stop();
            mDecoder.release();
            mDemuxer.close();
            return -6;
        }else{
            // Bytes are divided by the channel count and by two bytes per sample, giving samples
            // per channel: a 4096-byte stereo frame gives 1024.
            mFrameSize = mFirstFrameData.length / mChannels / 2;
        }

        Log.i(TAG, "sample rate : " + mSampleRate);
        Log.i(TAG, "channels : " + mChannels);
        Log.i(TAG, "frame size : " + mFrameSize);

        Log.i(TAG, "open() success");
        return 0;
    }

    public long seekTo(long time)
    {
        if (!mReady)
            return -1;

        // Drop the cached first frame so a read after seeking never returns audio from the old
        // position.
        mFirstFrameData = null;

        // Callers pass milliseconds and the demuxer takes microseconds. A negative result is only
        // logged; the decoder is still flushed and its flags reset.
        long ret = mDemuxer.seekTo(time * 1000);

        if (ret < 0) {
            Log.e(TAG, "omDemuxer.seekTo(" + (time * 1000) + ") return : " + ret);
            Log.e(TAG, "duration = " + mDemuxer.getDuration());
        }


        mDecoderDone = false;
        mReadEOS = false;
        mDecoder.flush();

        return ret;
    }

    /*
    return : !null data, pcm buffer
    		  null: no more frame
    */
    public byte[] readNextFrame()
    {
        if (!mReady)
            return null;

        if (mFirstFrameData != null) {
            Log.w(TAG, "readNextFrame() return cached ...");
            byte[] ret = mFirstFrameData;

            mFirstFrameData = null;
            return ret;
        }

        if (mDecoderDone) {
            Log.w(TAG, "readNextFrame() END ...");
            return null;
        }

        {
            // One output poll happens before any input is fed, so a frame the decoder already
            // holds is returned without consuming another packet.
            DequeOutRes ret = dequeOutputBuffer();

            if (ret.bufferIdx >= 0) {
                if (ret.pcm != null && ret.pcm.length > 0) {
                    return ret.pcm;
                }
            }
        }

        // Each pass feeds at most one packet, or the end-of-stream marker once the demuxer runs
        // out, then polls output. Empty output buffers are skipped, so an empty end-of-stream
        // buffer sets mDecoderDone and ends the loop with null.
        while (!mDecoderDone) {
            // Waits up to 10 ms unless EOS was already queued. A negative id means no input buffer
            // is used, and the loop falls through to draining.
            int inBufferId = mReadEOS ? -1 : mDecoder.dequeueInputBuffer(10000);

            if (inBufferId >= 0) {
                ByteBuffer buffer = mDecoder.getInputBuffer(inBufferId);

                AVDemuxer.Packet p = mDemuxer.readNextPacket();

                if (p != null) {
                    buffer.put(p.data);
                    Log.d(TAG, "readNextFrame: sent : " + p.pts);
                    mDecoder.queueInputBuffer(inBufferId, 0, p.size, p.pts, 0);
                } else {
                    Log.i(TAG, "readNextFrame: sent EOS ");
                    mDecoder.queueInputBuffer(inBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mReadEOS = true;
                }
            }

            // once EOS has been queued, keep draining output until the decoder is done
            do {
                DequeOutRes ret = dequeOutputBuffer();

                if (ret.bufferIdx >= 0) {
                    if (ret.pcm != null && ret.pcm.length > 0) {
                        return ret.pcm;
                    }
                }

                Log.w(TAG, "dequeOutputBuffer():1 continue ...");
            } while (mReadEOS && !mDecoderDone);
        }

        assert (false);
        return null;
    }

    private DequeOutRes dequeOutputBuffer() {

        DequeOutRes dr = new DequeOutRes();
        dr.bufferIdx = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000);

        if (dr.bufferIdx >= 0) {
            java.nio.ByteBuffer buffer = mDecoder.getOutputBuffer(dr.bufferIdx);
            // Timestamps are converted from microseconds to milliseconds.
            dr.pts = mBufferInfo.presentationTimeUs / 1000;
            Log.d(TAG, "dequeOutputBuffer:  got : " + dr.pts);

            // Bytes are copied out before releaseOutputBuffer, since the codec owns the buffer
            // again after release.
            dr.pcm = new byte[mBufferInfo.size];
            buffer.get(dr.pcm);
            buffer.clear();

            mDecoder.releaseOutputBuffer(dr.bufferIdx, false);

            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mDecoderDone = true;
                Log.i(TAG, "dequeOutputBuffer: BUFFER_FLAG_END_OF_STREAM");
            }
        } else if (dr.bufferIdx != MediaCodec.INFO_TRY_AGAIN_LATER) {
            // The new output format is stored; mSampleRate and mChannels are not updated from it.
            if (dr.bufferIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mOutFormat = mDecoder.getOutputFormat();
                Log.e(TAG, "dequeOutputBuffer: INFO_OUTPUT_FORMAT_CHANGED");
            } else {
                Log.e(TAG, "dequeOutputBuffer:  other : " + dr.bufferIdx);
            }
        }

        return dr;
    }

    private static final String TAG = "AudioReader";
}
