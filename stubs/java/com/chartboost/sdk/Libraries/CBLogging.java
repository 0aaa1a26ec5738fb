// Stand-in for Chartboost logging levels: at ALL the SDK stand-in logs its calls.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level { ALL }
}
