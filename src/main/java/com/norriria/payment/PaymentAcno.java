/*
 * Shows the beneficiary's name, account number and mobile from the starting intent, one labelled
 * line each, skipping any extra that is absent or empty.
 */
package com.norriria.payment;

import android.os.Bundle;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

/**
 * The beneficiary chosen to pay.
 */
public class PaymentAcno extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_acno);
        // Each key is shown with the label at the same index in labels, so the two arrays must
        // stay aligned.
        String[] keys = {"name", "acno", "mobile"};
        int[] labels = {R.string.beneficiary, R.string.account_number, R.string.mobile_number};
        ((TextView) findViewById(R.id.tvDetails)).setText(new HelperFunctions(this).details(getIntent(), keys, labels));
    }
}
