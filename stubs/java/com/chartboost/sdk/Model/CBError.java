// Stand-in for Chartboost errors: why the SDK stand-in could not cache an ad.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { SESSION_NOT_STARTED, NO_AD_FOUND }
}
