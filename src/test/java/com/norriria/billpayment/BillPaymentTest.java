package com.norriria.billpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.BillersRecyclerviewAdapter;
import com.talreria.mybank.BankTest;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillPaymentTest extends BankTest {

    /** The biller accounts screen as its caller opens it, after a login. */
    private BillerAccountsActivity billerAccounts() {
        home();
        Intent intent = new Intent(context, BillerAccountsActivity.class);
        intent.putExtra("billerName", "City Power");
        intent.putExtra("billerId", "CPWR01");
        return start(BillerAccountsActivity.class, intent);
    }

    private static int transactionCount(BillerAccountsActivity accounts) {
        return ((RecyclerView) accounts.findViewById(R.id.billeraccountrecyclerview)).getAdapter().getItemCount();
    }

    private static void chooseSecondAccount(BillerAccountsActivity accounts) {
        ((Spinner) accounts.findViewById(R.id.spinner_billers)).setSelection(1);
        idle();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), context.getString(text)));
        return dialog;
    }

    /** "check bill" on the chosen account, up to the bill fetched into PayBillActivity. */
    private PayBillActivity checkBill(BillerAccountsActivity accounts) {
        click(accounts, R.id.btncheckbill);
        BillRequestSubmittedActivity request = follow(accounts, BillRequestSubmittedActivity.class);
        return follow(request, PayBillActivity.class);
    }

    @Test
    public void accountsTransactionsReceiptAndPaymentStatusDialogs() {
        BillerAccountsActivity accounts = billerAccounts();
        assertEquals(2, ((Spinner) accounts.findViewById(R.id.spinner_billers)).getCount());
        assertEquals(4, transactionCount(accounts));

        row(accounts, R.id.billeraccountrecyclerview, 0).itemView.performClick();
        Intent receipt = next(accounts, ReceiptActivity.class);
        assertEquals("TXN7001", receipt.getStringExtra("TxnId"));
        assertEquals("1180.00", receipt.getStringExtra("Amount"));

        statusDialog(accounts, 1, R.string.payment_pending).findViewById(R.id.btnok).performClick();
        statusDialog(accounts, 2, R.string.payment_failed).findViewById(R.id.btnok).performClick();
        statusDialog(accounts, 3, R.string.payment_successful).findViewById(R.id.btnok).performClick();
        Intent settled = next(accounts, ReceiptActivity.class);
        assertEquals("TXN7004", settled.getStringExtra("TxnId"));
    }

    @Test
    public void accountWithNoTransactionsShowsTheEmptyMessage() {
        BillerAccountsActivity accounts = billerAccounts();
        assertEquals(View.GONE, accounts.findViewById(R.id.tvEmptyMsg).getVisibility());
        chooseSecondAccount(accounts);
        assertEquals(0, transactionCount(accounts));
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.tvEmptyMsg).getVisibility());
    }

    @Test
    public void payABillFromAChosenAccount() {
        PayBillActivity pay = checkBill(billerAccounts());
        assertEquals("City Power", ((TextView) pay.findViewById(R.id.billername)).getText().toString());
        assertEquals("1250.00", ((TextView) pay.findViewById(R.id.tvPayAmount)).getText().toString());
        assertEquals("CPB-88121", ((TextView) pay.findViewById(R.id.tvBillNumber)).getText().toString());
        Spinner debit = pay.findViewById(R.id.spDebitAccount);
        assertEquals(3, debit.getCount());
        debit.setSelection(1);
        click(pay, R.id.btnPayBill);

        BillConfirmation confirmation = follow(pay, BillConfirmation.class);
        assertEquals("12.50", ((TextView) confirmation.findViewById(R.id.tvccfAmount)).getText().toString());
        assertEquals("1262.50", ((TextView) confirmation.findViewById(R.id.tvtotalAmount)).getText().toString());
        click(confirmation, R.id.btnconfirm);
        Intent otp = next(confirmation, BillOTPVerificationActivity.class);
        assertTrue(otp.getStringExtra("tempId").startsWith("PC"));
    }

    @Test
    public void billWithNoAmountSendsTheTypedAmount() {
        BillerAccountsActivity accounts = billerAccounts();
        chooseSecondAccount(accounts);
        PayBillActivity pay = checkBill(accounts);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.editPayAmount).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.tvPayAmount).getVisibility());
        type(pay, R.id.editPayAmount, "300");
        click(pay, R.id.btnPayBill);
        BillConfirmation confirmation = follow(pay, BillConfirmation.class);
        assertEquals("300", ((TextView) confirmation.findViewById(R.id.tvBillamount)).getText().toString());
    }

    @Test
    public void raiseAComplaintFromAReceipt() {
        BillerAccountsActivity accounts = billerAccounts();
        row(accounts, R.id.billeraccountrecyclerview, 2).itemView.performClick();
        ReceiptActivity receipt = follow(accounts, ReceiptActivity.class);
        click(receipt, R.id.btnRaiseComplaint);
        ComplaintRegistrationActivity complaint = follow(receipt, ComplaintRegistrationActivity.class);
        assertEquals("TXN7003", ((TextView) complaint.findViewById(R.id.tvTransactionId)).getText().toString());
        Spinner reasons = complaint.findViewById(R.id.spReason);
        assertEquals(3, reasons.getCount());
        reasons.setSelection(1);
        type(complaint, R.id.etDescription, "Charged twice for November");
        click(complaint, R.id.btSubmit);
        assertEquals(context.getString(R.string.complaint_registered_successfully), toast());
        assertTrue(ComplaintRegistrationActivity.referenceId.startsWith("CMP"));
        next(complaint, HomePageGridActivity.class);
    }

    @Test
    public void complaintWithNoTypeChosenSendsNothing() {
        ComplaintRegistrationActivity.referenceId = null;
        // Without a login the complaint types are refused, and the spinner stays empty.
        ComplaintRegistrationActivity complaint = start(ComplaintRegistrationActivity.class);
        assertEquals(0, ((Spinner) complaint.findViewById(R.id.spReason)).getCount());
        click(complaint, R.id.btSubmit);
        assertEquals(context.getString(R.string.please_select_issue_type), toast());
        assertNull(ComplaintRegistrationActivity.referenceId);
    }

    /** Filters like the search box does, waiting for the results on the main thread. */
    private static void filter(BillersRecyclerviewAdapter adapter, String query) {
        final boolean[] done = {false};
        adapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        long end = SystemClock.uptimeMillis() + 5000;
        while (!done[0] && SystemClock.uptimeMillis() < end) {
            idle();
        }
        assertTrue(done[0]);
    }

    @Test
    public void searchBillersAndOpenOne() {
        HomePageGridActivity host = start(HomePageGridActivity.class);
        List<BillersListModel> billers = new ArrayList<>(Arrays.asList(
                new BillersListModel("CPWR01", "City Power", "Y", "N", "F1", "MANDATORY"),
                new BillersListModel("MWTR01", "Metro Water", "N", "Y", "F2", "OPTIONAL"),
                new BillersListModel("NPWR02", "North Power Grid", "N", "N", "F3", "MANDATORY")));
        BillersRecyclerviewAdapter adapter = new BillersRecyclerviewAdapter(host, billers);
        RecyclerView list = new RecyclerView(host);
        list.setId(View.generateViewId());
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);

        filter(adapter, "  POW ");
        assertEquals(2, adapter.getItemCount());
        filter(adapter, "gas");
        assertEquals(0, adapter.getItemCount());
        filter(adapter, "");
        assertEquals(3, adapter.getItemCount());
        filter(adapter, "water");

        row(host, list.getId(), 0).itemView.performClick();
        Intent intent = next(host, BillerFieldsActivity.class);
        assertEquals("MWTR01", intent.getStringExtra("BillerId"));
        assertEquals("OPTIONAL", intent.getStringExtra("FetchRequirement"));
        start(BillerFieldsActivity.class, intent);
        assertEquals("Metro Water", BillerFieldsActivity.billerName);
    }
}
