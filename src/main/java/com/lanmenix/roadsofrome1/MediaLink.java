package com.lanmenix.roadsofrome1;

import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the game's context and the resource file across the activity's re-creation: the file goes
 * into the saved-instance Bundle and comes back from it. Started and stopped with the activity.
 */
public class MediaLink {

	private static final String KEY_RESOURCE_FILE = "MediaLink.resourceFile";

	private static MediaLink sInstance = null;

	private Context context = null;
	private String resourceFile = "";
	private boolean started = false;

	public static synchronized MediaLink getInstance() {
		if (sInstance == null) {
			sInstance = new MediaLink();
		}
		return sInstance;
	}

	private MediaLink() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setResourceFile(String resourceFile) {
		this.resourceFile = resourceFile;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void saveState(Bundle outState) {
		outState.putString(KEY_RESOURCE_FILE, resourceFile);
	}

	public void restoreState(Bundle savedState) {
		resourceFile = savedState.getString(KEY_RESOURCE_FILE, resourceFile);
	}
}
