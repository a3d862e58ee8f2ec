/*
 * Wraps the platform pinch detector and passes its begin, scale and end callbacks on to a
 * SimpleOnScaleGestureListener, which receives this wrapper instead of the platform detector and
 * gets the focus point as two extra arguments. The owning view feeds every touch event through
 * onTouchEvent, and the listener can read getScaleFactor and isInProgress back from the detector
 * it is handed.
 */
package com.zenvenor.sethmouth.util;

import android.content.Context;
import android.view.MotionEvent;

/**
 * android.view.ScaleGestureDetector whose onScale also gets the gesture's focus point.
 */
public class ScaleGestureDetector {

	/**
	 * Default listener: it lets every gesture start and leaves onScale unhandled, so subclasses
	 * override only what they need.
	 */
	public static class SimpleOnScaleGestureListener {
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		/** focusX, focusY: the point between the fingers, in the view's coordinates. */
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			// Returning false tells the platform detector the event was not handled, so it keeps
			// accumulating movement and getScaleFactor grows across calls until some onScale
			// returns true.
			return false;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final android.view.ScaleGestureDetector mDetector;

	public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
		mDetector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
						// The platform detector ends the gesture if this returns false, so a
						// listener can refuse a pinch here.
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public boolean onScale(android.view.ScaleGestureDetector d) {
						// The focus point is read from the platform detector at the moment of this
						// callback, so it follows the fingers as they move.
						return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector d) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
		// 只用双指缩放：双击后拖动不算缩放
		mDetector.setQuickScaleEnabled(false);
	}

	/**
	 * The return value is the platform detector's result for this event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/** The scale change since the previous onScale, e.g. 1.1 when the fingers spread by 10%. */
	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}
}
