package filterui;

import org.lasque.tusdkpulse.core.seles.tusdk.FilterGroup;
import org.lasque.tusdkpulse.core.seles.tusdk.FilterOption;

/**
 * Receives the camera filter panel's choices: a filter, a filter group, no filter, or the chosen
 * filter again.
 */
public interface FilterCallback {
    void onFilterSelected(FilterOption option, int position, boolean fromUser);

    default void onGroupSelected(FilterGroup group, int position) {
        onFilterGroupSelected(group, position);
    }

    default void onFilterGroupSelected(FilterGroup group, int position) {
    }

    default void onNoneFilterSelected() {
    }

    /**
     * The filter already chosen was tapped again.
     */
    default void onSelectedFilterClicked() {
    }
}
