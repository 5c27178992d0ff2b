// Stand-in for the TuSDK camera SDK's FilterLocalPackage (the SDK is not served here): the filters
// that come with the SDK, a small fixed list of three groups of three, each filter with one
// argument, "mixed" (its strength).
package org.lasque.tusdkpulse.core.seles.tusdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FilterLocalPackage {
    private static final FilterLocalPackage SHARED = new FilterLocalPackage();

    private final List<FilterGroup> groups = new ArrayList<>();

    private FilterLocalPackage() {
        String[] codes = {"Portrait", "Food", "Scenery"};
        for (int g = 0; g < codes.length; g++) {
            List<FilterOption> filters = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                String code = codes[g].toLowerCase() + "_" + i;
                Map<String, String> args = new LinkedHashMap<>();
                args.put("mixed", "0.75");
                filters.add(new FilterOption(code, "lsq_filter_" + code, args));
            }
            groups.add(new FilterGroup(g + 1, "lsq_filter_group_" + codes[g].toLowerCase(), codes[g],
                    Collections.unmodifiableList(filters)));
        }
    }

    public static FilterLocalPackage shared() {
        return SHARED;
    }

    public List<FilterGroup> getGroups() {
        return Collections.unmodifiableList(groups);
    }

    /** The filters with those codes, in the order of codes; unknown codes are left out. */
    public List<FilterOption> getFilters(List<String> codes) {
        List<FilterOption> found = new ArrayList<>();
        if (codes == null) {
            return found;
        }
        for (String code : codes) {
            for (FilterGroup group : groups) {
                for (FilterOption option : group.filters) {
                    if (option.code.equals(code)) {
                        found.add(option);
                    }
                }
            }
        }
        return found;
    }
}
