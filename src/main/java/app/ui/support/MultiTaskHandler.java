/*
 * One handler class serves several callback interfaces, and the constructor used picks the role:
 * each constructor fills payload and extra with the objects that one interface method later casts
 * back. Only onSuccess switches on kind. execute, consume, zza_3 and openStream cast the fields
 * directly, so an instance works only for the method matching the types it was built with, and a
 * mismatch throws ClassCastException. The general constructor supplies execute (EventDispatcher,
 * DispatchedEvent), zza_3 (z0_2, Bundle) and openStream (StreamSource, byte[]).
 */
package app.ui.support;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.s_2;

import com.google.android.play.core.assetpacks.r0_2;
import com.google.android.play.core.assetpacks.t0_2;
import com.google.android.play.core.assetpacks.v0_2;
import com.google.android.play.core.assetpacks.w0_2;
import com.google.android.play.core.assetpacks.x0_2;
import com.google.android.play.core.assetpacks.y0_2;
import com.google.android.play.core.assetpacks.z0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ads4.BitReader;
import ads4.ByteArrayStream;
import ads4.ByteReader;
import ads4.DataStream;
import ads4.DeferredAction;
import ads4.DispatchedEvent;
import ads4.EventDispatcher;
import ads4.JsMessageTarget;
import ads4.MessageRelay;
import ads4.OutputSink;
import ads4.PrefixedStream;
import ads4.ProgramTableReader;
import ads4.RelayState;
import ads4.ResultCallback;
import ads4.SectionConsumer;
import ads4.SectionReader;
import ads4.StreamExtractor;
import ads4.StreamSource;
import ads4.TimeAdjuster;
import ads4.TrackIdGenerator;

import tasks.TaskHandle;

public final class MultiTaskHandler implements SectionConsumer, StreamSource, ResultCallback, DeferredAction, y0_2 {

    /**
     * Fixed per instance: 6 from the no-argument constructor, 3 from the Map one, 1 from
     * StreamExtractor, 4 from MessageRelay with String, 7 from TaskHandle, or any value through
     * the general constructor.
     */
    public final int kind;
    public Object payload;
    public Object extra;

    public MultiTaskHandler(Object payload, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    public MultiTaskHandler() {
        this.kind = 6;
    }

    public MultiTaskHandler(Map payload) {
        this.kind = 3;
        // The method name sent along with the map when onSuccess receives a JsMessageTarget.
        this.payload = "sendMessageToNativeJs";
        extra = payload;
    }

    public MultiTaskHandler(StreamExtractor payload) {
        this.kind = 1;
        this.extra = payload;
        // Four-byte scratch reader that consume refills for each table entry.
        this.payload = new BitReader(new byte[4], 4);
    }


    @Override
    public final void onSuccess(Object result) {
        // Kind 3 forwards payload and map to the target. Every other kind takes the relay path,
        // which expects extra to be a MessageRelay and payload a String, and it flags the result
        // delivered before calling the listener.
        switch (kind) {
            case 3:
                ((JsMessageTarget) result).sendMessage((String) payload, (Map) extra);
                return;
            default:
                ((RelayState) result).delivered = true;
                ((MessageRelay) extra).listener.onMessage((String) payload);
                return;
        }
    }


    public MultiTaskHandler(MessageRelay payload, String extra) {
        this.kind = 4;
        this.extra = payload;
        this.payload = extra;
    }

    public MultiTaskHandler(TaskHandle payload) {
        this.kind = 7;
        this.payload = payload;
    }

    /**
     * Failures are dropped without any state change.
     */
    @Override
    public final void onFailure(Throwable t) {
    }

    @Override
    public final void execute() {
        EventDispatcher payload = (EventDispatcher) this.payload;
        DispatchedEvent extra = (DispatchedEvent) this.extra;
        payload.receiver.dispatch(extra);
    }


    @Override
    public final void onPacketHandled(TimeAdjuster adjuster, OutputSink output, TrackIdGenerator idGenerator) {
    }

    @Override
    public final void consume(ByteReader sectionData) {
        // A section is skipped if its first byte is not 0 or its second byte lacks the 0x80 bit.
        // Only sections that pass both checks reach the final removal of key 0 from the reader
        // map.
        if (sectionData.readUnsignedByte() != 0) {
            return;
        }

        if ((sectionData.readUnsignedByte() & 0x80) == 0) {

            return;
        }

        // Six more header bytes are passed over before the entries start.
        sectionData.skipBytes(6);

        // Every remaining 4 bytes count as one entry: 20 bytes left gives 5 entries, and a
        // leftover of 1 to 3 bytes is dropped by the integer division.
        int programCount = sectionData.limit - sectionData.position;
        programCount /= 4;

        // Each 4-byte entry: 16-bit program number, 3 reserved bits, 13-bit pid
        for (int i = 0; i < programCount; i++) {

            sectionData.readInto((BitReader) payload, 4);
            // Example: bytes 00 01 E1 00 give program number 1; the three skipped bits are 111,
            // and the next 13 bits give pid 256.
            int programNumber = ((BitReader) payload).readBits(16);
            ((BitReader) payload).skipBits(3);

            // Entries with program number 0 register nothing; their 13-bit field is skipped only
            // to keep the reader aligned.
            if (programNumber == 0) {
                ((BitReader) payload).skipBits(13);
            } else {
                int pid = ((BitReader) payload).readBits(13);
                // A pid already in the map is not replaced, so a duplicate neither adds a reader
                // nor raises remainingTables.
                if (((StreamExtractor) extra).sectionReaders.get(pid) == null) {
                    ((StreamExtractor) extra).sectionReaders.put(pid, new SectionReader(
                            new ProgramTableReader((StreamExtractor) extra, pid)));
                    ((StreamExtractor) extra).remainingTables++;
                }
            }
        }

        ((StreamExtractor) extra).sectionReaders.remove(0);

    }


    @Override
    public final Object zza_3() {
        z0_2 payload = (z0_2) this.payload;
        Bundle extra = (Bundle) this.extra;
        int sessionId = extra.getInt("session_id");
        // Bundle.getInt yields 0 when session_id is absent, so such a Bundle is rejected with
        // false.
        if (sessionId == 0) {
            return false;
        }
        if (payload.e.containsKey(sessionId)) {
            w0_2 sessionState = payload.b(sessionId);
            int status = extra.getInt(s_2.m("status", sessionState.c.a));
            // Keys are built with s_2.m from a prefix and the stored module name. When d_2.D
            // returns true for the stored and incoming status, the update is logged as stale. The
            // stored status 4, 5 or 6 then picks which call is made on payload.b.zza_3(), and any
            // other stored status makes no call.
            if (com.airbnb.lottie.d_2.D(sessionState.c.d, status)) {
                z0_2.g.d("Found stale update for session %s with status %d.", sessionId, sessionState.c.d);
                v0_2 moduleState = sessionState.c;
                String moduleName = moduleState.a;
                int moduleStatus = moduleState.d;
                if (moduleStatus == 4) {
                    payload.b.zza_3().K(sessionId, moduleName);
                } else {
                    if (moduleStatus == 5) {
                        payload.b.zza_3().J(sessionId);
                    } else if (moduleStatus == 6) {
                        payload.b.zza_3().O(Arrays.asList(moduleName));
                    }
                }
            } else {
                // Otherwise the incoming status replaces the stored one before d_2.E is checked.
                sessionState.c.d = status;
                if (com.airbnb.lottie.d_2.E(status)) {
                    payload.c(new r0_2(payload, sessionId));
                    payload.c.a(sessionState.c.a);
                } else {
                    for (x0_2 slice : sessionState.c.f) {
                        ArrayList intents = extra.getParcelableArrayList(s_2.o("chunk_intents", sessionState.c.a, slice.a));
                        if (intents != null) {
                            for (int i = 0; i < intents.size(); i++) {
                                // slice.d is indexed with the same i as the intent list, so that
                                // list must be no longer than slice.d; a chunk is flagged only
                                // when its Intent is non-null and has data.
                                if (intents.get(i) != null && ((Intent) intents.get(i)).getData() != null) {
                                    slice.d.get(i).a = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // For an unknown session the state is built from the Bundle, and missing slice or
            // chunk lists are read as empty.
            String moduleName = z0_2.d(extra);
            long packVersion = extra.getLong(s_2.m("pack_version", moduleName));
            String packVersionTag = extra.getString(s_2.m("pack_version_tag", moduleName), "");
            int packStatus = extra.getInt(s_2.m("status", moduleName));
            long totalBytes = extra.getLong(s_2.m("total_bytes_to_download", moduleName));
            List<String> stringArrayList = extra.getStringArrayList(s_2.m("slice_ids", moduleName));
            ArrayList slices = new ArrayList();
            List<String> sliceIds = stringArrayList == null ? Collections.emptyList() : stringArrayList;
            for (String sliceId : sliceIds) {
                List parcelableArrayList = extra.getParcelableArrayList(s_2.o("chunk_intents", moduleName, sliceId));
                ArrayList chunks = new ArrayList();
                List chunkIntents = parcelableArrayList == null ? Collections.emptyList() : parcelableArrayList;

                Iterator<Intent> iterator = chunkIntents.iterator();
                while (iterator.hasNext()) {

                    Intent intent = iterator.next();
                    // Each chunk records only whether its Intent was non-null.
                    chunks.add(new t0_2(intent != null));
                }
                String uncompressedHash = extra.getString(s_2.o("uncompressed_hash_sha256", moduleName, sliceId));
                long uncompressedSize = extra.getLong(s_2.o("uncompressed_size", moduleName, sliceId));
                int patchFormat = extra.getInt(s_2.o("patch_format", moduleName, sliceId), 0);
                // A non-zero patch_format is kept with compression format 0; with patch_format 0
                // the compression_format key is read instead. For example, patch 2 gives (0, 2),
                // and patch 0 with compression 1 gives (1, 0).
                slices.add(patchFormat != 0 ? new x0_2(sliceId, uncompressedHash, uncompressedSize, chunks, 0, patchFormat) : new x0_2(sliceId, uncompressedHash, uncompressedSize, chunks, extra.getInt(s_2.o("compression_format", moduleName, sliceId), 0), 0));
            }
            v0_2 moduleState = new v0_2(moduleName, packVersion, packStatus, totalBytes, slices, packVersionTag);
            int appVersionCode = extra.getInt("app_version_code");
            w0_2 newSessionState = new w0_2(sessionId, appVersionCode, moduleState);
            // The new state is stored under the session id, so a later Bundle for that id takes
            // the known-session branch.
            payload.e.put(sessionId, newSessionState);
        }
        return true;
    }


    @Override
    public final DataStream openStream() {
        StreamSource source = (StreamSource) this.payload;
        byte[] prefix = (byte[]) this.extra;
        // Each call opens a fresh inner stream and wraps a new ByteArrayStream over the same
        // prefix array, passing the prefix length to PrefixedStream.
        DataStream in = source.openStream();
        ByteArrayStream innerIn = new ByteArrayStream(prefix);
        return new PrefixedStream(innerIn, prefix.length, in);
    }


}
