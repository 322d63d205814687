package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lannonex.marcopolo.customer.apiclient.MarcoPoloSpiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void loggedOutShowsRegisterAndLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Service s = Robolectric.buildService(MarcoPoloSpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MarcoPoloSpiceService.class), s.onBind(new Intent(app, MarcoPoloSpiceService.class)));
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(100);} catch (Exception e) {} }
        assertEquals(View.VISIBLE, a.findViewById(R.id.dashboard_button_register).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dashboard_button_card).getVisibility());
    }
}
