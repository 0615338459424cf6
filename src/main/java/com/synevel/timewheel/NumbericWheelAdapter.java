/*
 * Index i maps to min+i padded to two digits, so with min 1, index 8 gives "09"; the count is
 * max-min+1.
 */
package com.synevel.timewheel;

/** The numbers min..max, as two-digit text. */
public class NumbericWheelAdapter {

	private final int mMin;
	private final int mMax;

	public NumbericWheelAdapter(int min, int max) {
		mMin = min;
		mMax = max;
	}

	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	public String getItem(int index) {
		return String.format("%02d", mMin + index);
	}
}
