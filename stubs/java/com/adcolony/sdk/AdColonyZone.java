// Stand-in for an AdColony zone, handed to a no-fill callback.
package com.adcolony.sdk;

public class AdColonyZone {
}
