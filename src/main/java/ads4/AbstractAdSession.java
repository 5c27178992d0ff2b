/*
 * Base type for an ad session: subclasses open sessions from inputs and submit them, while reset
 * clears the shared request and response fields.
 */
package ads4;

public abstract class AbstractAdSession {

    public SessionRequest request;

    public SessionResponse response;

    public abstract SessionResult openSession(SessionInput[] inputs, LoadParams loadParams);

    public abstract void submit(Object session);

    // Subclasses that support this provide their own implementation.
    public boolean isReady() {
        // The base version raises a NullPointerException, because throw null throws one.
        throw null;
    }

    public void reset() {
        request = null;
        response = null;
    }

    public void handleError(SessionError error) {
        // The base version raises a NullPointerException, so subclasses must override this to
        // handle errors.
        throw null;
    }
}
