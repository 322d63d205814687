package com.lannonex.marcopolo.customer;

import android.app.Application;

import com.lannonex.marcopolo.customer.host.AppHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app under Robolectric, with the RoboSpice service binding that Android would make. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindSpiceService() {
        AppHost.bindSpiceService(app);
    }
}
