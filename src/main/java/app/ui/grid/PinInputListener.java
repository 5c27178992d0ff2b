/*
 * Callbacks for PIN entry: a delete tap, an entered PIN string, and a change of position.
 */
package app.ui.grid;

public interface PinInputListener {
    void onDeleteClicked();

    void onPinEntered(String pin);

    void onPositionChanged(int position);
}
