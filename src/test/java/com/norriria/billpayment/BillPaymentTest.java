/*
 * Drives the bill-payment screens end to end under Robolectric against the stub BankServer. The
 * flow starts at the home page's pay-bills button and runs through biller search, bill fetch,
 * confirmation, OTP and receipt; other tests cover saved-account transaction lists, payment-status
 * dialogs and complaints. The private helpers chain screens: billers() opens the list, search()
 * filters it, billerFields() opens the single match, billerAccounts() goes on to City Power's
 * saved accounts, and checkBill() and pay() carry a bill through to its OTP screen. Each helper
 * returns the activity it reaches so a test can carry on from there. The assertions rest on the
 * server's fixed data, such as City Power's two saved accounts, four listed transactions and a
 * 1250.00 bill.
 */
package com.norriria.billpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.BankTest;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bankstub.BankServer;

public class BillPaymentTest extends BankTest {

    /** The billers screen from the home page's "Pay bills". */
    private BillersActivity billers() {
        HomePageGridActivity home = home();
        click(home, R.id.btnPayBills);
        return follow(home, BillersActivity.class);
    }

    /** Types query in the search field and waits for the filter to leave count billers. */
    private static void search(BillersActivity billers, String query, int count) {
        type(billers, R.id.etSearchBiller, query);
        RecyclerView list = billers.findViewById(R.id.rvBillers);
        // The filter may settle only after the main looper runs, so the loop idles until the count
        // matches or five seconds of uptime pass. The bound makes a filter that never settles fail
        // at the assertEquals below instead of hanging the test.
        long end = SystemClock.uptimeMillis() + 5000;
        while (list.getAdapter().getItemCount() != count && SystemClock.uptimeMillis() < end) {
            idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** The screen of the one biller that query finds. */
    private BillerFieldsActivity billerFields(String query) {
        BillersActivity billers = billers();
        // Passing 1 makes the helper fail unless the query narrows the list to exactly one biller,
        // so row 0 below is that biller.
        search(billers, query, 1);
        row(billers, R.id.rvBillers, 0).itemView.performClick();
        return follow(billers, BillerFieldsActivity.class);
    }

    /** The saved accounts of City Power, from its biller screen. */
    private BillerAccountsActivity billerAccounts() {
        BillerFieldsActivity fields = billerFields("city power");
        click(fields, R.id.btnSavedAccounts);
        return follow(fields, BillerAccountsActivity.class);
    }

    private static int transactionCount(BillerAccountsActivity accounts) {
        // Counts rows through the adapter, so a test that expects no list at all has to check the
        // adapter itself, as the refused-list test does; a null adapter here would throw.
        return ((RecyclerView) accounts.findViewById(R.id.billeraccountrecyclerview)).getAdapter().getItemCount();
    }

    private static void chooseSecondAccount(BillerAccountsActivity accounts) {
        ((Spinner) accounts.findViewById(R.id.spinner_billers)).setSelection(1);
        idle();
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches a
        // plain String with the same characters; the match must be exact, not a substring.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Walks the view tree depth first; the first match anywhere ends the search, and a tree
        // with no TextView showing that text gives false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the status icon of a transaction; returns the dialog it opens, checked by its text. */
    private Dialog statusDialog(BillerAccountsActivity accounts, int position, int text) {
        row(accounts, R.id.billeraccountrecyclerview, position).itemView.findViewById(R.id.ivCheckPaymentStatus).performClick();
        idle();
        // getLatestDialog returns the most recently shown dialog, so the assertion below checks
        // that the tap opened one with the expected status text instead of trusting an older
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), context.getString(text)));
        return dialog;
    }

    /** "check bill" on the chosen account, up to the bill fetched into PayBillActivity. */
    private PayBillActivity checkBill(BillerAccountsActivity accounts) {
        click(accounts, R.id.btncheckbill);
        // The check passes through the request-submitted screen first, and the bill screen is
        // followed from that screen, not from the accounts list.
        BillRequestSubmittedActivity request = follow(accounts, BillRequestSubmittedActivity.class);
        return follow(request, PayBillActivity.class);
    }

    /** Pays the bill shown, from the second account, up to the payment's OTP screen. */
    private BillOTPVerificationActivity pay(PayBillActivity pay) {
        Spinner debit = pay.findViewById(R.id.spDebitAccount);
        // The debit spinner must hold three entries, and position 1 pays from the second.
        assertEquals(3, debit.getCount());
        debit.setSelection(1);
        click(pay, R.id.btnPayBill);
        BillConfirmation confirmation = follow(pay, BillConfirmation.class);
        // The confirmation adds a 12.50 charge to the 1250.00 bill: 1250.00 + 12.50 = 1262.50 in
        // all.
        assertEquals("12.50", ((TextView) confirmation.findViewById(R.id.tvccfAmount)).getText().toString());
        assertEquals("1262.50", ((TextView) confirmation.findViewById(R.id.tvtotalAmount)).getText().toString());
        click(confirmation, R.id.btnconfirm);
        return follow(confirmation, BillOTPVerificationActivity.class);
    }

    @Test
    public void payABillFromTheHomePage() {
        BillerFieldsActivity fields = billerFields("city power");
        type(fields, R.id.etBillerField, "CP1001");
        click(fields, R.id.btnFetchBill);
        // Fetching from the biller screen also goes through BillRequestSubmittedActivity before
        // the bill appears, the same two-step hop that checkBill() makes from the accounts list.
        PayBillActivity payBill = follow(follow(fields, BillRequestSubmittedActivity.class), PayBillActivity.class);
        assertEquals("City Power", ((TextView) payBill.findViewById(R.id.billername)).getText().toString());
        BillOTPVerificationActivity otp = pay(payBill);
        // Asks for the OTP again; the OTP typed next is read back from the stub server's last
        // issued one.
        click(otp, R.id.btn_paymntotprsnd);
        assertEquals("OTP sent to your registered mobile number", toast());
        type(otp, R.id.txtpaymntOTP, BankServer.lastOtp());
        click(otp, R.id.btn_paymntotpSubmit);
        ReceiptActivity receipt = follow(otp, ReceiptActivity.class);
        String text = ((TextView) receipt.findViewById(R.id.tvReceipt)).getText().toString();
        // The receipt must name the biller, the 1262.50 total including the charge and the
        // CPB-88121 bill number.
        assertTrue(text.contains("City Power") && text.contains("1262.50") && text.contains("CPB-88121"));
        assertTrue(ReceiptActivity.transId.startsWith("TXN"));

        // The biller screen is still available after the payment, so its saved-accounts button is
        // reused to see the new entry.
        click(fields, R.id.btnSavedAccounts);
        BillerAccountsActivity accounts = follow(fields, BillerAccountsActivity.class);
        // Five rows is one more than the four the next test finds for this account, with the new
        // payment at position 4.
        assertEquals(5, transactionCount(accounts));
        statusDialog(accounts, 4, R.string.payment_successful).findViewById(R.id.btnok).performClick();
        // Tapping OK on a successful payment's dialog opens its receipt, whose TxnId must match
        // the transId the receipt recorded above.
        assertEquals(ReceiptActivity.transId, next(accounts, ReceiptActivity.class).getStringExtra("TxnId"));
    }

    @Test
    public void accountsTransactionsReceiptAndPaymentStatusDialogs() {
        BillerAccountsActivity accounts = billerAccounts();
        // City Power has two saved accounts, and the first lists four transactions.
        assertEquals(2, ((Spinner) accounts.findViewById(R.id.spinner_billers)).getCount());
        assertEquals(4, transactionCount(accounts));

        // A plain tap on a row opens its receipt directly, carrying the transaction id and amount
        // as extras.
        row(accounts, R.id.billeraccountrecyclerview, 0).itemView.performClick();
        Intent receipt = next(accounts, ReceiptActivity.class);
        assertEquals("TXN7001", receipt.getStringExtra("TxnId"));
        assertEquals("1180.00", receipt.getStringExtra("Amount"));

        // Rows 1 to 3 show pending, failed and successful statuses in turn; the receipt checked
        // afterwards is TXN7004, row 3's successful payment.
        statusDialog(accounts, 1, R.string.payment_pending).findViewById(R.id.btnok).performClick();
        statusDialog(accounts, 2, R.string.payment_failed).findViewById(R.id.btnok).performClick();
        statusDialog(accounts, 3, R.string.payment_successful).findViewById(R.id.btnok).performClick();
        Intent settled = next(accounts, ReceiptActivity.class);
        assertEquals("TXN7004", settled.getStringExtra("TxnId"));
    }

    @Test
    public void accountWithNoTransactionsShowsTheEmptyMessage() {
        BillerAccountsActivity accounts = billerAccounts();
        // The empty message stays hidden while the first account has rows and is shown once the
        // second account returns none.
        assertEquals(View.GONE, accounts.findViewById(R.id.tvEmptyMsg).getVisibility());
        chooseSecondAccount(accounts);
        assertEquals(0, transactionCount(accounts));
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.tvEmptyMsg).getVisibility());
    }

    @Test
    public void aRefusedTransactionListLeavesNoRowOfTheEarlierAccount() {
        BillerAccountsActivity accounts = billerAccounts();
        // Overwriting the stored token with "stale" makes the server refuse the next list request.
        context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        chooseSecondAccount(accounts);
        assertEquals(context.getString(R.string.no_data), toast());
        // After the refusal the list has no adapter at all, so no row of the first account is left
        // on screen.
        assertNull(((RecyclerView) accounts.findViewById(R.id.billeraccountrecyclerview)).getAdapter());
    }

    @Test
    public void savedAccountsWithAColonOrNothingInTheirNumberAreMatched() {
        // "water" finds Metro Water, whose first saved account lists one transaction.
        BillerFieldsActivity fields = billerFields("water");
        click(fields, R.id.btnSavedAccounts);
        BillerAccountsActivity accounts = follow(fields, BillerAccountsActivity.class);
        assertEquals(1, transactionCount(accounts));
        chooseSecondAccount(accounts);
        Spinner spinner = accounts.findViewById(R.id.spinner_billers);
        // The label keeps the colon and the text after it as they stand; neither this account nor
        // the bare "Consumer No:" below has transactions, so the list empties instead of keeping
        // the first account's row.
        assertEquals("Consumer No:MW:5502", spinner.getSelectedItem());
        assertEquals(0, transactionCount(accounts));
        spinner.setSelection(2);
        idle();
        assertEquals("Consumer No:", spinner.getSelectedItem());
        assertEquals(0, transactionCount(accounts));
    }

    @Test
    public void checkBillOfASavedAccountAndAWrongOtpIsRefused() {
        PayBillActivity pay = checkBill(billerAccounts());
        assertEquals("City Power", ((TextView) pay.findViewById(R.id.billername)).getText().toString());
        assertEquals("1250.00", ((TextView) pay.findViewById(R.id.tvPayAmount)).getText().toString());
        assertEquals("CPB-88121", ((TextView) pay.findViewById(R.id.tvBillNumber)).getText().toString());
        BillOTPVerificationActivity otp = pay(pay);
        // Picks an OTP sure to differ from the one issued: 111111 if the server issued 000000,
        // otherwise 000000.
        type(otp, R.id.txtpaymntOTP, "000000".equals(BankServer.lastOtp()) ? "111111" : "000000");
        click(otp, R.id.btn_paymntotpSubmit);
        assertEquals("Wrong OTP", toast());
        // A refused OTP leaves the user on the OTP screen with no next activity started.
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void billWithNoAmountSendsTheTypedAmount() {
        BillerAccountsActivity accounts = billerAccounts();
        // The second saved account's bill has no amount, so the pay screen shows an editable
        // amount field in place of the fixed amount label.
        chooseSecondAccount(accounts);
        PayBillActivity pay = checkBill(accounts);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.editPayAmount).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.tvPayAmount).getVisibility());
        // An amount of 0 is refused with a toast and no confirmation, while 300 goes through and
        // the confirmation shows it exactly as typed.
        type(pay, R.id.editPayAmount, "0");
        click(pay, R.id.btnPayBill);
        assertEquals("The payment can't be started", toast());
        type(pay, R.id.editPayAmount, "300");
        click(pay, R.id.btnPayBill);
        BillConfirmation confirmation = follow(pay, BillConfirmation.class);
        assertEquals("300", ((TextView) confirmation.findViewById(R.id.tvBillamount)).getText().toString());
    }

    @Test
    public void raiseAComplaintFromAReceipt() {
        BillerAccountsActivity accounts = billerAccounts();
        // Row 2 is TXN7003, and its receipt carries that id into the complaint form.
        row(accounts, R.id.billeraccountrecyclerview, 2).itemView.performClick();
        ReceiptActivity receipt = follow(accounts, ReceiptActivity.class);
        click(receipt, R.id.btnRaiseComplaint);
        ComplaintRegistrationActivity complaint = follow(receipt, ComplaintRegistrationActivity.class);
        assertEquals("TXN7003", ((TextView) complaint.findViewById(R.id.tvTransactionId)).getText().toString());
        Spinner reasons = complaint.findViewById(R.id.spReason);
        // Three reasons are offered; position 1 is picked before the description is typed.
        assertEquals(3, reasons.getCount());
        reasons.setSelection(1);
        type(complaint, R.id.etDescription, "Charged twice for November");
        click(complaint, R.id.btSubmit);
        assertEquals(context.getString(R.string.complaint_registered_successfully), toast());
        assertTrue(ComplaintRegistrationActivity.referenceId.startsWith("CMP"));
        // A registered complaint returns the app to the home page, and the static referenceId
        // holds the CMP-prefixed number.
        next(complaint, HomePageGridActivity.class);
    }

    @Test
    public void complaintWithNoTypeChosenSendsNothing() {
        // referenceId is static, so it is cleared first; otherwise a value left by another test
        // could hide whether this submit set one.
        ComplaintRegistrationActivity.referenceId = null;
        // Without a login the complaint types are refused, and the spinner stays empty.
        ComplaintRegistrationActivity complaint = start(ComplaintRegistrationActivity.class);
        assertEquals(0, ((Spinner) complaint.findViewById(R.id.spReason)).getCount());
        // With no reason to choose, submitting is stopped by the please_select_issue_type toast
        // and no reference is stored.
        click(complaint, R.id.btSubmit);
        assertEquals(context.getString(R.string.please_select_issue_type), toast());
        assertNull(ComplaintRegistrationActivity.referenceId);
    }

    @Test
    public void searchBillersAndOpenOne() {
        BillersActivity billers = billers();
        // The spaces and upper case in "  POW " still match two billers, while an unmatched term
        // gives 0 and an empty query shows all 5.
        search(billers, "  POW ", 2);
        search(billers, "electric", 0);
        search(billers, "", 5);
        search(billers, "water", 1);
        row(billers, R.id.rvBillers, 0).itemView.performClick();
        // next() gives the intent the row started, so its BillerId extra can be checked and the
        // screen then started from that same intent.
        Intent intent = next(billers, BillerFieldsActivity.class);
        assertEquals("MWTR01", intent.getStringExtra("BillerId"));
        BillerFieldsActivity fields = start(BillerFieldsActivity.class, intent);
        assertEquals("Metro Water", ((TextView) fields.findViewById(R.id.tvBillerName)).getText().toString());

        click(fields, R.id.btnFetchBill);
        // An empty consumer number sets an error on the field and starts no screen.
        assertEquals("Please enter Consumer No", ((EditText) fields.findViewById(R.id.etBillerField)).getError().toString());
        assertNull(shadowOf(fields).getNextStartedActivity());
        type(fields, R.id.etBillerField, "MW9999");
        click(fields, R.id.btnFetchBill);
        BillRequestSubmittedActivity request = follow(fields, BillRequestSubmittedActivity.class);
        // MW9999 has no bill due: the request screen shows the toast and finishes instead of
        // moving on to a pay screen.
        assertEquals("No bill is due on this account", toast());
        assertTrue(request.isFinishing());
    }
}
