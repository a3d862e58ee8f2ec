/*
 * Callback fired when a WheelView's value changes, given old and new values.
 */
package com.zenvenor.sethmouth.myview;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
