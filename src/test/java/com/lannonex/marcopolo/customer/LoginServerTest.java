/*
 * Signs in against the test server and checks the three outcomes. Success saves the credentials,
 * remember-me and ids, then closes the screen. A wrong password shows the credentials dialog and
 * keeps no password. A network failure shows a toast.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.util.LogInUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginServerTest extends HostedTestBase {

    /**
     * Fills both fields, ticks remember-me and taps sign in, then returns before the reply
     * arrives; the tests therefore wait for its effects.
     */
    private LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email_et)).setText(email);
        ((TextView) login.findViewById(R.id.login_password_et)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_rememberme_cb)).setChecked(true);
        login.findViewById(R.id.login_signin_btn).performClick();
        return login;
    }

    @Test
    public void successSavesLoginAndCloses() throws Exception {
        final LoginActivity login = signIn("anna@example.com", "anna1234");
        // Finishing is the sign that the login succeeded.
        waitFor(login::isFinishing);
        assertEquals("anna@example.com", LogInUtils.restoreUserEmail(app));
        assertEquals("anna1234", LogInUtils.restoreUserPass(app));
        assertTrue(LogInUtils.isRememberMeOptionOn(app));
        // The ids come from the test server's reply for these credentials.
        assertEquals("1001", LogInUtils.restoreCustomerId(app));
        assertEquals("7001001", LogInUtils.restoreLoyaltyAccountId(app));
    }

    @Test
    public void wrongPasswordShowsTheCredentialsDialog() throws Exception {
        signIn("anna@example.com", "wrong");
        // Waits for a showing dialog with a message view, since another dialog may be the latest
        // one before the credentials dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_msg_error_wrong_user_credenctials),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // nothing of the refused login is kept for a re-login
        assertNull(LogInUtils.restoreUserPass(app));
    }

    @Test
    public void networkFailureShowsAToast() throws Exception {
        // With the server stopped the request cannot connect, and the network error toast is
        // expected.
        withServerDown(() -> {
            signIn("anna@example.com", "anna1234");
            waitFor(() -> app.getString(R.string.login_msg_error_network).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
    }
}
