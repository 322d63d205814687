/*
 * Runs the dashboard against test servers. It checks that the CMS URL update replaces and saves
 * the URLs, that a failed update falls back to the saved ones, and that a reply without data ends
 * the wait. It also checks the timing of auto-login and re-login. The teaser tests check that the
 * pager keeps one page and one circle per teaser whose image loads, and falls back to the default
 * teaser. waitFor polls live server replies, while idleFor only moves the looper's clock.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannonex.marcopolo.customer.host.AppHost;
import com.lannonex.marcopolo.customer.host.ShopServer;
import com.lannonex.marcopolo.customer.util.CommonUtils;
import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.LogInUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class DashboardServerTest extends HostedTestBase {

    /**
     * Port 1 on loopback has no server listening, so every request to it fails.
     */
    private static final String DEAD_SERVER = "http://127.0.0.1:1/";

    private DashboardActivity start() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static boolean shown(DashboardActivity dashboard, int id) {
        return dashboard.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void urlUpdateReplacesAndSavesTheCmsUrls() throws Exception {
        // Set to a different value first, so the wait can only end once the update has written the
        // server's URL.
        Constants.SHOP_URL = "http://old.example/";
        start();
        waitFor(() -> server.url("shop/").equals(Constants.SHOP_URL));
        assertEquals(server.url("stores?client_id=app"), Constants.STORES_URL);
        assertEquals(server.url("product"), Constants.PRODUCT_DETAILS_URL);
        // The update also keeps the URLs in shared preferences, where the fallback test later
        // reads them back.
        assertEquals(server.url("shop/"), CommonUtils.getSharedString(app, "eshop"));
        assertEquals(server.url("imprint.html"), CommonUtils.getSharedString(app, "imprint"));
    }

    @Test
    public void failedUrlUpdateBringsBackTheSavedUrls() throws Exception {
        CommonUtils.putSharedString(app, "eshop", "http://saved.example/");
        // The CMS cannot be reached, so SHOP_URL has to come from the saved "eshop" value.
        Constants.CMS_URL = DEAD_SERVER;
        start();
        waitFor(() -> "http://saved.example/".equals(Constants.SHOP_URL));
    }

    @Test
    public void urlReplyWithoutDataEndsTheWait() throws Exception {
        // a CMS that answers with an error status and no data
        HttpServer cms = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cms.createContext("/", exchange -> {
            byte[] reply = "{\"status\":{\"code\":404}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        cms.start();
        Constants.CMS_URL = "http://127.0.0.1:" + cms.getAddress().getPort() + "/";
        start();
        // Ends once the latest dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        cms.stop(0);
    }

    @Test
    public void autoLoginThenReLoginEvery25MinutesAndAMinuteAfterAFailure() throws Exception {
        // Credentials are saved but no ids are, so the dashboard logs in by itself and the card
        // button appears.
        LogInUtils.saveUserEmail(app, "anna@example.com");
        LogInUtils.saveUserPass(app, "anna1234");
        final ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        final DashboardActivity dashboard = controller.get();
        waitFor(() -> shown(dashboard, R.id.dashboard_button_card));
        assertEquals("7001001", LogInUtils.restoreLoyaltyAccountId(app));

        forgetIds(controller);
        // One second short of 25 minutes the ids are still gone; the next second brings the
        // re-login.
        idleFor(Duration.ofMinutes(25).minusSeconds(1));
        assertTrue(shown(dashboard, R.id.dashboard_button_login));
        idleFor(Duration.ofSeconds(1));
        waitFor(() -> shown(dashboard, R.id.dashboard_button_card));

        forgetIds(controller);
        // With the server down, the 25-minute re-login fails and the handler logs its quick
        // relogin. withServerDown then restarts the server on the same port.
        withServerDown(() -> {
            idleFor(Duration.ofMinutes(25));
            waitFor(() -> ShadowLog.getLogsForTag("ReLogInHandler").stream()
                    .anyMatch(log -> log.msg.contains("quick relogin")));
            return null;
        });
        // At 59 seconds after the failure the dashboard is still logged out; the retry at 60
        // seconds succeeds.
        idleFor(Duration.ofSeconds(59));
        assertTrue(shown(dashboard, R.id.dashboard_button_login));
        idleFor(Duration.ofSeconds(1));
        waitFor(() -> shown(dashboard, R.id.dashboard_button_card));
    }

    /** The ids go, and the dashboard shows the logged-out buttons on its next start. */
    private void forgetIds(ActivityController<DashboardActivity> controller) {
        LogInUtils.deleteCustomerIds(app);
        // Pausing through resuming runs the dashboard's start path again, so its buttons reflect
        // the deleted ids.
        controller.pause().stop().restart().resume();
        assertTrue(shown(controller.get(), R.id.dashboard_button_login));
    }

    private static void idleFor(Duration duration) {
        // Moves the looper's fake clock on and runs the messages that fall due in that time, with
        // no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The teaser pages' own views, once the pager shows that many pages with a circle each and the
     * checked circle follows the page turned to.
     */
    private static View[] teaserPages(DashboardActivity dashboard, int count) throws Exception {
        final ViewPager pager = dashboard.findViewById(R.id.teasers_pager);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        RadioGroup circles = dashboard.findViewById(R.id.rg_circles);
        assertEquals(count, pager.getAdapter().getCount());
        assertEquals(count, circles.getChildCount());
        assertTrue(((RadioButton) circles.getChildAt(0)).isChecked());

        // Turning to page 1 and idling the looper should move the checked circle to the second
        // one.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) circles.getChildAt(1)).isChecked());
        View[] pages = new View[count];
        // FragmentPagerAdapter tags each page "android:switcher:" followed by the pager id, ":"
        // and the position.
        for (int i = 0; i < count; i++) {
            // the support library wraps the fragment's own view
            pages[i] = ((ViewGroup) dashboard.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.teasers_pager + ":" + i).getView()).getChildAt(0);
        }
        return pages;
    }

    @Test
    public void teaserPagerHasOneCircleATeaserAndOpensItsLink() throws Exception {
        DashboardActivity dashboard = start();
        // The test server has three teasers, and the one on page 1 links to "shop/sale/".
        teaserPages(dashboard, 3)[1].performClick();
        assertEquals(server.url("shop/sale/"),
                shadowOf(dashboard).getNextStartedActivity().getStringExtra("extra_url"));
    }

    @Test
    public void teaserWhoseImageFailsIsNeitherPageNorCircle() throws Exception {
        // A second ShopServer on a free port, whose teaser 1 names an image file it does not have.
        // pointAt sends the app there, so only teasers 0 and 2 become pages, in order, each tagged
        // with its link.
        ShopServer oneMissing = new ShopServer(0, 5);
        oneMissing.data.getJSONArray("teasers").getJSONObject(1).put("image", "teaser-missing.png");
        AppHost.pointAt(oneMissing);
        View[] pages = teaserPages(start(), 2);
        assertEquals(oneMissing.url("shop/spring/"), pages[0].getTag());
        assertEquals(oneMissing.url("formembers/"), pages[1].getTag());
        oneMissing.stop();
    }

    @Test
    public void defaultTeaserWhenNoneOrFailure() throws Exception {
        ShopServer noTeasers = new ShopServer(0, 5);
        // An empty teaser list has to show the default teaser.
        noTeasers.data.put("teasers", new JSONArray());
        Constants.CMS_URL = noTeasers.url("");
        final DashboardActivity empty = start();
        waitFor(() -> shown(empty, R.id.default_teaser));
        noTeasers.stop();

        Constants.CMS_URL = DEAD_SERVER;
        final DashboardActivity failed = start();
        waitFor(() -> shown(failed, R.id.default_teaser));
        // After a failure the pager stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.teasers_pager).getVisibility());
    }
}
