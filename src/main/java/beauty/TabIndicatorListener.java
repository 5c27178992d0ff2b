package beauty;

/**
 * Told by TabPagerIndicator when the user picks a tab; the default does nothing more than the
 * indicator's own page switch.
 */
public interface TabIndicatorListener {
    default void onTabSelected(int position) {
    }
}
