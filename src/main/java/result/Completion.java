package result;

/**
 * The value a posted UI callback returns once it has run (CameraActivity.postCallback).
 */
public final class Completion {
    public static final Completion INSTANCE = new Completion();

    private Completion() {
    }
}
