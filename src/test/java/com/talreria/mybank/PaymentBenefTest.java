package com.talreria.mybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.payment.BeneficiaryActivity;
import com.norriria.payment.PaymentAcno;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;

public class PaymentBenefTest extends BankTest {

    private PaymentBenefActivity beneficiaries() {
        HomePageGridActivity home = home();
        click(home, R.id.btnPayBeneficiary);
        return follow(home, PaymentBenefActivity.class);
    }

    @Test
    public void chooseABeneficiaryToPay() {
        PaymentBenefActivity screen = beneficiaries();
        ListView list = screen.findViewById(R.id.listvwallaccount);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Leela Nair", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("200100500602", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        shadowOf(list).performItemClick(1);
        PaymentAcno pay = follow(screen, PaymentAcno.class);
        assertEquals("MID12", pay.getIntent().getStringExtra("id"));
        assertEquals(context.getString(R.string.beneficiary) + ": Leela Nair\n" + context.getString(R.string.account_number)
                + ": 200100500602\n" + context.getString(R.string.mobile_number) + ": 9847000012\n",
                ((TextView) pay.findViewById(R.id.tvDetails)).getText().toString());
    }

    @Test
    public void refusedLoadIsToldAndOpensNothing() {
        HomePageGridActivity home = home();
        context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        click(home, R.id.btnPayBeneficiary);
        assertEquals("Token authentication failed", toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void addOpensTheBeneficiaryScreen() {
        PaymentBenefActivity screen = beneficiaries();
        click(screen, R.id.tvAddBenef);
        next(screen, BeneficiaryActivity.class);
    }
}
