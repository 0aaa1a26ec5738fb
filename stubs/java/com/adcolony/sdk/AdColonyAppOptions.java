// Stand-in for AdColony app options; the test-mode switch changes nothing here.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        return this;
    }
}
