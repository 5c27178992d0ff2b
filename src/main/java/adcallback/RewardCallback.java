package adcallback;

/**
 * The listener that a rewarded ad's reward is handed to.
 */
public interface RewardCallback {
}
