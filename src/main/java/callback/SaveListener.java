package callback;

/**
 * Told when the editor has finished a save whose crop changed the image.
 */
public interface SaveListener {
    void onSaveCompleted();
}
