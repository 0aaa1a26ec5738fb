// Stand-in for AdColony app options: keeps the test-mode switch.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    boolean testMode = false;

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        testMode = enabled;
        return this;
    }
}
