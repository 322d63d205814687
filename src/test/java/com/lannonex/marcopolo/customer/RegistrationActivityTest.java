/*
 * Robolectric tests of the registration form, each on a fresh RegistrationActivity. Refusals the
 * form reports at once are read from the message dialog through registerAndReadMessage. Outcomes
 * that depend on the server, such as the success panel or the fault toast, are awaited with
 * waitFor. fillForm fills every field the way a user would, taking the birth date through the real
 * DatePickerDialog, and has to run before Register is tapped. The server and its customer data
 * come from HostedTestBase.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lannonex.marcopolo.customer.model.Customer;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationActivityTest extends HostedTestBase {

    /**
     * Rebuilt by open before each test, so no form state carries from one test into the next.
     */
    private RegistrationActivity registration;

    @Before
    public void open() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and take clicks.
        registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    /**
     * Reads whichever dialog was shown last. If Register opens none, an earlier one such as the
     * date picker is read instead, so this helper only suits outcomes the form reports at once in
     * a dialog.
     */
    private String registerAndReadMessage() {
        registration.findViewById(R.id.btnRegister).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void emptyFormNamesEveryMissingPart() {
        // The test pins the exact text: one sentence per failed rule in a fixed order, each ending
        // in a space, with the missing fields listed in form order.
        assertEquals("Terms and conditions and Privacy policy must be agreed to. Please choose Mrs or Mr. "
                + "Please fill out: first name, last name, e-mail address, date of birth. ", registerAndReadMessage());
    }

    /** Fills the form as a user would, the birth date through the date picker. */
    private void fillForm(String email, int year, int month, int day) {
        registration.findViewById(R.id.tbMrs).performClick();
        ((TextView) registration.findViewById(R.id.etFirstName)).setText("Carla");
        ((TextView) registration.findViewById(R.id.etLastName)).setText("Diaz");
        ((TextView) registration.findViewById(R.id.etEmail)).setText(email);
        ((CheckBox) registration.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        ((CheckBox) registration.findViewById(R.id.cbTermsConditions)).setChecked(true);
        registration.findViewById(R.id.etBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so (1990, 2, 7) is 7 March 1990, which later
        // shows up as 1990-03-07.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button click reaches the date-set listener through a message on the main
        // looper. Idling the looper makes the field hold the picked date before it is read or
        // Register is tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void birthDateUnder18IsRefused() {
        // The birth date is 1 January of the current year minus 17. For a current year Y, the
        // person turned 17 on Y-01-01 and so is 17 on any day of Y, always under 18.
        int seventeenYearsAgo = Calendar.getInstance().get(Calendar.YEAR) - 17;
        fillForm("anna@example.com", seventeenYearsAgo, 0, 1);
        // The field is expected to show the date as year-month-day, zero-padded, with the month
        // one-based.
        assertEquals(seventeenYearsAgo + "-01-01",
                ((TextView) registration.findViewById(R.id.etBirthDate)).getText().toString());

        assertEquals("You must be at least 18 years old.", registerAndReadMessage());
    }

    @Test
    public void createdCustomerShowsTheSuccessPanel() throws Exception {
        // Month 2 is March, so the birthday sent is 1990-03-07, the same one the Customer below is
        // built with.
        fillForm("carla@example.com", 1990, 2, 7);
        registration.findViewById(R.id.btnRegister).performClick();
        // The panel appears only after the create call has been answered, so it is awaited rather
        // than checked right after the click.
        waitFor(() -> registration.findViewById(R.id.llSuccess).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, registration.findViewById(R.id.llForm).getVisibility());
        assertEquals("Mrs", ((TextView) registration.findViewById(R.id.tvDataTitle)).getText().toString());
        assertEquals("Carla Diaz", ((TextView) registration.findViewById(R.id.tvDataName)).getText().toString());

        // the account's password is its own, not one that the same form data would give again
        JSONArray customers = server.data.getJSONArray("customers");
        // The last entry in the customers array is taken as the one just created. If Customer
        // derived the password only from these fields, both values would be equal and the
        // assertion would fail.
        assertNotEquals(new Customer("Mrs", "Carla", "Diaz", "1990-03-07", "carla@example.com").getJsonObject()
                .getJSONObject("Credentials").getString("Password"),
                customers.getJSONObject(customers.length() - 1).getString("password"));
    }

    @Test
    public void crmFaultShowsItsMessage() throws Exception {
        fillForm("anna@example.com", 1990, 2, 7);
        registration.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "A customer with this e-mail address already exists.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exactlyOneOfMrsAndMrStaysChecked() {
        ToggleButton mrs = registration.findViewById(R.id.tbMrs);
        ToggleButton mr = registration.findViewById(R.id.tbMr);
        // Mrs is checked first, so the tap on Mr has to uncheck it.
        mrs.performClick();
        mr.performClick();
        assertTrue(mr.isChecked());
        assertFalse(mrs.isChecked());
        // A plain ToggleButton flips back to off on a second click; here tapping the checked Mr
        // must leave it on.
        mr.performClick();
        assertTrue(mr.isChecked());
        assertFalse(mrs.isChecked());
    }
}
