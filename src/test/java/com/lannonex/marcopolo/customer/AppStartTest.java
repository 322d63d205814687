/*
 * Checks what Application.onCreate does with a saved login. With remember-me on, the cookies go
 * and the customer and loyalty ids are dropped, but the email is kept. With it off, the email and
 * password go as well as the ids.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.webkit.CookieManager;

import com.lannonex.marcopolo.customer.util.LogInUtils;

import org.junit.Test;

public class AppStartTest extends HostedTestBase {

    /**
     * Saves a full login plus a cookie, so each start begins from the same state and only the
     * remember-me flag differs.
     */
    private void saveLogin(boolean rememberMe) {
        LogInUtils.setRememberMeOption(app, rememberMe);
        LogInUtils.saveUserEmail(app, "anna@example.com");
        LogInUtils.saveUserPass(app, "secret");
        LogInUtils.saveCustomerIds(app, "c1", "crm1", "l1");
        CookieManager.getInstance().setCookie("shop.example", "session=1");
    }

    @Test
    public void startClearsCookiesAndForgetsLoginByRememberMe() {
        saveLogin(true);
        app.onCreate();
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals("anna@example.com", LogInUtils.restoreUserEmail(app));
        assertFalse(LogInUtils.hasCustomerId(app) || LogInUtils.hasLoyaltyAccountId(app));

        saveLogin(false);
        app.onCreate();
        assertNull(LogInUtils.restoreUserEmail(app));
        assertNull(LogInUtils.restoreUserPass(app));
        assertFalse(LogInUtils.hasCustomerId(app) || LogInUtils.hasLoyaltyAccountId(app));
    }
}
