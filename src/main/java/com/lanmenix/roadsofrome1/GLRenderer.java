/*
 * Forwards GLSurfaceView renderer callbacks on the GL thread to GLActivity's static native
 * methods: surface creation starts native code with PROFILE_PATH and the default locale, each size
 * change resizes then recreates, and every frame renders.
 */
package com.lanmenix.roadsofrome1;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer{

	private static final String LOG_TAG = GLRenderer.class.getSimpleName();
	
	@Override
	public void onDrawFrame(GL10 gl) {
		GLActivity.nativeRender();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.i(LOG_TAG, "onSurfaceChanged w=" + width + " height=" + height);
		GLActivity.nativeResize(width, height);	
		GLActivity.nativeRecreate();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i(LOG_TAG, "onSurfaceCreated(...)");

		String locale = Locale.getDefault().toString();
		GLActivity.nativeInit(GLActivity.PROFILE_PATH, locale);
		
	}
	
}
