package core;

import callback.SaveListener;

/**
 * The editor's hooks that the host app may set: the listener told after a save; none by default.
 */
public final class EditorManager {
    public static SaveListener saveListener;

    private EditorManager() {
    }

    public static SaveListener getSaveListener() {
        return saveListener;
    }
}
