/*
 * Adapts a LoadListener to a ResultCallback: start events are ignored, and success reports a null
 * result to the wrapped callback.
 */
package ads4;

public final class LoadCallbackAdapter implements LoadListener {
    
    public final ResultCallback callback;
    
    public LoadCallbackAdapter(ResultCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onStart() {
    }
    
    @Override
    public final void onSuccess() {
        // No payload reaches this method, so the callback always receives null.
        callback.onResult(null);
    }
}
