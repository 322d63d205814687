/*
 * Checks the dashboard. Which buttons it shows follows the saved ids, the button grid lays out
 * rows of three, a teaser date keeps its 24-hour time, and each button starts its activity with
 * the expected "extra_url".
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.lannonex.marcopolo.customer.model.Teaser;
import com.lannonex.marcopolo.customer.ui.ThreeColumnGridLayout;
import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.LogInUtils;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardActivityTest extends HostedTestBase {

    /** Shown buttons, in the order register, login, card, issues, account. */
    private String shownButtons(String customerId, String loyaltyAccountId) {
        // Deleted first, so ids saved by the previous call do not carry over into this one.
        LogInUtils.deleteCustomerIds(app);
        LogInUtils.saveCustomerIds(app, customerId, null, loyaltyAccountId);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.dashboard_button_register, R.id.dashboard_button_login,
                R.id.dashboard_button_card, R.id.dashboard_button_issues, R.id.dashboard_button_account}) {
            // One character per button, '1' when visible, so "11000" means only register and login
            // are shown.
            shown.append(dashboard.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return shown.toString();
    }

    @Test
    public void buttonsFollowTheSavedIds() {
        // No ids show register and login. A customer id alone shows issues and account. Any
        // loyalty id shows card, issues and account, whether or not a customer id is also saved.
        assertEquals("11000", shownButtons(null, null));
        assertEquals("00011", shownButtons("c1", null));
        assertEquals("00111", shownButtons(null, "l1"));
        assertEquals("00111", shownButtons("c1", "l1"));
    }

    @Test
    public void buttonGridHoldsAPartialRowBeforeAGoneButton() {
        // Five children of minimum height 40 in an exact width of 300, the fifth GONE. The four
        // visible ones fill a row of three and a partial row of one, so the height is 2 × 40 = 80.
        ThreeColumnGridLayout grid = new ThreeColumnGridLayout(app);
        for (int i = 0; i < 5; i++) {
            View button = new View(app);
            button.setMinimumHeight(40);
            button.setVisibility(i < 4 ? View.VISIBLE : View.GONE);
            grid.addView(button);
        }
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(80, grid.getMeasuredHeight());
    }

    @Test
    public void teaserUpdatedAtNoonKeepsItsHour() throws Exception {
        Calendar updated = Calendar.getInstance();
        // The hour field 12 has to come out as HOUR_OF_DAY 12, noon, and not as midnight.
        updated.setTime(new Teaser(new JSONObject().put("date", "2026-03-01 12:30:00")).dateUpdated);
        assertEquals(12, updated.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void buttonsOpenTheirScreensAndPages() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Each row holds a button id, the activity its click must start, and the expected
        // "extra_url", with null for screens that get none.
        Object[][] expected = {
                {R.id.dashboard_button_register, WebActivity.class, Constants.REGISTRATION_URL},
                {R.id.dashboard_button_login, LoginActivity.class, null},
                {R.id.dashboard_button_card, QRCodeActivity.class, null},
                {R.id.dashboard_button_shop, WebActivity.class, Constants.SHOP_URL},
                {R.id.dashboard_button_finder, StorefinderActivity.class, null},
                {R.id.dashboard_button_exclusive, WebActivity.class, Constants.EXCLUSIVE_URL},
                {R.id.dashboard_button_barcode, BarcodeScannerActivity.class, null},
                {R.id.dashboard_button_issues, WebActivity.class, Constants.OPEN_ISSUES_URL},
                {R.id.dashboard_button_account, WebActivity.class, Constants.MY_ACCOUNT_URL},
                {R.id.dashboard_button_settings, SettingsActivity.class, null}};
        for (Object[] button : expected) {
            dashboard.findViewById((Integer) button[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            assertEquals(button[2], started.getStringExtra("extra_url"));
        }
    }
}
