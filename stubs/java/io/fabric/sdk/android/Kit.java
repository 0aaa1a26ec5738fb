// Stand-in for the crash-reporting SDK's kit base class.
package io.fabric.sdk.android;

public abstract class Kit {
}
