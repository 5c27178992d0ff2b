package session;

/**
 * The processing service's editing session: one per service, made when the service is created
 * and handed to the editor when it binds.
 */
public final class ProcessingSession {

    /**
     * The settings a curve change hands the adjust layer with the curve's index.
     */
    public static final class Params {
    }
}
