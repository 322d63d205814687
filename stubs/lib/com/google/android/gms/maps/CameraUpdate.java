/*
 * Stand-in for Google Play services maps, which are not served and would need Play services on a
 * device. A renderer, not rebuilt: the map keeps what it is given and logs it, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

	final CameraPosition mPosition;

	CameraUpdate(CameraPosition position) {
		mPosition = position;
	}
}
