// Stand-in for the Baidu map SDK's coordinate: a BD09 latitude/longitude pair, also in millionths of a degree.
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;
	public final double latitudeE6;
	public final double longitudeE6;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.latitudeE6 = latitude * 1e6;
		this.longitudeE6 = longitude * 1e6;
	}
}
