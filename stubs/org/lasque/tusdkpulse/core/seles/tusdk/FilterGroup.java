// Stand-in for the TuSDK camera SDK's FilterGroup (the SDK is not served here): a group of filters
// with its id, name (a string resource name), code and type (0: camera filters).
package org.lasque.tusdkpulse.core.seles.tusdk;

import java.util.List;

public class FilterGroup {
    public long groupId;
    public String name;
    public String code;
    public List<FilterOption> filters;
    public int groupFiltersType;

    public FilterGroup() {
    }

    public FilterGroup(long groupId, String name, String code, List<FilterOption> filters) {
        this.groupId = groupId;
        this.name = name;
        this.code = code;
        this.filters = filters;
    }
}
