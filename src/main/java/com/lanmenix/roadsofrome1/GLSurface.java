package com.lanmenix.roadsofrome1;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The game view inflated from layout/main: a GL surface drawn by GLRenderer.
 */
public class GLSurface extends GLSurfaceView {

	public GLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(new GLRenderer());
		setFocusableInTouchMode(true);
	}
}
