// Stand-in for the Baidu map SDK's map status change: a new centre, or a whole new status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng target;
	private final MapStatus status;

	MapStatusUpdate(LatLng target, MapStatus status) {
		this.target = target;
		this.status = status;
	}

	MapStatus applyTo(MapStatus current) {
		return status != null ? status : new MapStatus(target, current.zoom);
	}
}
