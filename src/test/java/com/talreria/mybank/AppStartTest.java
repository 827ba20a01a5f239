package com.talreria.mybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norriria.ATMBlocking.ATMBlockActivity;
import com.norriria.ATMBlocking.ATMUnblockActivity;
import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OpenFixedDeposit;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;

import java.time.Duration;

public class AppStartTest extends BankTest {

    @Test
    public void homePageButtonsStartTheirScreens() {
        HomePageGridActivity home = start(HomePageGridActivity.class);
        click(home, R.id.btnAtmBlock);
        next(home, ATMBlockActivity.class);
        click(home, R.id.btnAtmUnblock);
        next(home, ATMUnblockActivity.class);
        int[] deposits = {R.id.btnFixedDeposit, R.id.btnRecurringDeposit, R.id.btnCumulativeDeposit};
        String[] types = {"FD", "RD", "CC"};
        for (int i = 0; i < deposits.length; i++) {
            click(home, deposits[i]);
            assertEquals(types[i], next(home, OpenFixedDeposit.class).getStringExtra("deposit_type"));
        }
        click(home, R.id.btnSettings);
        next(home, Setngs_HomeActivity.class);
    }

    @Test
    public void rightPinStoresTheAccountsAndOpensTheHomePage() {
        home();
        DatabaseHelper db = new DatabaseHelper(context);
        assertEquals(3, db.getAllAccnoWithShortName().size());
        assertEquals(2, db.getAllAtmAccnoWithShortName().size());
        assertEquals("Asha Menon", new HelperFunctions(context).getCustomerName());
    }

    @Test
    public void wrongPinIsRefusedAndStays() {
        Reg_mPinActivity login = login("1111");
        assertEquals(context.getString(R.string.oops_your_pin_is_incorrect), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void touchAfterFiveIdleMinutesReturnsToTheLogin() {
        HomePageGridActivity home = home();
        click(home, R.id.btnAtmBlock);
        ATMBlockActivity screen = follow(home, ATMBlockActivity.class);
        touch(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        long sixMinutesAgo = System.currentTimeMillis() - Duration.ofMinutes(6).toMillis();
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putLong("lastTouch", sixMinutesAgo).commit();
        assertFalse(touch(screen));
        Intent intent = next(screen, Reg_mPinActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    private static boolean touch(ATMBlockActivity screen) {
        long now = SystemClock.uptimeMillis();
        return screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
