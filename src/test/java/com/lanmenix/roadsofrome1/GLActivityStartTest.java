/*
 * Robolectric tests of what the launcher activity shows on first start. Without an expansion file,
 * it shows the download screen with the licence refusal and a retry button. With one, it shows the
 * game view.
 */
package com.lanmenix.roadsofrome1;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GLActivityStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void withoutExpansionFileShowsDownloadScreenWithLicenceRefusal() throws Exception {
		// Passing null puts no expansion file in place.
		Activity activity = StartGame.launch(null).get();

		assertNull(activity.findViewById(R.id.glView));
		assertEquals(activity.getString(R.string.download_failed_unlicensed),
				((TextView) activity.findViewById(R.id.statusText)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.retryButton).getVisibility());
		// storage permission asked on first start, crash reporting started
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		// The crash reporting start is checked through the log lines under the "Fabric" tag.
		assertTrue(ShadowLog.getLogsForTag("Fabric").stream().anyMatch(l -> l.msg.contains("crash reporting started")));
	}

	@Test
	public void withExpansionFileShowsGameView() throws Exception {
		File obb = tmp.newFile();
		// Any small file will do; launch copies it to the expansion file path.
		Files.write(obb.toPath(), new byte[] {1, 2, 3});

		Activity activity = StartGame.launch(obb).get();

		assertNotNull(activity.findViewById(R.id.glView));
		// The download screen's retry button is absent once the game view is shown.
		assertNull(activity.findViewById(R.id.retryButton));
	}
}
