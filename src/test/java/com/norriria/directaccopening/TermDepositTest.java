/*
 * Walks the term-deposit opening flow under Robolectric against the stub BankServer. The user
 * chooses a scheme and debit account, enters an amount and a period, picks a maturity option,
 * gives interest-transfer or standing-instruction details, names a nominee and confirms with an
 * OTP. selectAccount() either drives the home page and OpenFixedDeposit to the period screen or
 * starts that screen directly with the same extras, and period() fills in the amount, length and
 * unit. Along the way the app keeps one application row in the direct_acc_opening table, which
 * applicationRow() reads back to check what each step saved. The remaining tests cover validation
 * messages, unit conversion and refused server replies.
 */
package com.norriria.directaccopening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.accountopening.Ac_openAlertActivity;
import com.norriria.webservices.ParserTranscnFromTo;
import com.talreria.mybank.BankTest;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import bankstub.BankServer;

public class TermDepositTest extends BankTest {

    /**
     * These are positions in the duration spinner that period() selects; no test here chooses
     * position 0.
     */
    private static final int YEARS = 1, MONTHS = 2, DAYS = 3;

    /** From the home page's deposit button, with the scheme and account at their positions, to the period screen. */
    private SelectAccountActivity selectAccount(int depositButton, int schemePosition, int accountPosition) {
        HomePageGridActivity home = home();
        click(home, depositButton);
        OpenFixedDeposit open = follow(home, OpenFixedDeposit.class);
        Spinner schemes = open.findViewById(R.id.scheme_spinner);
        // Each deposit button must offer two schemes and three debit accounts; the positions
        // passed in choose among them.
        assertEquals(2, schemes.getCount());
        Spinner accounts = open.findViewById(R.id.account_spinner);
        assertEquals(3, accounts.getCount());
        schemes.setSelection(schemePosition);
        accounts.setSelection(accountPosition);
        // idle() lets the two selections take effect before the forward button reads them.
        idle();
        click(open, R.id.btn_forward);
        return follow(open, SelectAccountActivity.class);
    }

    /** The period screen opened directly, as OpenFixedDeposit opens it. */
    private SelectAccountActivity selectAccount(String depositType, String productId, int minimumDays) {
        Intent intent = new Intent(context, SelectAccountActivity.class);
        intent.putExtra("deposit_type", depositType);
        intent.putExtra("ProductID", productId);
        // MinimumDurationInDays is sent as an int and read back with getIntExtra, while the
        // account position travels as the string "0".
        intent.putExtra("MinimumDurationInDays", minimumDays);
        intent.putExtra("customDisplayAccountNumber", "SB - 100200300401");
        intent.putExtra("customDisplayAccPosition", "0");
        return start(SelectAccountActivity.class, intent);
    }

    private static void period(SelectAccountActivity select, String amount, String period, int unit) {
        type(select, R.id.edt_amount, amount);
        type(select, R.id.edt_years, period);
        ((Spinner) select.findViewById(R.id.spinner_duration)).setSelection(unit);
        idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The application row that DatabaseHelper keeps: type, product, amount, duration, mode, option, account. */
    private String[] applicationRow() {
        Cursor cursor = new DatabaseHelper(context).getReadableDatabase().rawQuery("SELECT depositType, productId, amount,"
                + " duration, mode, maturityOptCode, transferAcno FROM direct_acc_opening", null);
        // Exactly one row is expected, since going forward again rewrites that row; the
        // cumulative-deposit test shows this by reading a different option code after each of
        // three forwards.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String[] row = new String[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            // Every column is read as a string, so numbers come back as text such as "100000" and
            // "90".
            row[i] = cursor.getString(i);
        }
        cursor.close();
        return row;
    }

    /** Names the nominee and submits the application; returns the OTP screen it opens. */
    private OTPVerificationActivity submit(NomineeDetailsActivity nominee) {
        type(nominee, R.id.etNomineeName, "Meera Menon");
        type(nominee, R.id.etNomineeRelation, "Daughter");
        click(nominee, R.id.btnSubmit);
        OTPVerificationActivity otp = follow(nominee, OTPVerificationActivity.class);
        // The nominee step must open the OTP screen with type "1"; every submit through this
        // helper checks it.
        assertEquals("1", otp.getIntent().getStringExtra("type"));
        return otp;
    }

    @Test
    public void openAFixedDepositThroughInterestTransferToTheNewAccount() throws JSONException {
        SelectAccountActivity select = selectAccount(R.id.btnFixedDeposit, 1, 1);
        // Scheme position 1 is product FD02, with a 30-day minimum.
        assertEquals("FD02", select.getIntent().getStringExtra("ProductID"));
        assertEquals(30, select.getIntent().getIntExtra("MinimumDurationInDays", 0));
        period(select, "100000", "1", YEARS);
        assertEquals("5.50", text(select, R.id.tv_roi));
        period(select, "100000", "6", MONTHS);
        // Six months gives a maturity date ten characters long; only the length is checked,
        // because the date moves with today's date.
        assertEquals(10, text(select, R.id.edt_maturity_date).length());
        period(select, "100000", "90", DAYS);
        // At 90 days, 100000 matures to 101356.16, which equals 100000 × 5.50% × 90 / 365 =
        // 1356.16 of simple interest added to the principal.
        assertEquals("101356.16", text(select, R.id.edt_maturity_amount));
        click(select, R.id.btn_forward);

        MaturityInstructionTermDeposit maturity = follow(select, MaturityInstructionTermDeposit.class);
        assertEquals(3, ((Spinner) maturity.findViewById(R.id.Spinner_interest)).getCount());
        ((Spinner) maturity.findViewById(R.id.Spinner_transferto)).setSelection(2);
        click(maturity, R.id.btn_forward);
        FDInterestTransfer transfer = follow(maturity, FDInterestTransfer.class);
        type(transfer, R.id.et_frequency, "3");
        click(transfer, R.id.btn_forward);
        NomineeDetailsActivity nominee = follow(transfer, NomineeDetailsActivity.class);
        assertEquals("3", nominee.getIntent().getStringExtra("frequecy"));
        assertEquals("CA - 100200300402", nominee.getIntent().getStringExtra("AccountNo"));
        String[] row = applicationRow();
        // The saved row reads type FD, product FD02, amount 100000, duration 90 with mode D for
        // days, maturity option code 2 and transfer account SB - 100200300403.
        assertEquals("FD FD02 100000 90 D 2 SB - 100200300403", String.join(" ", row));

        OTPVerificationActivity otp = submit(nominee);
        // The OTP screen receives the debit account number without its CA prefix.
        assertEquals("100200300402", otp.getIntent().getStringExtra("fromAccNo"));
        click(otp, R.id.btn_paymntotprsnd);
        assertEquals("OTP sent to your registered mobile number", toast());
        type(otp, R.id.txtpaymntOTP, BankServer.lastOtp());
        click(otp, R.id.btn_paymntotpSubmit);
        Ac_openAlertActivity opened = follow(otp, Ac_openAlertActivity.class);
        // acNo is the number the server gave the new account, and the alert text must name it.
        String acNo = opened.getIntent().getStringExtra("acNo");
        assertEquals("Your FD deposit account " + acNo + " is opened", text(opened, R.id.tvDetails));
        click(opened, R.id.btnok);
        next(opened, HomePageGridActivity.class);

        // Logging in again with MPIN reloads the account list, which then holds the new FD as the
        // fourth entry after the three debit accounts.
        login(MPIN);
        List<HashMap<String, String>> accounts = new DatabaseHelper(context).getAllAccnoWithShortName();
        assertEquals(4, accounts.size());
        assertEquals(acNo, accounts.get(3).get("accno"));
        assertEquals("FD", accounts.get(3).get("shortName"));
        String today = LocalDate.now().toString();
        // Reads today's passbook for the new account and checks that its first transaction is
        // credited to the transfer account; the raw reply is the failure message.
        String passbook = new ParserTranscnFromTo(context).getTrnscnFromTo(context.getString(R.string.ip)
                + "/passbook/transactions/", today, today, acNo, BankServer.APP_KEY);
        assertTrue(passbook, new JSONObject(passbook).getJSONArray("transactions").getJSONObject(0)
                .getString("narration").endsWith(", credited to 100200300403"));
    }

    @Test
    public void recurringDepositThroughStandingInstructionAndAWrongOtp() {
        SelectAccountActivity select = selectAccount(R.id.btnRecurringDeposit, 0, 0);
        // The recurring deposit uses scheme 0, and its period screen has a 180-day minimum.
        assertEquals(180, select.getIntent().getIntExtra("MinimumDurationInDays", 0));
        assertEquals(3, ((Spinner) select.findViewById(R.id.spinner_duration)).getCount());
        period(select, "2000", "12", MONTHS);
        click(select, R.id.btn_forward);
        MaturityInstructionTermDeposit maturity = follow(select, MaturityInstructionTermDeposit.class);
        // Only one maturity option is offered, and going forward opens the standing-instruction
        // screen instead of interest transfer.
        assertEquals(1, ((Spinner) maturity.findViewById(R.id.Spinner_interest)).getCount());
        click(maturity, R.id.btn_forward);
        StandingInstruction instruction = follow(maturity, StandingInstruction.class);
        String[] row = applicationRow();
        // Twelve months is saved as 12 with mode M, and the row exists before the standing
        // instruction is filled in.
        assertEquals("RD RD01 2000 12 M 2 SB - 100200300401", String.join(" ", row));
        ((Spinner) instruction.findViewById(R.id.Spinner_transferto)).setSelection(2);
        click(instruction, R.id.btn_forward);
        NomineeDetailsActivity nominee = follow(instruction, NomineeDetailsActivity.class);
        assertEquals("SB - 100200300403", nominee.getIntent().getStringExtra("AccountNo"));

        // Submitting without a nominee name sets the field's error and requests no OTP, so
        // lastOtp() is still null.
        click(nominee, R.id.btnSubmit);
        assertEquals(context.getString(R.string.enter_nominee_name), ((EditText) nominee.findViewById(R.id.etNomineeName)).getError().toString());
        assertNull(BankServer.lastOtp());
        OTPVerificationActivity otp = submit(nominee);
        type(otp, R.id.txtpaymntOTP, "000000".equals(BankServer.lastOtp()) ? "111111" : "000000");
        click(otp, R.id.btn_paymntotpSubmit);
        assertEquals("Wrong OTP", toast());
        assertNull(shadowOf(otp).getNextStartedActivity());
        // After the refused OTP the application table holds no row.
        assertEquals(0, new DatabaseHelper(context).tblDirectAccdbCount());
    }

    @Test
    public void openACumulativeDepositWithEachMaturityOption() {
        SelectAccountActivity select = selectAccount(R.id.btnCumulativeDeposit, 0, 0);
        period(select, "50000", "2", YEARS);
        click(select, R.id.btn_forward);
        MaturityInstructionTermDeposit maturity = follow(select, MaturityInstructionTermDeposit.class);
        Spinner options = maturity.findViewById(R.id.Spinner_interest);

        // Option position 1 saves code 1 and opens the nominee screen with Activity "other";
        // position 2 saves code 3 and also opens the nominee screen; position 0 saves code 2 and
        // opens the standing instruction screen.
        options.setSelection(1);
        idle();
        click(maturity, R.id.btn_forward);
        assertEquals("other", next(maturity, NomineeDetailsActivity.class).getStringExtra("Activity"));
        assertEquals("1", applicationRow()[5]);

        options.setSelection(2);
        idle();
        click(maturity, R.id.btn_forward);
        next(maturity, NomineeDetailsActivity.class);
        assertEquals("3", applicationRow()[5]);

        options.setSelection(0);
        idle();
        click(maturity, R.id.btn_forward);
        next(maturity, StandingInstruction.class);
        // Type and product stay CC and CC01 while only the option code changes, so each forward
        // rewrites the same single row.
        assertEquals("CC CC01 2", String.join(" ", applicationRow()[0], applicationRow()[1], applicationRow()[5]));
    }

    @Test
    public void minimumDurationIsToldInEachUnit() {
        home();
        SelectAccountActivity twoYears = selectAccount("CC", "CC02", 730);
        period(twoYears, "1000", "1", YEARS);
        click(twoYears, R.id.btn_forward);
        // The 730-day minimum is stated in the chosen unit: 730 / 365 = 2 in years, and 730 itself
        // in days.
        assertEquals("Duration should not be less than 2 year(s)", toast());
        period(twoYears, "1000", "700", DAYS);
        click(twoYears, R.id.btn_forward);
        assertEquals("Duration should not be less than 730 day(s)", toast());

        SelectAccountActivity sixMonths = selectAccount("RD", "RD01", 180);
        period(sixMonths, "1000", "5", MONTHS);
        click(sixMonths, R.id.btn_forward);
        // The 180-day minimum shows as 6 month(s), 180 / 30 = 6, and the refusal opens no screen.
        assertEquals("Duration should not be less than 6 month(s)", toast());
        assertNull(shadowOf(sixMonths).getNextStartedActivity());
    }

    @Test
    public void emptyOrZeroAmountOrPeriodIsRefused() {
        SelectAccountActivity select = selectAccount("FD", "FD02", 30);
        // Empty fields get an error set on the field itself, while a typed 0 is refused with a
        // toast; the amount is checked before the period.
        click(select, R.id.btn_forward);
        assertEquals("Please provide amount", ((EditText) select.findViewById(R.id.edt_amount)).getError().toString());
        type(select, R.id.edt_amount, "0");
        click(select, R.id.btn_forward);
        assertEquals(context.getString(R.string.amount_should_not_be_less_than_1), toast());
        type(select, R.id.edt_amount, "1000");
        click(select, R.id.btn_forward);
        assertEquals("Please provide period", ((EditText) select.findViewById(R.id.edt_years)).getError().toString());
        type(select, R.id.edt_years, "0");
        click(select, R.id.btn_forward);
        assertEquals(context.getString(R.string.tenure_deposit_should_not_be_less_than_1), toast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void periodInYearsOrDaysIsConvertedToMonths() {
        home();
        SelectAccountActivity select = selectAccount("FD", "FD02", 30);
        period(select, "1000", "2", YEARS);
        click(select, R.id.btn_forward);
        // Two years is passed on as 24 months, and 100 days as 4, one more than the 3 whole months
        // that 100 days contain.
        assertEquals("24", next(select, MaturityInstructionTermDeposit.class).getStringExtra("durationInMonth"));
        period(select, "1000", "100", DAYS);
        click(select, R.id.btn_forward);
        assertEquals("4", next(select, MaturityInstructionTermDeposit.class).getStringExtra("durationInMonth"));
    }

    @Test
    public void aRefusedMaturityReplyLeavesNoEarlierResultToGoOnWith() {
        home();
        SelectAccountActivity select = selectAccount("FD", "FD02", 30);
        period(select, "1000", "2", YEARS);
        assertEquals("5.50", text(select, R.id.tv_roi));
        // With a stale token the next maturity request is refused, so the maturity amount is
        // cleared to empty instead of keeping the two-year figure, and going forward then opens
        // nothing.
        context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        period(select, "1000", "3", MONTHS);
        assertEquals("", text(select, R.id.edt_maturity_amount));
        click(select, R.id.btn_forward);
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void interestFrequencyAboveTheDepositMonthsIsRefused() {
        home();
        Intent intent = new Intent(context, FDInterestTransfer.class);
        // durationInMonth arrives as a string and caps the frequency: 13 against 12 sets the
        // error, and 12 itself is accepted.
        intent.putExtra("durationInMonth", "12");
        // Account position "1" gives the nominee screen CA - 100200300402, the same second debit
        // account seen in the fixed-deposit test.
        intent.putExtra("customDisplayAccountNumber", "1");
        FDInterestTransfer transfer = start(FDInterestTransfer.class, intent);
        type(transfer, R.id.et_frequency, "13");
        click(transfer, R.id.btn_forward);
        assertEquals("Please provide frequency less than 12 month",
                ((EditText) transfer.findViewById(R.id.et_frequency)).getError().toString());
        assertNull(shadowOf(transfer).getNextStartedActivity());
        type(transfer, R.id.et_frequency, "12");
        click(transfer, R.id.btn_forward);
        assertEquals("CA - 100200300402", next(transfer, NomineeDetailsActivity.class).getStringExtra("AccountNo"));
    }
}
