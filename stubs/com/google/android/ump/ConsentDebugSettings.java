// Stand-in for Google's User Messaging Platform ConsentDebugSettings (the SDK is not served here): not used.
package com.google.android.ump;

import android.content.Context;

/**
 * The builder drops debug geography and test device IDs, which the SDK keeps.
 */
public class ConsentDebugSettings {

    private ConsentDebugSettings() {
    }

    public static class DebugGeography {

        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;

        private DebugGeography() {
        }
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
