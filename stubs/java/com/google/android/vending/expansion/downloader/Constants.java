// Stand-in for the APK-expansion downloader library's Constants: the one value the game reads.
package com.google.android.vending.expansion.downloader;

public class Constants {
	/** Folder, under external storage, that holds a package's expansion files (then the package name). */
	public static final String EXP_PATH = "/Android/obb/";
}
