package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationActivityTest extends HostedTestBase {

    private RegistrationActivity registration;

    @Before
    public void open() {
        registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private String registerAndReadMessage() {
        registration.findViewById(R.id.btnRegister).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void emptyFormNamesEveryMissingPart() {
        assertEquals("Terms and conditions and Privacy policy must be agreed to. Please choose Mrs or Mr. "
                + "Please fill out: first name, last name, e-mail address, date of birth. ", registerAndReadMessage());
    }

    @Test
    public void birthDateUnder18IsRefused() {
        registration.findViewById(R.id.tbMrs).performClick();
        ((TextView) registration.findViewById(R.id.etFirstName)).setText("Anna");
        ((TextView) registration.findViewById(R.id.etLastName)).setText("Berg");
        ((TextView) registration.findViewById(R.id.etEmail)).setText("anna@example.com");
        ((CheckBox) registration.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        ((CheckBox) registration.findViewById(R.id.cbTermsConditions)).setChecked(true);

        registration.findViewById(R.id.etBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar seventeen = Calendar.getInstance();
        seventeen.add(Calendar.YEAR, -17);
        picker.updateDate(seventeen.get(Calendar.YEAR), 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seventeen.get(Calendar.YEAR) + "-01-01",
                ((TextView) registration.findViewById(R.id.etBirthDate)).getText().toString());

        assertEquals("You must be at least 18 years old.", registerAndReadMessage());
    }

    @Test
    public void exactlyOneOfMrsAndMrStaysChecked() {
        ToggleButton mrs = registration.findViewById(R.id.tbMrs);
        ToggleButton mr = registration.findViewById(R.id.tbMr);
        mrs.performClick();
        mr.performClick();
        assertTrue(mr.isChecked());
        assertFalse(mrs.isChecked());
        mr.performClick();
        assertTrue(mr.isChecked());
        assertFalse(mrs.isChecked());
    }
}
