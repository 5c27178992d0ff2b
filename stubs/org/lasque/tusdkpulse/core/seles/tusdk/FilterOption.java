// Stand-in for the TuSDK camera SDK's FilterOption (the SDK is not served here): one filter's code,
// name and default arguments (values as strings, as the SDK's filter list holds them).
package org.lasque.tusdkpulse.core.seles.tusdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterOption {
    public String code;
    public String name;
    public Map<String, String> args = new LinkedHashMap<>();

    public FilterOption() {
    }

    public FilterOption(String code, String name, Map<String, String> args) {
        this.code = code;
        this.name = name;
        this.args = args;
    }
}
