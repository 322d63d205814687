/*
 * Runs the store search screen. On create it asks for stores near the last GPS fix, and the search
 * button asks again by postal code. Each successful reply's "data" entries go into mStores. A
 * reply with a "next" URL starts a follow-up request, whose entries are appended under the same
 * search number, so the pages of one search build up while successful replies of an older search
 * are ignored. After every page and every filter choice, showStores narrows the adapter by country
 * and range and redraws one marker per shown store, once the map has been reported ready.
 * spiceManager has to be started before any request and is stopped in onDestroy.
 */
package com.lannonex.marcopolo.customer;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lannonex.marcopolo.customer.adapter.StoresAdapter;
import com.lannonex.marcopolo.customer.apiclient.GetStoresRequest;
import com.lannonex.marcopolo.customer.apiclient.MarcoPoloSpiceService;
import com.lannonex.marcopolo.customer.model.Store;
import com.lannonex.marcopolo.customer.ui.CustomErrorDialog;
import com.lannonex.marcopolo.customer.ui.CustomListDialog;
import com.lannonex.marcopolo.customer.ui.StoreListFragment;
import com.lannonex.marcopolo.customer.ui.StoreMapFragment;
import com.lannonex.marcopolo.customer.util.CommonUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds stores near the device or by postal code, and shows them on a map above a list that can be
 * filtered by country and range. Every further page of a reply is fetched through its "next" URL.
 */
public class StorefinderActivity extends FragmentActivity implements View.OnClickListener,
        StoreMapFragment.OnGoogleMapFragmentListener {

    private static final String TAG = StorefinderActivity.class.getSimpleName();

    /**
     * Every request of this screen goes through this manager, follow-up pages included; it is
     * started in onCreate before the first search.
     */
    protected SpiceManager spiceManager = new SpiceManager(MarcoPoloSpiceService.class);

    // All stores of the current search; the adapter shows those that pass the filters.
    private final List<Store> mStores = new ArrayList<Store>();
    /**
     * Built on mStores. showStores asks it to filter and then reads back the stores it shows.
     */
    private StoresAdapter mAdapter;
    /**
     * Null until onMapReady. Marker and camera work is skipped while it is null, so stores that
     * arrive earlier are only listed.
     */
    private GoogleMap mMap;

    private ScrollView mScrollView;
    private View mMapContainer;
    private EditText mPostalCodeView;
    private Button mCountryButton;
    private Button mRangeButton;

    /**
     * Null means no filter. The filter dialog sets it to null when its "all" item is chosen.
     */
    private String mCountryFilter;
    private String mRangeFilter;
    // Replies of an older search are dropped, so that its further pages don't mix into a new one.
    private int mSearchNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefinder);
        // Started before searchStores runs at the end of this method, because that first search
        // needs the manager.
        spiceManager.start(this);

        mScrollView = (ScrollView) findViewById(R.id.storefinder_scroll);
        mMapContainer = findViewById(R.id.storefinder_map_container);
        mPostalCodeView = (EditText) findViewById(R.id.storefinder_postal_code_et);
        mCountryButton = (Button) findViewById(R.id.storefinder_country_btn);
        mRangeButton = (Button) findViewById(R.id.storefinder_range_btn);

        findViewById(R.id.storefinder_btnBack).setOnClickListener(this);
        findViewById(R.id.storefinder_search_btn).setOnClickListener(this);
        mCountryButton.setOnClickListener(this);
        mRangeButton.setOnClickListener(this);

        mAdapter = new StoresAdapter(this, mStores);
        StoreListFragment listFragment = new StoreListFragment();
        // StoreListFragment reads the adapter back in onActivityCreated.
        listFragment.setListAdapter(mAdapter);

        StoreMapFragment mapFragment = new StoreMapFragment();
        mapFragment.setListener(new StoreMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // the map pans instead of the page scrolling
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        // Both fragments go in with one commit. The map fragment later hands its map over through
        // onMapReady.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.storefinder_map_container, mapFragment)
                .add(R.id.storefinder_list_container, listFragment)
                .commit();

        // First search is by the last GPS fix. Without a fix, or without permission, the location
        // is null and the request carries neither a location nor a postal code.
        searchStores(new GetStoresRequest(false, null, getLastKnownLocation(), null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        spiceManager.shouldStop();
    }

    /**
     * Asks only the GPS provider. A missing fix and a SecurityException both give null.
     */
    private LatLng getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                return new LatLng(location.getLatitude(), location.getLongitude());
            }
        } catch (SecurityException e) {
            Log.w(TAG, "getLastKnownLocation(), no location permission", e);
        }
        return null;
    }

    private void searchStores(GetStoresRequest request) {
        // Incremented before execute, so the new listener carries the new number and every older
        // listener fails the check in onRequestSuccess. Example: the start search is 1 and a
        // postal search makes it 2; a late page reply of search 1 is then dropped.
        mSearchNumber++;
        // loadMore false, so the first page of this search replaces whatever mStores held.
        spiceManager.execute(request, new StoresRequestListener(mSearchNumber, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.storefinder_btnBack:
                finish();
                break;
            case R.id.storefinder_search_btn:
                CommonUtils.hideKeyboard(this, mPostalCodeView);
                // Trimmed first, so "  " becomes "" and then null, and a blank field searches with
                // neither a postal code nor a location.
                String postalCode = mPostalCodeView.getText().toString().trim();
                searchStores(new GetStoresRequest(false, null, null,
                        TextUtils.isEmpty(postalCode) ? null : postalCode));
                break;
            case R.id.storefinder_country_btn:
                showFilterDialog(true);
                break;
            case R.id.storefinder_range_btn:
                showFilterDialog(false);
                break;
        }
    }

    /**
     * Choices come from every store in mStores, not only the filtered ones. TreeSet sorts them and
     * drops duplicates, and the empty value is removed. Example: country codes "DE", "AT", "DE",
     * "" give the items all, AT, DE.
     */
    private void showFilterDialog(final boolean byCountry) {
        final String all = getString(R.string.filter_all);
        TreeSet<String> values = new TreeSet<String>();
        for (Store store : mStores) {
            values.addAll(byCountry ? Collections.singletonList(store.country_code) : store.ranges());
        }
        values.remove("");

        List<String> items = new ArrayList<String>();
        // The "all" label comes first, and choosing it sets the filter back to null.
        items.add(all);
        items.addAll(values);

        new CustomListDialog(this, items.toArray(new String[items.size()]), new CustomListDialog.OnItemSelected() {
            @Override
            public void onItemSelected(String item) {
                String filter = item.equals(all) ? null : item;
                if (byCountry) {
                    mCountryFilter = filter;
                    // The button shows the chosen item, which is the "all" label when the filter
                    // is cleared.
                    mCountryButton.setText(getString(R.string.filter_country, item));
                } else {
                    mRangeFilter = filter;
                    mRangeButton.setText(getString(R.string.filter_range, item));
                }
                showStores();
            }
        }).show();
    }

    /**
     * Filters first, then clears the map and adds one marker per store the adapter shows. Because
     * it runs after every page, markers are rebuilt from scratch each time and are not doubled.
     */
    private void showStores() {
        mAdapter.filterStores(mCountryFilter, mRangeFilter);
        if (mMap != null) {
            mMap.clear();
            for (Store store : mAdapter.getStores()) {
                mMap.addMarker(new MarkerOptions().position(new LatLng(store.latitude, store.longitude))
                        .title(store.name));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map, int mapViewHeight) {
        Log.d(TAG, "onMapReady(), mapViewHeight = " + mapViewHeight);
        mMap = map;
        // Stores that arrived before the map was ready get their markers here.
        showStores();
    }

    /**
     * Looks the id up in all of mStores, stores hidden by filters included. The page scrolls up to
     * the map even while the map is null, and the camera zooms to 15 on the store. An unknown id
     * does nothing.
     */
    public void showStoreOnMap(String storeId) {
        for (Store store : mStores) {
            if (store.id.equals(storeId)) {
                mScrollView.smoothScrollTo(0, mMapContainer.getTop());
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(store.latitude, store.longitude), 15));
                }
                return;
            }
        }
    }

    /**
     * mSearch ties the listener to one search; mLoadMore decides between replacing and appending.
     */
    private class StoresRequestListener implements RequestListener<JSONObject> {

        private final int mSearch;
        private final boolean mLoadMore;

        StoresRequestListener(int search, boolean loadMore) {
            mSearch = search;
            mLoadMore = loadMore;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(TAG, "onRequestFailure()", e);
            // Shown for a failure of any search, including one that a newer search has replaced.
            showError();
        }

        @Override
        public void onRequestSuccess(JSONObject json) {
            Log.d(TAG, "onRequestSuccess(), response = " + json);
            // Stale reply: a newer search has started since this request was sent.
            if (mSearch != mSearchNumber) {
                return;
            }
            JSONArray data = json == null ? null : json.optJSONArray("data");
            // A null reply or one without a "data" array shows the error and leaves mStores as it
            // was.
            if (data == null) {
                showError();
                return;
            }
            // Only the first page of a search clears the list; the pages after it append.
            if (!mLoadMore) {
                mStores.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                mStores.add(new Store(data.optJSONObject(i)));
            }
            // org.json gives "" for a missing "next", which ends the chain.
            String next = json.optString("next");
            if (!TextUtils.isEmpty(next)) {
                // Keeps mSearch, so a newer search stops this chain at its next reply. Each page
                // starts at most one further request, so the pages load one after another.
                spiceManager.execute(new GetStoresRequest(true, next, null, null),
                        new StoresRequestListener(mSearch, true));
            }
            // Runs after every page, so the list and the markers grow as the pages arrive.
            showStores();
        }
    }

    private void showError() {
        CustomErrorDialog dialog = new CustomErrorDialog(this);
        dialog.setMessage(getString(R.string.text_error));
        dialog.show();
    }
}
