/*
 * Tests of SettingsActivity against the login state kept by LogInUtils. Each test writes that
 * state first, builds the activity, then checks its controls and what a switch change or a log-out
 * leaves behind. The controls' enabled state is expected to follow the login present when the
 * activity is created, so a new instance is built after saving customer ids.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;
import android.widget.Switch;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.util.LogInUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends HostedTestBase {

    @Test
    public void rememberMeAndLogOutNeedALogin() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.version_text_view)).getText().toString());
        // With no customer ids saved, both remember-me and log-out are disabled.
        assertFalse(settings.findViewById(R.id.remember_me_switch).isEnabled());
        assertFalse(settings.findViewById(R.id.log_out_button).isEnabled());

        // Saving customer ids alone, with no e-mail or password, is expected to enable the
        // controls.
        LogInUtils.saveCustomerIds(app, "c1", "crm1", "l1");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch rememberMe = settings.findViewById(R.id.remember_me_switch);
        // Each switch change is expected to write the remember-me option at once, with no separate
        // save step.
        rememberMe.setChecked(true);
        assertTrue(LogInUtils.isRememberMeOptionOn(app));
        rememberMe.setChecked(false);
        assertFalse(LogInUtils.isRememberMeOptionOn(app));
    }

    @Test
    public void logOutClearsLoginAndCookiesAndTellsTheApp() {
        LogInUtils.saveUserEmail(app, "anna@example.com");
        LogInUtils.saveUserPass(app, "secret");
        LogInUtils.saveCustomerIds(app, "c1", "crm1", "l1");
        CookieManager.getInstance().setCookie("shop.example", "session=1");
        // Collects every LOG_IN_EVENT_ACTION intent the activity sends through the local broadcast
        // manager.
        final List<Intent> events = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter("LOG_IN_EVENT_ACTION"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.log_out_button).performClick();
        // LocalBroadcastManager.sendBroadcast delivers through a handler on the main looper, so
        // events stays empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(LogInUtils.restoreUserEmail(app));
        assertFalse(LogInUtils.hasCustomerId(app));
        assertFalse(CookieManager.getInstance().hasCookies());
        // The result extra is expected to be 1 after a log-out; -1 would mean the extra was not
        // set.
        assertEquals(1, events.get(0).getIntExtra("AUTHENTICATION_RESULT", -1));
        // After logging out, the activity finishes itself.
        assertTrue(settings.isFinishing());
    }
}
