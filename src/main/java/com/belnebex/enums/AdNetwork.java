/*
 * Lists the supported ad networks with two-letter codes and converts between constants and codes
 * in both directions.
 */
package com.belnebex.enums;

public enum AdNetwork {
    UNDEFINED,
    ADCOLONY,
    ADMOB,
    APPLOVIN,
    CHARTBOOST,
    FACEBOOK_ADS,
    UNITY_ADS;

    public String getShortcut() {
        switch (this) {
            case UNDEFINED:
                return "xx";
            case ADCOLONY:
                return "ac";
            case ADMOB:
                return "am";
            case APPLOVIN:
                return "al";
            case CHARTBOOST:
                return "cb";
            case FACEBOOK_ADS:
                return "fb";
            case UNITY_ADS:
                return "ua";
        }

        // Not reached for the current constants, but the compiler needs a return after a switch
        // over an enum.
        return "xx";
    }

    public static AdNetwork getTypeByShortcut(final String shortcut) {
        // Unknown codes, including "xx", give UNDEFINED; a null shortcut throws
        // NullPointerException, because a switch on a String calls hashCode.
        switch (shortcut) {
            case "ac":
                return ADCOLONY;
            case "am":
                return ADMOB;
            case "al":
                return APPLOVIN;
            case "cb":
                return CHARTBOOST;
            case "fb":
                return FACEBOOK_ADS;
            case "ua":
                return UNITY_ADS;
        }

        return UNDEFINED;
    }
}
