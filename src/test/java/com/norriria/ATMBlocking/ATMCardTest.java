/*
 * Drives ATM card blocking and unblocking through the app's screens under Robolectric against
 * BankServer, using helpers inherited from BankTest. As these assertions read the server's data,
 * two accounts have cards and two cards start blocked. The second account holds one card that is
 * not yet blocked. Each change goes through OTPVerificationActivity with the code from
 * BankServer.lastOtp. The unblock screen is then reopened to check whether the blocked list
 * changed.
 */
package com.norriria.ATMBlocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.registration.Reg_mPinActivity;
import com.talreria.mybank.BankTest;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bankstub.BankServer;

public class ATMCardTest extends BankTest {

    /**
     * The block screen is opened from the home page's button, as a user would, rather than started
     * directly.
     */
    private ATMBlockActivity blockScreen() {
        HomePageGridActivity home = home();
        click(home, R.id.btnAtmBlock);
        return follow(home, ATMBlockActivity.class);
    }

    private ATMUnblockActivity unblockScreen(HomePageGridActivity home) {
        click(home, R.id.btnAtmUnblock);
        return follow(home, ATMUnblockActivity.class);
    }

    /** The block request for the card not yet blocked of the second account with a card; returns its OTP screen. */
    private OTPVerificationActivity requestBlock(ATMBlockActivity block) {
        Spinner accounts = block.findViewById(R.id.spAtmAccountlist);
        // Two card-holding accounts are expected. Choosing the second loads its cards, so idle()
        // runs before the card spinner is read.
        assertEquals(2, accounts.getCount());
        accounts.setSelection(1);
        idle();
        Spinner cards = block.findViewById(R.id.spAtmCardNolist);
        assertEquals(1, cards.getCount());
        assertEquals("4111220033334403", cards.getSelectedItem());
        type(block, R.id.etBlockRemarks, "Lost at the station");
        click(block, R.id.fabSubmit);
        assertEquals(context.getString(R.string.otp_sent_successfully), toast());
        return follow(block, OTPVerificationActivity.class);
    }

    /**
     * Gives a six-digit code sure to differ from the last one issued: "111111" when the server
     * sent "000000", otherwise "000000".
     */
    private static String wrongOtp() {
        return "000000".equals(BankServer.lastOtp()) ? "111111" : "000000";
    }

    private static int blockedCount(ATMUnblockActivity unblock) {
        return ((RecyclerView) unblock.findViewById(R.id.rvBlockedatm)).getAdapter().getItemCount();
    }

    @Test
    public void blockACardWithOtpThenSeeItInTheUnblockList() {
        ATMBlockActivity block = blockScreen();
        OTPVerificationActivity otp = requestBlock(block);
        // The block flow opens the OTP screen with type "3"; the unblock test expects "4".
        assertEquals("3", otp.getIntent().getStringExtra("type"));
        click(otp, R.id.btn_paymntotprsnd);
        assertEquals("OTP sent to your registered mobile number", toast());
        type(otp, R.id.txtpaymntOTP, BankServer.lastOtp());
        click(otp, R.id.btn_paymntotpSubmit);
        assertEquals("Card 4111220033334403 blocked", toast());
        // The block screen is still open, and submitting the same card again must now be refused,
        // which shows the block took effect on the server.
        click(block, R.id.fabSubmit);
        assertEquals("The card is already blocked", toast());

        // After a correct OTP the home page is expected to open next, and the unblock screen is
        // reached from it.
        ATMUnblockActivity unblock = unblockScreen(follow(otp, HomePageGridActivity.class));
        // Two cards start blocked, so the new one makes three and is expected last, at index 2.
        assertEquals(3, blockedCount(unblock));
        assertEquals("4111220033334403", ((ATMUnblockAdapter.MyViewHolder) row(unblock, R.id.rvBlockedatm, 2)).cardNumber.getText().toString());
    }

    @Test
    public void unblockACardWithOtp() {
        ATMUnblockActivity unblock = unblockScreen(home());
        assertEquals(2, blockedCount(unblock));
        // Clicking the second row should raise a confirmation dialog; its OK closes it and leads
        // to the OTP screen.
        row(unblock, R.id.rvBlockedatm, 1).itemView.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        OTPVerificationActivity otp = follow(unblock, OTPVerificationActivity.class);
        assertEquals("4", otp.getIntent().getStringExtra("type"));
        click(otp, R.id.btn_paymntotprsnd);
        type(otp, R.id.txtpaymntOTP, BankServer.lastOtp());
        click(otp, R.id.btn_paymntotpSubmit);
        assertEquals("Card 4111220033334404 unblocked", toast());

        // Of the two cards blocked at the start, 4111220033334404 at index 1 was unblocked, which
        // leaves 4111220033334402 alone at index 0.
        unblock = unblockScreen(follow(otp, HomePageGridActivity.class));
        assertEquals(1, blockedCount(unblock));
        assertEquals("4111220033334402", ((ATMUnblockAdapter.MyViewHolder) row(unblock, R.id.rvBlockedatm, 0)).cardNumber.getText().toString());
    }

    @Test
    public void emptyRemarksAreRefusedWithoutARequest() {
        ATMBlockActivity block = blockScreen();
        click(block, R.id.fabSubmit);
        EditText remarks = block.findViewById(R.id.etBlockRemarks);
        assertEquals(context.getString(R.string.enter_remarks), remarks.getError().toString());
        // A null lastOtp shows that no OTP was requested, and no screen was started either.
        assertNull(BankServer.lastOtp());
        assertNull(shadowOf(block).getNextStartedActivity());
    }

    @Test
    public void aFailedCardLookupLeavesNoCardOfTheEarlierAccountToBlock() {
        ATMBlockActivity block = blockScreen();
        // The server is stopped before the second account is chosen, so its card lookup fails with
        // server_error. The card list must then be empty rather than keep the first account's
        // cards, and submit reports there is no card to block.
        BankServer.stop();
        ((Spinner) block.findViewById(R.id.spAtmAccountlist)).setSelection(1);
        idle();
        assertEquals(context.getString(R.string.server_error), toast());
        type(block, R.id.etBlockRemarks, "Lost at the station");
        click(block, R.id.fabSubmit);
        assertEquals(context.getString(R.string.customer_does_not_have_an_ATM_card_to_block), toast());
    }

    @Test
    public void customerWithNoCardAccountIsToldAndOkFinishes() {
        // Started directly rather than through home(), this screen is expected to find no account
        // with a card, show the alert, and finish on OK.
        ATMBlockActivity block = start(ATMBlockActivity.class);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.you_have_no_accounts_having_ATM_card),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(block.isFinishing());
    }

    @Test
    public void wrongOtpIsRefusedAndChangesNothing() {
        OTPVerificationActivity otp = requestBlock(blockScreen());
        type(otp, R.id.txtpaymntOTP, wrongOtp());
        click(otp, R.id.btn_paymntotpSubmit);
        assertEquals("Wrong OTP", toast());
        assertNull(shadowOf(otp).getNextStartedActivity());
        // The count stays at two, so the wrong OTP blocked nothing. The home page is started
        // directly because the OTP screen opened none to follow.
        assertEquals(2, blockedCount(unblockScreen(start(HomePageGridActivity.class))));
    }

    @Test
    public void refusedTokenReturnsToTheLogin() {
        HomePageGridActivity home = home();
        // The stored token is replaced, so the block screen's request sends "stale" as authtoken.
        // The refusal must toast token_authentication_failed, open the mPIN login and finish the
        // block screen.
        context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        click(home, R.id.btnAtmBlock);
        ATMBlockActivity block = follow(home, ATMBlockActivity.class);
        assertTrue(ShadowToast.showedToast(context.getString(R.string.token_authentication_failed)));
        next(block, Reg_mPinActivity.class);
        assertTrue(block.isFinishing());
    }
}
