// Stand-in for the TuSDK camera SDK's JsonHelper (the SDK is not served here).
package org.lasque.tusdkpulse.core.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {
    private JsonHelper() {
    }

    /** The JSON object in text, or null when text is null or not a JSON object. */
    public static JSONObject json(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
