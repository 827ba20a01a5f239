package com.norriria.loanrepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OTPVerificationActivity;
import com.talreria.mybank.BankTest;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;

import bankstub.BankServer;

public class LoanRepaymentTest extends BankTest {

    private LoanRepaymentActivity repay(HomePageGridActivity home, String loanAccNo, String amount) {
        click(home, R.id.btnRepayLoan);
        LoanRepaymentActivity repayment = follow(home, LoanRepaymentActivity.class);
        type(repayment, R.id.etLoanAccNo, loanAccNo);
        type(repayment, R.id.etAmount, amount);
        click(repayment, R.id.btnSubmit);
        return repayment;
    }

    @Test
    public void repayALoanThroughItsOtpToTheSummary() {
        LoanRepaymentActivity repayment = repay(home(), "LN-7701", "0");
        assertEquals(context.getString(R.string.please_enter_the_amount_greater_than_zero),
                ((EditText) repayment.findViewById(R.id.etAmount)).getError().toString());
        type(repayment, R.id.etAmount, "5000");
        click(repayment, R.id.btnSubmit);
        OTPVerificationActivity otp = follow(repayment, OTPVerificationActivity.class);
        assertEquals("2", otp.getIntent().getStringExtra("type"));
        click(otp, R.id.btn_paymntotprsnd);
        context.deleteDatabase("bankpassbook.db");
        type(otp, R.id.txtpaymntOTP, BankServer.lastOtp());
        click(otp, R.id.btn_paymntotpSubmit);
        SummaryActivity summary = follow(otp, SummaryActivity.class);
        String text = ((TextView) summary.findViewById(R.id.tvDetails)).getText().toString();
        assertTrue(text, text.contains("LR") && text.contains("100200300401") && text.contains("LN-7701") && text.contains("5000"));
        assertEquals(3, new DatabaseHelper(context).getAllAccnoWithShortName().size());
        click(summary, R.id.btnok);

        // The outstanding is now 20000.00: more than that is refused and nothing is sent.
        LoanRepaymentActivity again = repay(follow(summary, HomePageGridActivity.class), "LN-7701", "20000.01");
        assertEquals("The amount should be above zero and at most the outstanding 20000.00", toast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
