package com.norriria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.BankTest;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bankstub.BankServer;

public class SettingsTest extends BankTest {

    private Setngs_HomeActivity settings() {
        HomePageGridActivity home = home();
        click(home, R.id.btnSettings);
        return follow(home, Setngs_HomeActivity.class);
    }

    private Setng_ChangemPinActivity changePinScreen() {
        Setngs_HomeActivity settings = settings();
        click(settings, R.id.btn_Account);
        Setng_ChangemPinActivity change = follow(settings, Setng_ChangemPinActivity.class);
        assertEquals("ChangePin", change.getIntent().getStringExtra("Activity"));
        return change;
    }

    private static void pins(Setng_ChangemPinActivity change, String oldPin, String newPin, String confirmPin) {
        type(change, R.id.edit_oldPin, oldPin);
        type(change, R.id.edit_newPin, newPin);
        type(change, R.id.edit_cnfrmPin, confirmPin);
        click(change, R.id.btn_changePin);
    }

    private boolean loginWorks(String mPin) {
        return shadowOf(login(mPin)).getNextStartedActivity() != null;
    }

    @Test
    public void changeThePinThenOnlyTheNewOneWorks() {
        Setng_ChangemPinActivity change = changePinScreen();
        pins(change, MPIN, "7391", "7391");
        assertEquals(context.getString(R.string.your_pin_changed_successfully), toast());
        next(change, Reg_mPinActivity.class);
        assertTrue(loginWorks("7391"));
        assertTrue(!loginWorks(MPIN));
    }

    @Test
    public void pinRulesAreChecked() {
        Setng_ChangemPinActivity change = changePinScreen();
        pins(change, "48", "123", "123");
        assertEquals(context.getString(R.string.oops_your_pin_should_be_4_digits), toast());
        pins(change, MPIN, MPIN, MPIN);
        assertEquals(context.getString(R.string.should_provide_new_pin), toast());
        pins(change, MPIN, "7391", "7392");
        assertEquals(context.getString(R.string.oops_your_pin_is_incorrect), toast());
        pins(change, "1111", "7391", "7391");
        assertEquals(context.getString(R.string.oops_your_old_pin_is_incorrect), toast());
        assertTrue(shadowOf(change).getNextStartedActivity() == null);
        assertTrue(loginWorks(MPIN));
    }

    @Test
    public void cancelReturnsToSettings() {
        Setng_ChangemPinActivity change = changePinScreen();
        click(change, R.id.btn_changePincancel);
        next(change, Setngs_HomeActivity.class);
    }

    private Setng_ChangemPinActivity resetScreen() {
        Intent intent = new Intent(context, Setng_ChangemPinActivity.class);
        intent.putExtra("Activity", "MpinReset");
        Setng_ChangemPinActivity reset = start(Setng_ChangemPinActivity.class, intent);
        assertEquals(View.GONE, reset.findViewById(R.id.edit_oldPin).getVisibility());
        type(reset, R.id.edit_newPin, "5150");
        type(reset, R.id.edit_cnfrmPin, "5150");
        click(reset, R.id.btn_changePin);
        return reset;
    }

    @Test
    public void resetThePin() {
        home();
        Setng_ChangemPinActivity reset = resetScreen();
        assertEquals(context.getString(R.string.reset_your_pin_successfully), toast());
        next(reset, Reg_mPinActivity.class);
        assertTrue(loginWorks("5150"));
    }

    @Test
    public void resetIsRefusedForALockedCustomer() {
        home();
        for (int i = 0; i < 3; i++) {
            login("0000");
        }
        resetScreen();
        assertEquals(context.getString(R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts), toast());
        assertTrue(!loginWorks(MPIN));
    }

    @Test
    public void deactivateOtherRegistrationsLanguageAndBack() {
        String pin = Base64.encodeToString(MPIN.getBytes(), Base64.DEFAULT);
        new JsonParser(context).getTransactionDetails(context.getString(R.string.ip) + "/passbook/validate/",
                pin, "another-device", BankServer.APP_KEY);
        Setngs_HomeActivity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.deactivateBtn).getVisibility());
        click(settings, R.id.deactivateBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1 other registration(s) deactivated", toast());
        assertTrue(settings.isFinishing());

        click(settings, R.id.languagechangebtn);
        next(settings, ChangeLanguageActivity.class);
        settings.onBackPressed();
        Intent home = next(settings, HomePageGridActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
