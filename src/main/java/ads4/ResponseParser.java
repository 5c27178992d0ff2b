/*
 * Applies one of three transforms to a value, chosen by kind. Kind 0 checks a native ad response
 * value and passes the stored pending result through. Kind 1 reads a whole stream into text on a
 * zzbub object. Any other kind builds a set of signal sources from a SignalsComponent and collects
 * signals for a Bundle. The source field has a different type for each kind, so the two
 * constructor arguments must match.
 */
package ads4;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.ads.zzbub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;

import client.ClientRegistry;
import request.SignalRequest;

public final class ResponseParser implements ResponseTransform {

    public final int kind;
    public final Object source;

    @Override
    public final PendingResult parse(Object obj) throws IOException, JSONException {
        switch (kind) {
            case 0:
                PendingResult pendingResult = (PendingResult) source;
                // Only null counts as failure here (error code 1); any non-null value lets the
                // stored pending result through unchanged, and its content is not read.
                if (obj == null) {
                    AdLoadException exception = new AdLoadException(1, "Retrieve required value in native ad response failed.");
                    return new FailedResult(exception);
                }
                return pendingResult;
            case 1:
                zzbub zzbubVar = (zzbub) source;
                InputStream inputStream = (InputStream) obj;
                int i = StreamBytes.INITIALIZED;
                // getClass() throws NullPointerException on a null stream before any buffers are
                // allocated.
                inputStream.getClass();
                ArrayDeque arrayDeque = new ArrayDeque(20);
                int i2 = 0;
                int highestOneBit = Integer.highestOneBit(0);
                // highestOneBit(0) is 0, so the first chunk is max(128, 0) = 128 bytes, capped at
                // 8192.
                int min = Math.min(8192, Math.max(128, highestOneBit + highestOneBit));
                byte[] bytes;
                // Reads the whole stream into growing chunks, then joins them.
                readLoop:
                while (true) {
                    // 2147483639 bytes is the most one array may hold here; below it, a new chunk
                    // is sized to the room left.
                    if (i2 < 2147483639) {
                        int min2 = Math.min(min, 2147483639 - i2);
                        byte[] bArr = new byte[min2];
                        arrayDeque.add(bArr);
                        while (true) {
                            if (min2 > 0) {
                                // Reads fill the chunk from its current offset, since read may
                                // return fewer bytes than asked.
                                int read = inputStream.read(bArr, bArr.length - min2, min2);
                                if (read != -1) {
                                    i2 += read;
                                    min2 -= read;
                                } else {
                                    // End of stream: the chunks are joined into one array of
                                    // exactly i2 bytes, which may be fewer than the allocated
                                    // space.
                                    bytes = StreamBytes.combine(arrayDeque, i2);
                                    break readLoop;
                                }
                            } else {
                                // A full chunk makes the next one grow four times while under 4096
                                // and twice after: 128, 512, 2048, 8192, 16384. The product is
                                // formed as a long before the cast helper converts it back.
                                min = CoroutineResultHelper.saturatedCast(min * (min < 4096 ? 4L : 2L));
                                break;
                            }
                        }
                    } else if (inputStream.read() == -1) {
                        bytes = StreamBytes.combine(arrayDeque, 2147483639);
                        break;
                    } else {
                        throw new OutOfMemoryError("input is too large to fit in a byte array");
                    }
                }
                Charset charset = CharsetHolder.DEFAULT;
                // Bytes are decoded with the default charset held by CharsetHolder, and the text
                // is stored on the zzbub source object.
                zzbubVar.j = new String(bytes, charset);
                return androidx.fragment.app.s0.z(zzbubVar);
            default:
                SignalsComponent component = (SignalsComponent) source;
                Bundle bundle = (Bundle) obj;
                // Every source below draws on the shared context, scheduler and task executor held
                // by the component's app.
                Context context = (Context) component.app.context.value;
                com.google.android.play.core.assetpacks.u0_2.x(context);
                TaskRunner runner = TaskRunners.SHARED;
                com.google.android.play.core.assetpacks.u0_2.x(runner);
                com.google.android.play.core.assetpacks.u0_2.x(component.params.getAppInfo());
                ExecutorSignalSource executorSource = new ExecutorSignalSource(runner);
                TimedSignalSource timedSource = new TimedSignalSource(executorSource, 0L, (ScheduledExecutorService) component.app.scheduler.get());
                ScheduledExecutorService scheduler = (ScheduledExecutorService) component.app.scheduler.get();
                com.google.android.play.core.assetpacks.u0_2.x((Context) component.app.context.value);
                SignalSource scheduledSource = SignalSourceFactory.create(new ScheduledSignalSource(scheduler), (ScheduledExecutorService) component.app.scheduler.get());
                SignalCache cache = new SignalCache();
                Context context2 = (Context) component.app.context.value;
                com.google.android.play.core.assetpacks.u0_2.x(context2);
                SignalRequest params = component.params;
                // The device source is given the shared cache, the request type and two values
                // from the request info.
                DeviceSignalSource deviceSource = new DeviceSignalSource(cache, context2, (ScheduledExecutorService) component.app.scheduler.get(), runner, params.type, ((zzbub) params.info).l, ((zzbub) params.info).k);
                TimedSignalSource timedDeviceSource = new TimedSignalSource(deviceSource, 0L, (ScheduledExecutorService) component.app.scheduler.get());
                QueuedSignalSource queuedSource = new QueuedSignalSource(runner);
                TimedSignalSource timedQueuedSource = new TimedSignalSource(queuedSource, 0L, (ScheduledExecutorService) component.app.scheduler.get());
                NoOpSignalSource noOpSource = NoOpSignalSource.INSTANCE;
                com.google.android.play.core.assetpacks.u0_2.x((Context) component.app.context.value);
                com.google.android.play.core.assetpacks.u0_2.x(component.params.getAppInfo());
                DeferredSignalSource deferredSource = new DeferredSignalSource(runner);
                // These six sources are passed to FrozenSet.of as one trailing array, after the
                // six built individually above.
                SignalSource[] sources = new SignalSource[6];
                com.google.android.play.core.assetpacks.u0_2.x((Context) component.app.context.value);
                sources[0] = new AsyncSignalSource(runner);
                sources[1] = component.primarySource();
                sources[2] = component.secondarySource();
                int type = component.params.type;
                com.google.android.play.core.assetpacks.u0_2.x((Context) component.app.context.value);
                TaskExecutor taskExecutor = (TaskExecutor) component.app.taskExecutor.get();
                ScheduledExecutorService scheduler2 = (ScheduledExecutorService) component.app.scheduler.get();
                com.google.android.play.core.assetpacks.u0_2.x(component.params.getAppInfo());
                sources[3] = new ScheduledTaskSignalSource(taskExecutor, scheduler2, runner);
                sources[4] = (SignalSource) component.app.extraSource.get();
                com.google.android.play.core.assetpacks.u0_2.x(component.params.getAppInfo());
                TaskExecutor taskExecutor2 = (TaskExecutor) component.app.taskExecutor.get();
                ScheduledExecutorService scheduler3 = (ScheduledExecutorService) component.app.scheduler.get();
                sources[5] = new DelayedTaskSignalSource(taskExecutor2, scheduler3, runner);
                FrozenSet sourceSet = FrozenSet.of(timedSource, scheduledSource, timedDeviceSource, timedQueuedSource, noOpSource, deferredSource, sources);
                SignalSettings settings = (SignalSettings) component.settings.get();
                EventBuilderFactory eventBuilderFactory = (EventBuilderFactory) component.app.eventBuilderFactory.get();
                // The Bundle is turned into JSON through the current client registry, and that
                // JSON drives the collection.
                return new SignalCollector(context, runner, sourceSet, settings, eventBuilderFactory).collect(ClientRegistry.current.utils.toJson(bundle));
        }
    }

    /**
     * kind selects the branch in parse and decides the type source must have.
     */
    public ResponseParser(Object obj, int i) {
        this.kind = i;
        this.source = obj;
    }
}
