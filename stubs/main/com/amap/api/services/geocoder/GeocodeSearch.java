// Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeSearch). Its client calls
// AMap's geocoding servers, which can't be reached here, so this plain stand-in has no geocoding
// data: it answers each reverse geocoding query through the listener, on the main thread, with
// no result and the non-zero code noData. Only the members that AMapActivity calls.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GeocodeSearch {
	// Coordinates in AMap's own system.
	public static final String AMAP = "amap";
	// The code of an answer without data.
	public static final int noData = 1;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(null, noData);
				}
			}
		});
	}
}
