// Stand-in for AMap's search SDK (com.amap.api.services), whose client calls AMap's geocoding
// servers, which can't be reached here. A plain stand-in with only the members that AMapActivity
// calls: a point by latitude and longitude.
package com.amap.api.services.core;

public final class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
