// Stand-in for the APK-expansion downloader library's IDownloaderClient: the callbacks the download
// service makes to the activity that shows the download.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
