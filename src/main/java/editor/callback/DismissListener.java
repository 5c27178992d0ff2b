package editor.callback;

/**
 * Told when a dialog closes because the user picked an action in it.
 */
public interface DismissListener {
    void onDismiss();
}
