package flow;

/**
 * A screen's start-up flow: the steps that run before its ads.
 */
public final class FlowController {

    private FlowController() {
    }

    /**
     * Told once the flow's steps are over.
     */
    public interface Callback {
        void onFinished();
    }
}
