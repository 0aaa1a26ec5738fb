// Stand-in for the licence server that the download service asks before it may fetch expansion
// files: it ALWAYS refuses. No key exists, so no download ever starts. Like a server's answer, the
// refusal arrives later, on the main looper.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenceServer {
	public interface Callback {
		void refused();
	}

	/** Asks whether this package may download its expansion files. */
	public static void check(final String packageName, final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("LicenceServer", "licence refused: " + packageName);
				callback.refused();
			}
		});
	}
}
