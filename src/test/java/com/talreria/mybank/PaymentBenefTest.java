package com.talreria.mybank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.payment.BeneficiaryActivity;
import com.norriria.payment.PaymentAcno;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;

public class PaymentBenefTest extends BankTest {

    private PaymentBenefActivity beneficiaries() {
        Intent intent = new Intent(context, PaymentBenefActivity.class);
        intent.putExtra("beneficiaryDetails", "[{\"DisplayName\":\"Ravi Kumar\",\"BenefitMID\":\"MID11\",\"AcNo\":\"200100500601\",\"MobileNo\":\"9847000011\"},"
                + "{\"DisplayName\":\"Leela Nair\",\"BenefitMID\":\"MID12\",\"AcNo\":\"200100500602\",\"MobileNo\":\"9847000012\"}]");
        return start(PaymentBenefActivity.class, intent);
    }

    @Test
    public void chooseABeneficiaryToPay() {
        PaymentBenefActivity screen = beneficiaries();
        ListView list = screen.findViewById(R.id.listvwallaccount);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Leela Nair", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("200100500602", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent pay = next(screen, PaymentAcno.class);
        assertEquals("Leela Nair MID12 200100500602 9847000012", pay.getStringExtra("name") + " " + pay.getStringExtra("id")
                + " " + pay.getStringExtra("acno") + " " + pay.getStringExtra("mobile"));
    }

    @Test
    public void addOpensTheBeneficiaryScreen() {
        PaymentBenefActivity screen = beneficiaries();
        click(screen, R.id.tvAddBenef);
        next(screen, BeneficiaryActivity.class);
    }
}
