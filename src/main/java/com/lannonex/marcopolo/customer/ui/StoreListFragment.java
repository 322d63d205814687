package com.lannonex.marcopolo.customer.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lannonex.marcopolo.customer.StorefinderActivity;
import com.lannonex.marcopolo.customer.adapter.StoresAdapter;

/**
 * List of stores that shows a tapped store on the hosting activity's map.
 */
public class StoreListFragment extends ListFragment implements AdapterView.OnItemClickListener {
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list's adapter must already be a StoresAdapter when the activity is created; any
        // other adapter makes this cast throw.
        StoresAdapter storesAdapter = (StoresAdapter) getListView().getAdapter();

        //set the list view and on item click event to each individual store icon in the adapter
        storesAdapter.setListView(getListView());
        getListView().setOnItemClickListener(this);

        StoresAdapter.setListViewHeightBasedOnChildren(getListView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    }
    
	/**
	 * The row id, not the position, is passed as the store id, so the adapter's ids must be store
	 * ids. The host must be a StorefinderActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // show the selected store's id on the map of the hosting activity
        ((StorefinderActivity) getActivity()).showStoreOnMap(String.valueOf(id));

        // These logs only report sizes and change nothing.
        Log.d("measure", "setListViewHeightBasedOnChildren(), view height = " + view.getHeight());
        Log.d("measure", "setListViewHeightBasedOnChildren(), listView height = " + parent.getHeight());
	}
}
