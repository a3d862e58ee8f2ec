package com.zenvenor.sethmouth.myview;

/**
 * Items are read by index as strings. getItemsCount bounds the wheel, and a length of -1 means
 * items are shown in full.
 */
public interface WheelAdapter {
	/**
	 * Gets element count of wheel
	 * @return element count
	 */
	int getItemsCount();
	
	/**
	 * Gets element of wheel by specified index
	 * @param index the item index
	 * @return the wheel element
	 */
	String getItem(int index);
	
	/**
	 * Returns maximum element's length (count of characters)
	 * @return the maximum length. If returns -1 that will means
	 * you don't care of elements length, and they will be fully shown
	 */
	int getMaximumLength();
}
