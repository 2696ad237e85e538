// Stand-in for AMap's search SDK (com.amap.api.services), see GeocodeSearch: the answer to a
// forward geocoding query, which AMapActivity never asks.
package com.amap.api.services.geocoder;

public final class GeocodeResult {
}
