// Stand-in for AMap's search SDK (com.amap.api.services), see GeocodeSearch: a reverse geocoding
// query, the point, the search radius in metres and the kind of coordinates.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public final class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;
	final String latLonType;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
		this.latLonType = latLonType;
	}
}
