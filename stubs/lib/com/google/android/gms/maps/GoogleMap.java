/*
 * Stand-in for Google Play services maps, which are not served and would need Play services on a
 * device. A renderer, not rebuilt: the map keeps what it is given and logs it, and draws nothing.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private static final String TAG = GoogleMap.class.getSimpleName();

	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		mMarkers.add(options);
		Log.d(TAG, "addMarker(), " + options + ", markers = " + mMarkers.size());
		return new Marker();
	}

	public void clear() {
		mMarkers.clear();
		Log.d(TAG, "clear()");
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.mPosition;
		Log.d(TAG, "moveCamera(), " + mCameraPosition.target + ", zoom = " + mCameraPosition.zoom);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
