package filters;

import org.lasque.tusdkpulse.core.seles.tusdk.FilterOption;

/**
 * One entry of the camera's filter list: the filter option and whether the user marked it.
 */
public class FilterItem {
    public final FilterOption option;
    public boolean favorite;

    public FilterItem(FilterOption option, boolean favorite) {
        this.option = option;
        this.favorite = favorite;
    }
}
