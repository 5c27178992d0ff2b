package function;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A piece of work handed two values (the camera's render context and filter pipe) and run on the
 * render thread; CameraActivity.dispatchToBridge queues it there.
 */
public interface BiAction<A, B> extends Function2<A, B, Unit> {
}
