package com.synevel.timewheel;

public interface OnWheelChangedListener {
	/** Called when the wheel's current item went from oldValue to newValue (item indexes). */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
