// Stand-in for the LorviNia "pulse" renderer's FileExporter (the renderer is not served here). The
// real one encodes MP4 with the device's codecs; MediaCodec and MediaMuxer have no encoder under
// Robolectric, so this one writes what it is sent into savePath as a plain container of its own:
// the magic "LPV1", a header (width, height, frame rate, sample rate, channels as ints, stretch as
// a float), then one record per frame or audio block in the order sent: a type byte ('V' a frame
// as JPEG, 'A' PCM audio), the time stamp in ms (long), the length (int) and the bytes.
// MergeVideoFiles joins such files in order into one, each file's times following the last of
// the one before.
package com.lorvinia.pulse.filter;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FileExporter {
    private static final byte[] MAGIC = {'L', 'P', 'V', '1'};

    private DataOutputStream out;

    /** Opens savePath (making its folder) and writes the header; false when that fails. */
    public boolean open(Config config) {
        if (config == null || config.savePath == null || out != null) {
            return false;
        }
        File file = new File(config.savePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try {
            DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            writeHeader(stream, config.width, config.height, config.framerate, config.sampleRate, config.channels, config.stretch);
            out = stream;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the frame at time (ms); false when not open or the frame is released. */
    public synchronized boolean sendImage(Image image, long time) {
        Bitmap bitmap = image == null ? null : image.bitmap();
        if (out == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        return writeRecord('V', time, jpeg.toByteArray(), jpeg.size());
    }

    /** Writes length bytes of PCM audio at time (ms); false when not open. */
    public synchronized boolean sendAudioData(byte[] data, int length, long time) {
        if (out == null || data == null) {
            return false;
        }
        return writeRecord('A', time, data, Math.min(length, data.length));
    }

    public synchronized void close() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            // the file keeps what was flushed
        }
        out = null;
    }

    /** Joins the files in order into outputPath; false when one can't be read or written. */
    public static boolean MergeVideoFiles(String outputPath, String[] inputPaths) {
        if (outputPath == null || inputPaths == null || inputPaths.length == 0) {
            return false;
        }
        File output = new File(outputPath);
        File dir = output.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (DataOutputStream merged = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(output)))) {
            long offset = 0;
            for (int i = 0; i < inputPaths.length; i++) {
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inputPaths[i])))) {
                    byte[] magic = new byte[MAGIC.length];
                    in.readFully(magic);
                    if (!Arrays.equals(magic, MAGIC)) {
                        throw new IOException("not an exporter file: " + inputPaths[i]);
                    }
                    int width = in.readInt();
                    int height = in.readInt();
                    int framerate = in.readInt();
                    int sampleRate = in.readInt();
                    int channels = in.readInt();
                    float stretch = in.readFloat();
                    if (i == 0) {
                        writeHeader(merged, width, height, framerate, sampleRate, channels, stretch);
                    }
                    long last = 0;
                    while (true) {
                        int type;
                        try {
                            type = in.readByte();
                        } catch (EOFException end) {
                            break;
                        }
                        long time = in.readLong();
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        merged.writeByte(type);
                        merged.writeLong(offset + time);
                        merged.writeInt(bytes.length);
                        merged.write(bytes);
                        last = Math.max(last, time);
                    }
                    offset += last;
                }
            }
            return true;
        } catch (IOException e) {
            output.delete();
            return false;
        }
    }

    private static void writeHeader(DataOutputStream stream, int width, int height, int framerate,
                                    int sampleRate, int channels, float stretch) throws IOException {
        stream.write(MAGIC);
        stream.writeInt(width);
        stream.writeInt(height);
        stream.writeInt(framerate);
        stream.writeInt(sampleRate);
        stream.writeInt(channels);
        stream.writeFloat(stretch);
    }

    private boolean writeRecord(char type, long time, byte[] bytes, int length) {
        try {
            out.writeByte(type);
            out.writeLong(time);
            out.writeInt(length);
            out.write(bytes, 0, length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** What to write: the frames' size and rate, the audio's rate and channels, the speed and the file. */
    public static class Config {
        public int width;
        public int height;
        public int framerate;
        public int keyint;
        public int sampleRate;
        public int channels;
        public float stretch = 1f;
        public int pitchType;
        public String savePath;
    }
}
