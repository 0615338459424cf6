// Stand-in for the Baidu map SDK's image for markers and info windows: a drawable resource or a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** The drawable resource drawn, or 0 for a view. */
	public int getResourceId() {
		return resourceId;
	}

	/** The view drawn, or null for a resource. */
	public View getView() {
		return view;
	}
}
