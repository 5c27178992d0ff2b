package gesture;

/**
 * A two-finger command gesture that a layer can take after the plain scale gesture. Layers
 * answer it through {@link Listener}.
 */
public class CommandEvent {

    /**
     * Receives the command gesture while it runs and once it ends.
     */
    public interface Listener {
        /**
         * True when the layer consumed this step of the gesture.
         */
        boolean onScale2(CommandEvent event);

        void onScaleFinished(CommandEvent event);
    }
}
