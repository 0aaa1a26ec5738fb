/*
 * Launches the game through StartGame with a small expansion file, so the activity builds its GL
 * game view. The tests then drive renderer calls, lifecycle steps, keys and touches, and read back
 * through EngineRecord what the native engine received. Input and lifecycle work go through the GL
 * thread's queue, so each check first drains that queue by posting a latch behind it. Counts are
 * compared with values read before the action, not as absolute numbers.
 */
package com.lanmenix.roadsofrome1;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game view and what reaches the engine stand-in (read back through EngineRecord). */
@RunWith(RobolectricTestRunner.class)
public class GLActivityGameViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<? extends Activity> controller;
	private GLActivity activity;
	private GLSurface view;

	@Before
	public void startWithExpansionFile() throws Exception {
		controller = StartGame.launch(expansionFile(tmp));
		activity = (GLActivity) controller.get();
		view = activity.findViewById(R.id.glView);
		drain(view);
	}

	/**
	 * A 3-byte file is enough for the game view to be built; its content is never read here.
	 */
	static File expansionFile(TemporaryFolder tmp) throws Exception {
		File obb = tmp.newFile();
		Files.write(obb.toPath(), new byte[] {1, 2, 3});
		return obb;
	}

	/** Waits until the GL thread has run everything queued before. */
	static void drain(GLSurfaceView view) throws InterruptedException {
		// The latch is queued after all earlier events, so once it counts down they have all run.
		// The check fails if that takes more than 5 s.
		CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private static int[] counts(String what) {
		// Example: "lifecycle" returning "1 0 0 paused" gives {1, 0, 0}; any fields after the
		// third are ignored.
		String[] parts = EngineRecord.get(what).split(" ");
		return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
	}

	@Test
	public void rendererAndLifecycleReachEngine() throws Exception {
		// Host's part: no GL thread calls the renderer here (no EGL), so the test does.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		assertTrue(renderer instanceof GLRenderer);
		int frames = Integer.parseInt(EngineRecord.get("frames"));
		int recreates = Integer.parseInt(EngineRecord.get("recreates"));
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		assertEquals(activity.getFilesDir().getAbsolutePath() + " " + Locale.getDefault(), EngineRecord.get("init"));
		assertEquals("800x480", EngineRecord.get("size"));
		assertEquals(frames + 1, Integer.parseInt(EngineRecord.get("frames")));
		assertEquals(recreates + 1, Integer.parseInt(EngineRecord.get("recreates")));

		// The counts are pause, resume, stop. A pause adds one pause, a resume adds one resume,
		// and pause-then-stop adds one of each.
		int[] before = counts("lifecycle");
		controller.pause();
		drain(view);
		assertEquals((before[0] + 1) + " " + before[1] + " " + before[2] + " paused", EngineRecord.get("lifecycle"));
		controller.resume();
		drain(view);
		assertEquals((before[0] + 1) + " " + (before[1] + 1) + " " + before[2] + " running", EngineRecord.get("lifecycle"));
		controller.pause().stop();
		drain(view);
		assertEquals((before[0] + 2) + " " + (before[1] + 1) + " " + (before[2] + 1) + " paused", EngineRecord.get("lifecycle"));
	}

	@Test
	public void keysAndSoftKeyboard() throws Exception {
		// The handler returns false, yet the engine still records the key code and its char 'a'.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(KeyEvent.KEYCODE_A + " " + (int) 'a', EngineRecord.get("key"));
		// Back stays with the framework.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The record is unchanged, so Back never reached the engine.
		assertEquals(KeyEvent.KEYCODE_A + " " + (int) 'a', EngineRecord.get("key"));

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		GLActivity.showKeyboard(true);
		assertTrue(GLActivity.isKeyboardActive());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		GLActivity.showKeyboard(false);
		assertFalse(GLActivity.isKeyboardActive());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertFalse(GLActivity.isKeyboardAcceptingText());

		// Without the game view (download screen) the keyboard is left alone.
		assertTrue(new File(GLActivity.DATA_PATH).delete());
		StartGame.launch(null);
		GLActivity.showKeyboard(true);
		assertFalse(GLActivity.isKeyboardActive());
	}

	/**
	 * Builds a touchscreen event from x,y pairs, giving pointer i the id i. Example: event(MOVE,
	 * 50, 400, 350, 400) has pointer 0 at 50,400 and pointer 1 at 300 px further right.
	 */
	private static MotionEvent event(int action, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchesAndPinchReachEngine() throws Exception {
		int[] scale = counts("scale");
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 400));
		drain(view);
		// The record is action 0 (down), then 1 pointer, then id:x,y.
		assertEquals("0 1 0:100,400", EngineRecord.get("touch"));
		// A second finger down is ACTION_POINTER_DOWN with pointer index 1 shifted into the
		// action, so 5 | 256 gives 261.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(secondDown, 100, 400, 300, 400));
		drain(view);
		assertEquals(secondDown + " 2 0:100,400 1:300,400", EngineRecord.get("touch"));

		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 400, 350, 400));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 400, 400, 400));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400, 400, 400));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 400));
		drain(view);
		// After the last finger lifts, the record holds action 1 (up) with the one remaining
		// pointer.
		assertEquals("1 1 0:0,400", EngineRecord.get("touch"));
		// Begins (and scales by 1) at a 300 px spread, then spreads to 400 px around x=200: 400/300.
		assertEquals((scale[0] + 1) + " " + (scale[1] + 2) + " " + (scale[2] + 1) + " 1.33 200,400", EngineRecord.get("scale"));
	}
}
