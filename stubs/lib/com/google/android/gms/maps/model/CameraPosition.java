/*
 * Stand-in for Google Play services maps, which are not served and would need Play services on a
 * device. A renderer, not rebuilt: the map keeps what it is given and logs it, and draws nothing.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
