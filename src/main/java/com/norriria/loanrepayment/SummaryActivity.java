/*
 * Shows the repayment details carried by the starting intent, one "label: value" line for each
 * extra that is present and not empty. OK opens the home page and finishes this screen.
 */
package com.norriria.loanrepayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * The summary of a loan repayment made; OK goes back to the home page.
 */
public class SummaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Keys and labels are paired by index, so both arrays must keep the same length and order.
        // An extra that is absent or empty is skipped: without "loanAccNo", four lines appear.
        String[] keys = {"TranferId", "senderAccNo", "reciverAccNo", "loanAccNo", "customAmount"};
        int[] labels = {R.string.transaction_id, R.string.from_account, R.string.to_account, R.string.loan_account,
                R.string.amount};
        ((TextView) findViewById(R.id.tvDetails)).setText(new HelperFunctions(this).details(getIntent(), keys, labels));
        findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home page is started as a new screen rather than returned to; finish then
                // takes the summary off the back stack.
                startActivity(new Intent(SummaryActivity.this, HomePageGridActivity.class));
                finish();
            }
        });
    }
}
