/*
 * Callback contract through which a single boolean crop state is pushed.
 */
package app.editor.contract;

public interface CropStateListener {

    void setCropState(boolean state);
}
