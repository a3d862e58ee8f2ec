/*
 * Wraps the platform GestureDetector. When the last pointer lifts, it also calls the listener's
 * onUp after the platform detector has handled that event, and it returns true if either one
 * handled it.
 */
package com.zenvenor.sethmouth.util;

import android.content.Context;
import android.view.MotionEvent;

/**
 * android.view.GestureDetector that also reports the last finger lifting (onUp).
 */
public class GestureDetector {

	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		/** Called on ACTION_UP, after the other callbacks for that event. */
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}

	private final android.view.GestureDetector mDetector;
	private final SimpleOnGestureListener mListener;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		mDetector = new android.view.GestureDetector(context, listener);
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mDetector.onTouchEvent(ev);
		// The masked action separates the final lift from ACTION_POINTER_UP, which never calls
		// onUp.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			handled |= mListener.onUp(ev);
		}
		return handled;
	}
}
