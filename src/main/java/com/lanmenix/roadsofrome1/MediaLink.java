package com.lanmenix.roadsofrome1;

import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the resource file across the activity's re-creation: the file goes into the saved-instance
 * Bundle and comes back from it. The activity also hands it its context and starts and stops it,
 * none of which this needs.
 */
public class MediaLink {

	private static final String KEY_RESOURCE_FILE = "MediaLink.resourceFile";

	private static MediaLink sInstance = null;

	private String resourceFile = "";

	public static synchronized MediaLink getInstance() {
		if (sInstance == null) {
			sInstance = new MediaLink();
		}
		return sInstance;
	}

	private MediaLink() {
	}

	public void setContext(Context context) {
	}

	public void setResourceFile(String resourceFile) {
		this.resourceFile = resourceFile;
	}

	public void start() {
	}

	public void stop() {
	}

	public void saveState(Bundle outState) {
		outState.putString(KEY_RESOURCE_FILE, resourceFile);
	}

	public void restoreState(Bundle savedState) {
		resourceFile = savedState.getString(KEY_RESOURCE_FILE, resourceFile);
	}
}
