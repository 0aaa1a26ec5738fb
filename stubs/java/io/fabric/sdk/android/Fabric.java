// Stand-in for the crash-reporting SDK's entry point. There is no report server here: starting it
// only logs which kits were started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "crash reporting started: " + kit.getClass().getSimpleName());
		}
	}
}
