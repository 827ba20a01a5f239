/*
 * Lists each locally stored account as a "shortName - accno" entry in a spinner. On forward it
 * opens NomineeDetailsActivity with every extra this screen was started with, plus the chosen
 * entry and an "Activity" marker of "SI".
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The account from which the deposit's instalments are debited, passed on with everything else to
 * NomineeDetailsActivity.
 */
public class StandingInstruction extends BaseActivity {
    Spinner spinnerAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standing_instruction);
        spinnerAccount = (Spinner) findViewById(R.id.Spinner_transferto);

        // Each entry joins the two stored fields with " - ": a row with shortName "SB" and accno
        // "101" shows as "SB - 101".
        List<String> mDisplayAccountList = new ArrayList<String>();
        for (HashMap<String, String> temp : new DatabaseHelper(this).getAllAccnoWithShortName()) {
            mDisplayAccountList.add(temp.get("shortName") + " - " + temp.get("accno"));
        }
        ArrayAdapter<String> accAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        accAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAccount.setAdapter(accAdapter);

        findViewById(R.id.btn_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StandingInstruction.this, NomineeDetailsActivity.class);
                // The incoming extras are copied first so that what earlier screens collected
                // travels on. The two putExtra calls after this overwrite any extra of the same
                // key.
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    intent.putExtras(b);
                }
                // AccountNo carries the whole display text, short name included, not the bare
                // account number. This needs at least one account, because an empty spinner has no
                // selected item.
                intent.putExtra("AccountNo", spinnerAccount.getSelectedItem().toString());
                intent.putExtra("Activity", "SI");
                startActivity(intent);
            }
        });
    }
}
