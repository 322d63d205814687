/*
 * Stand-in for Google Play services maps, which are not served and would need Play services on a
 * device. A renderer, not rebuilt: the map keeps what it is given and logs it, and draws nothing.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout placeholder = new FrameLayout(getActivity());
		placeholder.setBackgroundColor(Color.rgb(185, 211, 194));
		return placeholder;
	}

	/**
	 * The map exists once the fragment's view does.
	 */
	public final GoogleMap getMap() {
		return getView() != null ? mMap : null;
	}
}
