/*
 * Single no-argument callback signalling that some work has finished.
 */
package app.fragment.callback;

public interface VoidCallback {
	void onDone();
}
