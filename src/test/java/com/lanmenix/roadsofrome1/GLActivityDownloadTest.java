/*
 * Starts the game activity with no expansion file, so it shows the download screen and asks for
 * the download service. The test registers that service's binder and runs each requested start by
 * hand. In this setup a started service ends in the unlicensed message, and retry resets the
 * screen to waiting until the next start refuses again. Other tests call the activity's progress
 * and state callbacks directly and read the texts they set.
 */
package com.lanmenix.roadsofrome1;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The download screen, the licence refusal and what the download service reports. */
@RunWith(RobolectricTestRunner.class)
public class GLActivityDownloadTest {

	private Application app;
	private ServiceController<ResDownloaderService> service;
	private GLActivity activity;

	@Before
	public void startWithoutExpansionFile() {
		app = RuntimeEnvironment.getApplication();
		// Host's part: bindService reaches the service only when it is registered.
		service = Robolectric.buildService(ResDownloaderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ResDownloaderService.class), service.get().onBind(null));
		// setup() runs create, start and resume, which binds the service and requests a start.
		activity = Robolectric.buildActivity(GLActivity.class).setup().get();
		runStartedService();
	}

	/** Host's part: runs the service start that the game asked for. */
	private void runStartedService() {
		// Fails if the activity did not ask for a service start. startCommand then runs it with
		// flags 0 and start id 1, and the idle delivers the resulting callbacks to the screen.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		service.withIntent(started).startCommand(0, 1);
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void retryAsksTheLicenceServerAgain() {
		assertEquals(activity.getString(R.string.download_failed_unlicensed), text(R.id.statusText));
		View retry = activity.findViewById(R.id.retryButton);
		// Retry shows waiting and hides itself until the next refusal arrives.
		retry.performClick();
		assertEquals(activity.getString(R.string.download_waiting), text(R.id.statusText));
		assertEquals(View.INVISIBLE, retry.getVisibility());

		runStartedService();
		assertEquals(activity.getString(R.string.download_failed_unlicensed), text(R.id.statusText));
		assertEquals(View.VISIBLE, retry.getVisibility());
	}

	@Test
	public void showsProgressAndEachStateMessage() {
		// 250 of 1000 bytes gives "25% - " followed by the library's own progress string.
		activity.onDownloadProgress(new DownloadProgressInfo(1000, 250));
		assertEquals("25% - " + Helpers.getDownloadProgressString(250, 1000), text(R.id.textViewProgress));

		// the downloader library's state numbers
		int[][] messages = {
				{2, R.string.state_connecting}, {3, R.string.state_connecting}, {4, R.string.state_downloading},
				{6, R.string.state_paused_network_unavailable}, {9, R.string.state_paused_network_unavailable},
				{14, R.string.state_paused_sdcard_unavailable}, {15, R.string.download_failed_unlicensed},
				{16, R.string.download_failed_fetching_url}, {19, R.string.state_failed}};
		for (int[] m : messages) {
			activity.onDownloadStateChanged(m[0]);
			// The state number is the assertion message, so a failure names the state that showed
			// the wrong text.
			assertEquals("state " + m[0], activity.getString(m[1]), text(R.id.statusText));
		}
	}

	@Test
	public void completedDownloadSwitchesToGameViewOnlyWithValidFile() throws Exception {
		// State 5 shows completed, but with no data file present the game view is not created.
		activity.onDownloadStateChanged(5);
		assertEquals(activity.getString(R.string.state_completed), text(R.id.statusText));
		assertEquals(activity.getString(R.string.state_download_done), text(R.id.textViewProgress));
		assertNull(activity.findViewById(R.id.glView));

		// Any file at DATA_PATH, here 3 bytes, is enough for the next completed state to switch to
		// the game view.
		File obb = new File(GLActivity.DATA_PATH);
		obb.getParentFile().mkdirs();
		Files.write(obb.toPath(), new byte[] {1, 2, 3});
		activity.onDownloadStateChanged(5);
		assertNotNull(activity.findViewById(R.id.glView));
	}
}
