/*
 * Checks the cross-promotion screen against a catalog placed in the app's files folder. setUp
 * writes three game lines plus blank PNG images, fixes ANDROID_ID, marks the device id as not
 * fetched and creates the game activity. Tests then read the static lists filled from the catalog,
 * or open the screen and poll the main looper until no button shows its loading animation. The tap
 * test checks which store intents are started.
 */
package com.caldavo.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanmenix.roadsofrome1.GLActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoActivityTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		// The files folder is both where the catalog is read from and what
		// nativeGetDestinationPath must return.
		app = RuntimeEnvironment.getApplication();
		File dir = app.getFilesDir();
		// the catalog the server would have delivered: three games, banners for 1 and 3
		Files.writeString(new File(dir, "catalog.txt").toPath(),
				"1|Alpha|i1|png|market://details?id=a.one|b1|png\n"
				+ "2|Beta|i2|png|market://details?id=b.two||\n"
				+ "3|Gamma|i3|png|market://details?id=c.three|b3|png\n");
		// Icons are 24 px wide and banners 60 px, so bitmap widths later show which image landed
		// on which button.
		for (String f : new String[] {"i1", "i2", "i3", "b1", "b3"})
			ImageIO.write(new BufferedImage(f.startsWith("i") ? 24 : 60, 20, BufferedImage.TYPE_INT_RGB),
					"png", new File(dir, f + ".png"));
		// ANDROID_ID is the fallback device id, and "-1" marks the id as not fetched yet.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		CrossPromoActivity.deviceIDGlobal = "-1";
		// the game's onCreate calls initCrossPromo
		Robolectric.buildActivity(GLActivity.class).create();
	}

	/** Opens the screen as the engine would and waits until the polling thread delivered all games. */
	private CrossPromoActivity open() throws Exception {
		CrossPromoActivity a = Robolectric.buildActivity(CrossPromoActivity.class).setup().get();
		// Polls up to 500 times at 10 ms (about 5 s). Each pass idles the main looper so posts
		// from the polling thread are applied.
		for (int t = 0; t < 500 && !loaded(a); t++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(loaded(a));
		return a;
	}

	/**
	 * A button still showing the AnimationDrawable background has not received its image yet.
	 */
	private static boolean loaded(CrossPromoActivity a) {
		for (ImageButton b : a.ButtonRow)
			if (b.getBackground() instanceof AnimationDrawable)
				return false;
		return true;
	}

	@Test
	public void initHandsFilesFolderToNativeSideAndAnswersItsQueries() throws Exception {
		// the native side read the catalog from the files folder and handed the lists back
		assertEquals("Alpha,Beta,Gamma,", CrossPromoActivity.titlesList);
		assertEquals("[1,2,3]", CrossPromoActivity.gameList);
		assertEquals("[1,3]", CrossPromoActivity.bannerList);
		assertEquals(app.getFilesDir().getAbsolutePath(), CrossPromoActivity.nativeGetDestinationPath());
		assertEquals(Locale.getDefault().getLanguage(), CrossPromoActivity.nativeGetSystemLanguage());

		// Waits for the background fetch to replace "-1" with the advertising id.
		for (int t = 0; t < 500 && CrossPromoActivity.deviceIDGlobal.equals("-1"); t++)
			Thread.sleep(10);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), CrossPromoActivity.nativeGetDeviceID());
		// Resetting to "-1" makes nativeGetDeviceID fall back to ANDROID_ID.
		CrossPromoActivity.deviceIDGlobal = "-1";
		assertEquals("a1b2c3d4", CrossPromoActivity.nativeGetDeviceID());
	}

	@Test
	public void screenShowsCatalogGames() throws Exception {
		CrossPromoActivity a = open();
		assertEquals(3, a.ButtonRow.length);
		// Beta has no banner, so only 2 of the 3 games get one.
		assertEquals(2, a.getNumBanners());
		String[] titles = {"Alpha", "Beta", "Gamma"};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], a.titleRow[i].getText().toString());
			assertEquals(24, ((BitmapDrawable) a.ButtonRow[i].getDrawable()).getBitmap().getWidth());
			assertEquals(1f, a.ButtonRow[i].getScaleX(), 0f);
		}
		for (int i = 0; i < 2; i++) {
			ImageButton b = a.ButtonRowBanners[i];
			assertEquals(60, ((BitmapDrawable) b.getDrawable()).getBitmap().getWidth());
			assertFalse(b.getBackground() instanceof AnimationDrawable);
			// two banners share the screen's width
			assertEquals(a.getResources().getDisplayMetrics().widthPixels / 2, b.getLayoutParams().width);
		}
		// The text view stays hidden while the catalog has games; with an empty catalog it becomes
		// visible.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.TextView).getVisibility());
		assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
				CrossPromoActivity.AppName.getText().toString());
		assertNotNull(CrossPromoActivity.selectedGameImage.getDrawable());
	}

	@Test
	public void withNoGamesThePollingThreadEnds() throws Exception {
		// An empty catalog means no buttons, so nothing is left for the polling thread to wait on.
		Files.writeString(new File(app.getFilesDir(), "catalog.txt").toPath(), "");
		CrossPromoActivity a = Robolectric.buildActivity(CrossPromoActivity.class).setup().get();
		assertEquals(0, a.ButtonRow.length);
		assertEquals(View.VISIBLE, a.findViewById(R.id.TextView).getVisibility());
		for (int t = 0; t < 500 && polling(); t++)
			Thread.sleep(10);
		assertFalse(polling());
	}

	/**
	 * The polling thread counts as running while any live thread's stack contains a method named
	 * checkUnloadedModels.
	 */
	private static boolean polling() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getMethodName().equals("checkUnloadedModels"))
					return true;
		return false;
	}

	@Test
	public void tapsOpenStoreUrlsAndStartCloses() throws Exception {
		CrossPromoActivity a = open();
		// Button 1 is Beta; its store URL opens through ACTION_VIEW.
		a.ButtonRow[1].performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=b.two", i.getDataString());

		// Banner 1 is Gamma's, because Beta has no banner and the banner row skips it.
		a.ButtonRowBanners[1].performClick();
		assertEquals("market://details?id=c.three", shadowOf(a).getNextStartedActivity().getDataString());

		a.startGame.performClick();
		assertTrue(a.isFinishing());
	}
}
