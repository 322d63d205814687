/*
 * Checks that sign-in is enabled only when both the email and the password fields hold text.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends HostedTestBase {

    @Test
    public void signInNeedsEmailAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView email = login.findViewById(R.id.login_email_et);
        TextView password = login.findViewById(R.id.login_password_et);
        StringBuilder enabled = new StringBuilder();
        for (String[] fields : new String[][] {{"", ""}, {"anna@example.com", ""}, {"", "secret"},
                {"anna@example.com", "secret"}}) {
            email.setText(fields[0]);
            password.setText(fields[1]);
            enabled.append(login.findViewById(R.id.login_signin_btn).isEnabled() ? '1' : '0');
        }
        // Of the four combinations, only the last, with both fields filled, enables the button:
        // "0001".
        assertEquals("0001", enabled.toString());
    }
}
