// The tests' reader for the native engine stand-in (stubs/native/ror1.c): reads back, as text, what
// the engine was told, so that tests can see what the game handed it. Not part of the game.
package com.lanmenix.roadsofrome1;

public class EngineRecord {
	static {
		System.loadLibrary("ror1");
	}

	/**
	 * "init": data dir and locale; "size": WxH; "frames", "recreates": counts; "touch": action,
	 * count, then id:x,y per pointer; "scale": begin, scale and end counts, last scale and focus;
	 * "key": key code and char; "lifecycle": pause, resume and stop counts, paused or running;
	 * "async": name=value of the last async result.
	 */
	public static native String get(String what);
}
