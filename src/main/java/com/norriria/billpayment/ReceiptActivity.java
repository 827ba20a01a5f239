/*
 * Fills one text view with labelled values taken from the opening intent. Three of those values
 * are copied to statics before ComplaintRegistrationActivity can be opened from the button.
 */
package com.norriria.billpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

/**
 * The receipt of a bill payment, from the extras of the screen that opened it. Its transaction
 * stays in the statics that ComplaintRegistrationActivity reads.
 */
public class ReceiptActivity extends BaseActivity {

    /**
     * Set on every onCreate, so they describe the receipt shown last.
     */
    public static String transId;
    public static String amount;
    public static String TransactionDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        Intent intent = getIntent();
        transId = intent.getStringExtra("TxnId");
        amount = intent.getStringExtra("Amount");
        TransactionDate = intent.getStringExtra("TransDate");

        // keys and labels are parallel arrays of seven items each: the label at each index goes
        // with the key at that index, and both must change together.
        String[] keys = {"BillerName", "AccHolderName", "TxnId", "TransDate", "Amount", "BillNo", "ComplaintRefId"};
        int[] labels = {R.string.biller, R.string.customer_name, R.string.transaction_id, R.string.date,
                R.string.amount, R.string.bill_number, R.string.complaint_reference};
        ((TextView) findViewById(R.id.tvReceipt)).setText(new HelperFunctions(this).details(intent, keys, labels));

        findViewById(R.id.btnRaiseComplaint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; the complaint screen relies on the statics set above.
                startActivity(new Intent(ReceiptActivity.this, ComplaintRegistrationActivity.class));
            }
        });
    }
}
