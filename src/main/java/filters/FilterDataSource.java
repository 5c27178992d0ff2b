package filters;

import java.util.ArrayList;

/**
 * Told when the camera's filter list changes; returns whether it consumed the change.
 */
public interface FilterDataSource {
    boolean onFilterListChanged(ArrayList<FilterItem> filters);
}
