/*
 * Single callback signalling that an operation in progress was cancelled.
 */
package app.fragment.callback;

public interface ProgressCallback {
	void onCancel();
}
