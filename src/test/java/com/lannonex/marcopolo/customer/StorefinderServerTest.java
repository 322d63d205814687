/*
 * Tests of StorefinderActivity against the store search of the test server: one searches from a
 * device location, the other starts with no location and then searches by postal code. The result
 * observed is the list fragment's adapter. listed joins the ids of its stores in adapter order,
 * and choose opens a filter button's dialog and clicks the entry with the given text. Server
 * answers arrive asynchronously, so counts are awaited with waitFor before any order is asserted.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ListFragment;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.lannonex.marcopolo.customer.apiclient.GetStoresRequest;
import com.lannonex.marcopolo.customer.model.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StorefinderServerTest extends HostedTestBase {

    private StorefinderActivity finder;

    /**
     * Looks the fragment and its adapter up on every call, so it sees whatever adapter the
     * fragment holds at that moment.
     */
    private ListAdapter stores() {
        return ((ListFragment) finder.getSupportFragmentManager().findFragmentById(R.id.storefinder_list_container))
                .getListAdapter();
    }

    private String listed() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < stores().getCount(); i++) {
            ids.append(ids.length() == 0 ? "" : " ").append(((Store) stores().getItem(i)).id);
        }
        return ids.toString();
    }

    private void choose(int filterButton, String item) {
        finder.findViewById(filterButton).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dlg_list);
        for (int i = 0; i < items.getCount(); i++) {
            // Entries are matched by equals against the shown text. If none matches, nothing is
            // clicked, and the assertions that follow fail on the unchanged list.
            if (items.getItemAtPosition(i).equals(item)) {
                // The row view is passed as null, so an item listener that reads the view would
                // fail here.
                items.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void storesNearTheDeviceComeByDistanceOverPagesAndFilter() throws Exception {
        // The permission and the last known GPS fix must be set before the activity is built, so
        // that its first search is made from this position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.7753);
        location.setLongitude(6.0839);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        finder = Robolectric.buildActivity(StorefinderActivity.class).setup().get();

        // the 9 stores within 50 km, in two pages of 5
        waitFor(() -> stores().getCount() == 9);
        // The ids come in order of distance rather than by number, which is why 109 sits between
        // 102 and 103.
        assertEquals("101 102 109 103 105 107 104 106 108", listed());

        choose(R.id.storefinder_country_btn, "NL");
        // Filtering by country keeps the distance order of the nine, leaving only the NL stores.
        assertEquals("109 105 106", listed());
        assertEquals("Country: NL", ((Button) finder.findViewById(R.id.storefinder_country_btn)).getText().toString());
        choose(R.id.storefinder_range_btn, "Men");
        // The range filter leaves the same three, so all of them are expected to carry the Men
        // range.
        assertEquals("109 105 106", listed());
        assertEquals("Range: Men", ((Button) finder.findViewById(R.id.storefinder_range_btn)).getText().toString());
        choose(R.id.storefinder_country_btn, "All");
        choose(R.id.storefinder_range_btn, "All");
        // With both filters back on All, the full nine return.
        assertEquals(9, stores().getCount());
    }

    @Test
    public void storesByPostalCodeAndOneShownOnTheMap() throws Exception {
        finder = Robolectric.buildActivity(StorefinderActivity.class).setup().get();
        // no location: the plain list of all 14 stores, in three pages
        waitFor(() -> stores().getCount() == 14);

        ((TextView) finder.findViewById(R.id.storefinder_postal_code_et)).setText("20095");
        finder.findViewById(R.id.storefinder_search_btn).performClick();
        // The postal-code search replaces the list of 14 with the two stores it finds, nearest
        // first.
        waitFor(() -> stores().getCount() == 2);
        assertEquals("112 111", listed());

        // showStoreOnMap is called directly with a store id. The camera target is expected at that
        // store's latitude, to within 1e-9.
        finder.showStoreOnMap("112");
        SupportMapFragment map = (SupportMapFragment) finder.getSupportFragmentManager()
                .findFragmentById(R.id.storefinder_map_container);
        assertEquals(53.553, map.getMap().getCameraPosition().target.latitude, 1e-9);

        // a postal code with a space reaches the server as it was typed
        assertEquals("Unknown postal code 20095 Hamburg", new GetStoresRequest(false, null, null, "20095 Hamburg")
                .loadDataFromNetwork().getJSONObject("fault").getString("message"));
    }
}
