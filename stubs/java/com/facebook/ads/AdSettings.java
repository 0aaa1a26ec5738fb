// Stand-in for Audience Network settings: keeps the test devices.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    static final Set<String> sTestDevices = new HashSet<>();

    public static void addTestDevice(String deviceHash) {
        sTestDevices.add(deviceHash);
    }
}
