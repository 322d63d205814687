package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationServerTest extends HostedTestBase {

    private RegistrationActivity register(String email) {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.tbMrs).performClick();
        ((TextView) registration.findViewById(R.id.etFirstName)).setText("Carla");
        ((TextView) registration.findViewById(R.id.etLastName)).setText("Diaz");
        ((TextView) registration.findViewById(R.id.etEmail)).setText(email);
        ((CheckBox) registration.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        ((CheckBox) registration.findViewById(R.id.cbTermsConditions)).setChecked(true);
        registration.findViewById(R.id.etBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        registration.findViewById(R.id.btnRegister).performClick();
        return registration;
    }

    @Test
    public void createdCustomerShowsTheSuccessPanel() throws Exception {
        final RegistrationActivity registration = register("carla@example.com");
        waitFor(() -> registration.findViewById(R.id.llSuccess).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, registration.findViewById(R.id.llForm).getVisibility());
        assertEquals("Mrs", ((TextView) registration.findViewById(R.id.tvDataTitle)).getText().toString());
        assertEquals("Carla Diaz", ((TextView) registration.findViewById(R.id.tvDataName)).getText().toString());
    }

    @Test
    public void crmFaultShowsItsMessage() throws Exception {
        register("anna@example.com");
        waitFor(() -> "A customer with this e-mail address already exists.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
