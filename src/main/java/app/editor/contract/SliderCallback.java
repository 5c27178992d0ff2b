/*
 * Receives slider progress on start, change and end, and reports it.
 */
package app.editor.contract;

public interface SliderCallback {

    void onEnd(int progress);

    void onStart(int progress);

    void onProgress(int progress);

    int getProgress();
}
