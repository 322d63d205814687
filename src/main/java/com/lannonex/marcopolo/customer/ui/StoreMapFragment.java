/*
 * Sizes the map view from the screen height, hands the ready map to the hosting activity and
 * reports touches. A transparent wrapper laid over the map forwards each press and release to a
 * touch listener and still passes the event on to the map. The host activity must implement
 * OnGoogleMapFragmentListener, which is checked at attach time. setListener must be called before
 * the first touch reaches the wrapper.
 */
package com.lannonex.marcopolo.customer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lannonex.marcopolo.customer.R;
import com.lannonex.marcopolo.customer.util.CommonUtils;

public class StoreMapFragment extends SupportMapFragment {

    public interface OnTouchListener{
        void onTouch();
    }

    public interface OnGoogleMapFragmentListener {
        void onMapReady(GoogleMap map, int mapViewHeight);
    }

    private OnGoogleMapFragmentListener mCallback;
    private OnTouchListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (OnGoogleMapFragmentListener) getActivity();
        } catch (ClassCastException e) {
            // Rethrows with the activity's class name in the message, so a host without the
            // interface fails at attach rather than later when the map is ready.
            throw new ClassCastException(getActivity().getClass().getName() + " must implement OnGoogleMapFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        // The wrapper is added last and at full size, so it gets touch dispatch before the map's
        // views. Its dispatchTouchEvent only observes and returns the default result, so the event
        // still reaches the map.
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) view).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	ViewGroup.LayoutParams mapLp = view.getLayoutParams();

        int scrH = CommonUtils.getScreenHeight(getActivity());
        int actionbarHeight = getResources().getDimensionPixelSize(R.dimen.title_height);
        int listPadding = getResources().getDimensionPixelSize(R.dimen.content_padding) * 2;
        int listLeaveGap = getResources().getDimensionPixelSize(R.dimen.list_gap);
        int calculatedHeight = scrH - actionbarHeight - listPadding - listLeaveGap;

        // Example: a 1920 px screen, a 150 px title, 2 × 20 px padding and a 300 px gap give 1920
        // - 150 - 40 - 300 = 1430. Math.max keeps at least 400 px on small screens.
        final int resultMapHeight = Math.max(400, calculatedHeight);
    	
    	mapLp.height = resultMapHeight;
    	view.setLayoutParams(mapLp);

        // A one-element array acts as a counter that the anonymous Runnable can change, since
        // captured locals must be final.
        final int[] counter = new int[1];
        // wait for the map, retrying up to 10 times every 200 ms
        if (mCallback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (getMap() != null) {
                        mCallback.onMapReady(getMap(), resultMapHeight);
                    } else if (counter[0] < 10) {
                        view.postDelayed(this, 200L);
                        counter[0]++;
                    }
                }
            });


        }
    }
    
    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // ACTION_DOWN and ACTION_UP fire the same callback, so a tap gives two calls
                    // and moves give none.
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

    }

    public void setListener(OnTouchListener listener){
        mListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onLowMemory();
        super.onDestroy();
    }
}
