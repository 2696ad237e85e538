// Stand-in for AMap's search SDK (com.amap.api.services), see GeocodeSearch: the answer to a
// reverse geocoding query.
package com.amap.api.services.geocoder;

public final class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
