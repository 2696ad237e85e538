/*
 * Shows a controlled device's stored location on a map, with an info window giving the time and
 * address. syncWithServer asks the server for the location behind a progress dialog. refresh reads
 * the device from the database; when it has no address text yet, refresh starts an asynchronous
 * reverse geocode. The geocode callback stores the address, or a coordinate pair, back to the
 * database before drawing. When the text is already known, refresh draws the marker at once. Each
 * activity lifecycle call is forwarded to the map view.
 */
package net.soltarel.childlock.act.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

public class AMapActivity extends TopBarUIActivity implements InfoWindowAdapter, OnGeocodeSearchListener {

	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	
	private String deviceId;
	private CtrlDevice device;
	
	public ProgressDialog progressDialog;
	
	private GeocodeSearch geocodeSearch;
	
	/**
	 * Centres the camera at zoom 16 on the device's coordinates and adds one red marker. The
	 * marker carries the device as its object, which the info window adapter reads back to fill in
	 * its text.
	 */
	private void showDeviceOnMap(CtrlDevice device) {
		double latitude = device.getLocLatitude();
		double longitude = device.getLocLongitude();
		
		aMap.getCameraPosition();
		CameraPosition pos = new CameraPosition.Builder().target(new LatLng(latitude,longitude)).zoom(16).build();
		CameraUpdate cup = CameraUpdateFactory.newCameraPosition(pos);
		aMap.animateCamera(cup);
		
		
		MarkerOptions markerOptions = new MarkerOptions()
				.position(new LatLng(latitude, longitude))
				.title("")
				.snippet("")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		marker = aMap.addMarker(markerOptions);
		marker.setObject(device);
		marker.showInfoWindow();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.activity_amap);
	    
	    findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
	    ((ImageView)findViewById(R.id.topBarLeftBtn)).setImageResource(R.drawable.return_btn_bg);
    	setTopBarTitle("孩子在哪儿");
	    
	    deviceId = getIntent().getStringExtra("deviceId");
	    
	    mapView = (MapView) findViewById(R.id.amapView);
		// The MapView gets onCreate with the saved state before getMap is used. The resume, pause,
		// save and destroy overrides below forward the rest of its lifecycle.
		mapView.onCreate(savedInstanceState);
		if (aMap == null)
			aMap = mapView.getMap();

		aMap.setInfoWindowAdapter(this);
		
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	protected final void syncWithServer(){
		progressDialog = AppUtils.createProgressDialog(this, "查询中", true);
		progressDialog.show();
		ServerTasks.requestLocation(this, deviceId);
		
	}
	
	@Override
	protected final void refresh(){
		DataBaseHelper helper = DataBaseHelper.getHelper(this);
		device = helper.getDevice(deviceId);
		
		// Null or empty address text starts a reverse geocode around the point with a search
		// radius of 200. The progress dialog stays up until onRegeocodeSearched cancels it.
		if(TextUtils.isEmpty(device.getLocText())){
			LatLonPoint latLonPoint = new LatLonPoint(device.getLocLatitude(), device.getLocLongitude());
			RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
			geocodeSearch.getFromLocationAsyn(regeocodeQuery);
		}else{
			if(progressDialog != null)
				progressDialog.cancel();
			// The map is cleared first so each redraw leaves only the one marker.
			aMap.clear();
			showDeviceOnMap(device);
		}
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public View getInfoContents(Marker shownMarker) {
		View infoContent = LayoutInflater.from(this).inflate(R.layout.map_info, null);
		TextView mapInfoTime = (TextView)infoContent.findViewById(R.id.mapInfoTime);
		TextView mapInfoText = (TextView)infoContent.findViewById(R.id.mapInfoText);

		CtrlDevice dv = (CtrlDevice)marker.getObject();
		mapInfoTime.setText(dv.getLocDate());
		mapInfoText.setText(dv.getLocText());
		
		return infoContent;
	}

	/**
	 * Builds the whole window from the map_info layout and wraps the address in a caption. The
	 * device comes from the object that showDeviceOnMap attached to the marker.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = LayoutInflater.from(this).inflate(R.layout.map_info, null);
		TextView mapInfoTime = (TextView)infoContent.findViewById(R.id.mapInfoTime);
		TextView mapInfoText = (TextView)infoContent.findViewById(R.id.mapInfoText);

		CtrlDevice dv = (CtrlDevice)marker.getObject();
		mapInfoTime.setText(dv.getLocDate());
		mapInfoText.setText("孩子在 [ " + dv.getLocText() + " ] 附近");
		
		return infoContent;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if(progressDialog != null)
			progressDialog.cancel();
		
		// Here rCode 0 counts as success. A missing formatted address, or any other code, falls
		// back to the coordinates as text, such as "(31.2,121.5)". The text is then non-empty, so
		// the next refresh skips geocoding.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				device.setLocText(result.getRegeocodeAddress()
						.getFormatAddress());
			} else {
				AppUtils.showToast("转换成中文地址失败");
				device.setLocText("(" + device.getLocLatitude() + "," + device.getLocLongitude() + ")");
			}
		} else {
			AppUtils.showToast("转换成中文地址失败");
			device.setLocText("(" + device.getLocLatitude() + "," + device.getLocLongitude() + ")");
		}
		
		// The address or fallback is saved so later refreshes reuse it instead of querying again.
		DataBaseHelper helper = DataBaseHelper.getHelper(this);
		helper.saveDevice(device);
		
		aMap.clear();
		showDeviceOnMap(device);
	}
	 
}
