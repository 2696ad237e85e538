// Stand-in for AMap's search SDK (com.amap.api.services), see GeocodeSearch: the address found
// for a point.
package com.amap.api.services.geocoder;

public final class RegeocodeAddress {
	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
