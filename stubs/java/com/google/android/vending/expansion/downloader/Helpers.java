// Stand-in for the APK-expansion downloader library's Helpers: expansion file name and place, and
// the size text shown beside the download percentage.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
	/** "main.&lt;version&gt;.&lt;package&gt;.obb", or "patch..." for the patch file. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** True when the file exists in the package's expansion folder. */
	static boolean doesFileExist(Context c, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + Constants.EXP_PATH + c.getPackageName());
		return new File(dir, fileName).exists();
	}

	/** e.g. "0.24MB / 0.95MB". */
	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / (1024.0f * 1024.0f),
				overallTotal / (1024.0f * 1024.0f));
	}
}
