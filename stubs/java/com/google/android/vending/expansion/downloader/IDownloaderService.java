// Stand-in for the APK-expansion downloader library's IDownloaderService: what a client asks of the
// download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Tells the service where to send state and progress from now on. */
	void onClientUpdated(Messenger clientMessenger);
}
