package com.lanmenix.roadsofrome1;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The game view inflated from layout/main: a GL surface drawn by GLRenderer. Touches and pinches
 * go to the engine on the GL thread, queued like the activity's pause and resume.
 */
public class GLSurface extends GLSurfaceView {

	private final ScaleGestureDetector scaleDetector;

	public GLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(new GLRenderer());
		setFocusableInTouchMode(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				final float scale = detector.getScaleFactor(), x = detector.getFocusX(), y = detector.getFocusY();
				queueEvent(new Runnable() {
					public void run() {
						GLActivity.nativeScaleBegin(scale, x, y);
					}
				});
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				final float scale = detector.getScaleFactor(), x = detector.getFocusX(), y = detector.getFocusY();
				queueEvent(new Runnable() {
					public void run() {
						GLActivity.nativeScale(scale, x, y);
					}
				});
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				queueEvent(new Runnable() {
					public void run() {
						GLActivity.nativeScaleEnd();
					}
				});
			}
		});
	}

	/**
	 * Hands the engine the action (with its pointer index, as MotionEvent.getAction gives it) and
	 * the id, x and y of every pointer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		final int action = event.getAction();
		final int count = event.getPointerCount();
		final int[] id = new int[count];
		final int[] x = new int[count];
		final int[] y = new int[count];
		for (int i = 0; i < count; i++) {
			id[i] = event.getPointerId(i);
			x[i] = (int) event.getX(i);
			y[i] = (int) event.getY(i);
		}
		queueEvent(new Runnable() {
			public void run() {
				GLActivity.nativeTouch(action, count, id, x, y);
			}
		});
		return true;
	}
}
