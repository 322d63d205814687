package com.lannonex.marcopolo.customer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lannonex.marcopolo.customer.host.AppHost;
import com.lannonex.marcopolo.customer.host.ShopServer;
import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.LogInUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app under Robolectric, with the RoboSpice service binding that Android would make, its
 * servers pointed at one ShopServer (pages of 5 stores), and no re-login left from an earlier test,
 * as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTestBase {

    protected static ShopServer server;

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws Exception {
        AppHost.bindSpiceService(app);
        if (server == null) {
            server = new ShopServer(0, 5);
        }
        AppHost.pointAt(server);
        Constants.USER_LOGIN_URL = server.url("login");
        Constants.STORES_URL = server.url("stores?client_id=app");
        Field reLogIn = LogInUtils.class.getDeclaredField("mReLogInHandlerRef");
        reLogIn.setAccessible(true);
        reLogIn.set(null, new WeakReference<Object>(null));
    }

    /** Runs the main looper, its clock going 50 ms a step, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("waited 30 s in vain");
    }

    /** Stops the server while the task runs, then starts it again at the same address. */
    protected static void withServerDown(Callable<Void> task) throws Exception {
        int port = server.port();
        server.stop();
        try {
            task.call();
        } finally {
            server = new ShopServer(port, 5);
        }
    }
}
