/*
 * Shows a message built from the deposit type and account number in the intent extras. OK returns
 * to the existing home page and closes this screen.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * Tells the number of the term deposit just opened; OK goes back to the home page.
 */
public class Ac_openAlertActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain tvDetails and btnok; both are looked up right below.
        setContentView(R.layout.activity_details);
        ((TextView) findViewById(R.id.tvDetails)).setText(getString(R.string.deposit_opened,
                getIntent().getStringExtra("termDepositType"), getIntent().getStringExtra("acNo")));
        findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ac_openAlertActivity.this, HomePageGridActivity.class);
                // CLEAR_TOP removes the screens above an existing home page, and SINGLE_TOP reuses
                // that instance instead of creating a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Closes this screen so Back does not return to the confirmation.
                finish();
            }
        });
    }
}
