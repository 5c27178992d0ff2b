// Stand-in for the maker's promotion SDK (not served): the reward callback that ties an ad reward
// to the coins dialog it was asked from.
package net.fenvaro.android.xmlparser.widget.dialog;

/**
 * Not final, so that code holding it as the ad code's reward callback can cast to it.
 */
public class CoinsRewardCallback {
    public final CoinsDialog dialog;

    public CoinsRewardCallback(CoinsDialog dialog) {
        this.dialog = dialog;
    }
}
