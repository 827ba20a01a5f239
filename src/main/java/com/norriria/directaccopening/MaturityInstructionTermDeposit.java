/*
 * Collects the maturity instruction for a new term deposit, then sends the user to the next step
 * according to deposit type. The option list depends on the "deposit_type" extra: RD gets only
 * credit to account with code "2" preset, and other types get three options whose spinner position
 * sets maturityOptionCode and shows or hides the account picker. On forward, the code and an
 * account are saved through the database helper. FD then goes to FDInterestTransfer, RD or code
 * "2" goes to StandingInstruction, and anything else goes to NomineeDetailsActivity.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaturityInstructionTermDeposit extends BaseActivity {
    Spinner spinnerInterest;
    public ImageView btnForward;
    Spinner accountnumber_spinner;
    private TextView txtaccountnumber;
    TextView editdescription;
    private ArrayList<String> onMaturityOptionsList;
    private ArrayAdapter<String> onMaturityOptionsAdapter;
    HelperFunctions helper;
    /**
     * Maturity code saved on forward, as set by the option listener below: "2" is credit to
     * account, "1" is auto renew and "3" is auto renew without interest.
     */
    public String maturityOptionCode = "0";
    DatabaseHelper dbhelper;
    List<HashMap<String, String>> listAcno;
    String AccountNumber;
    String depositType;
    /**
     * Account text saved in the nominee branch; it stays "" unless an earlier forward tap through
     * another branch assigned the spinner selection.
     */
    String Accno = "";
    String DurationInMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maturity_instruction_term_deposit);
        Bundle b = getIntent().getExtras();
        spinnerInterest = (Spinner) findViewById(R.id.Spinner_interest);
        txtaccountnumber = (TextView) findViewById(R.id.txtaccountnumber);
        accountnumber_spinner = (Spinner) findViewById(R.id.Spinner_transferto);
        editdescription = (TextView) findViewById(R.id.editTextdes);
        helper = new HelperFunctions(this);
        // The "deposit_type" extra must be present, because it is compared with equals below and
        // in the forward handler.
        depositType = b.getString("deposit_type");
        Intent intent = getIntent();
        AccountNumber = intent.getStringExtra("acno");
        DurationInMonth = intent.getStringExtra("durationInMonth");
        dbhelper = new DatabaseHelper(this);
        listAcno = dbhelper.getAllAccnoWithShortName();

        List<String> mDisplayAccountList = new ArrayList<String>();
        for (HashMap<String, String> temp : listAcno) {
            String accountDisplayName = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(accountDisplayName);
        }

        ArrayAdapter<String> accAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        accAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        accountnumber_spinner.setAdapter(accAdapter);

        onMaturityOptionsList = new ArrayList<String>();

        if(depositType.equals("RD")){
            onMaturityOptionsList.add("Credit to account");
            // RD has a single option, so the code is preset to "2" rather than left to the
            // selection listener, which maps position 0 to the same code.
            maturityOptionCode = "2";
        } else {
            onMaturityOptionsList.add("Credit to account");
            onMaturityOptionsList.add("Auto renew");
            onMaturityOptionsList.add("Auto renew without interest");
        }

        onMaturityOptionsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, onMaturityOptionsList);
        spinnerInterest.setAdapter(onMaturityOptionsAdapter);

        spinnerInterest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position maps to code: 0 gives "2" and shows the account picker, 1 gives "1" and
                // 2 gives "3", and both of those hide it.
                if(i == 1){
                    maturityOptionCode = "1";
                    accountnumber_spinner.setVisibility(View.GONE);
                    txtaccountnumber.setVisibility(View.GONE);
                    editdescription.setText(R.string.principal_with_interest_is_renewed_for_the_same_duration_at_current_interest_rate);
                } else if (i == 2) {
                    maturityOptionCode = "3";
                    accountnumber_spinner.setVisibility(View.GONE);
                    txtaccountnumber.setVisibility(View.GONE);
                    editdescription.setText(R.string.auto_renew_without_interest_description);
                } else {
                    maturityOptionCode = "2";
                    accountnumber_spinner.setVisibility(View.VISIBLE);
                    txtaccountnumber.setVisibility(View.VISIBLE);
                    editdescription.setText(R.string.principal_with_interest_is_credited_to_the_chosen_account);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        btnForward = (ImageView) findViewById(R.id.btn_forward);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FD always goes on to FDInterestTransfer, whatever option was chosen.
                if(depositType.equals("FD")){
                    final Intent intent = new Intent(MaturityInstructionTermDeposit.this, FDInterestTransfer.class);
                    Accno = accountnumber_spinner.getSelectedItem().toString();
                    // Saves the code with the display text "shortName - accno" of the selected
                    // account, even when an auto-renew option has hidden the picker.
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode, Accno);
                    Bundle b = getIntent().getExtras();
                    if (b != null) {
                        intent.putExtras(b);
                    }
                    // FDInterestTransfer parses this value as an integer for its frequency check.
                    // Its "customDisplayAccountNumber" extra arrives here only through the copied
                    // bundle.
                    intent.putExtra("durationInMonth", DurationInMonth);
                    startActivity(intent);
                } else if(depositType.equals("RD") || (maturityOptionCode.equals("2")))
                {
                    // Reached for RD, or for any other non-FD type whose code is "2".
                    final Intent intent = new Intent(MaturityInstructionTermDeposit.this, StandingInstruction.class);
                    Accno = accountnumber_spinner.getSelectedItem().toString();
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode, Accno);
                    Bundle b = getIntent().getExtras();
                    if (b != null) {
                        intent.putExtras(b);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MaturityInstructionTermDeposit.this, NomineeDetailsActivity.class);
                    // Accno is not read from the spinner in this branch, so the saved account is
                    // whatever the field currently holds.
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode, Accno);
                    intent.putExtra("Activity", "other");
                    intent.putExtra("AccountNo", AccountNumber);

                    // The extras are copied after the two putExtra calls, so an incoming
                    // "Activity" or "AccountNo" extra replaces the values just set.
                    Bundle b = getIntent().getExtras();
                    if (b != null) {
                        intent.putExtras(b);
                    }
                    startActivity(intent);
                }
            }
        });

    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same gate as in FDInterestTransfer: when LogOut() returns 1, the touch never reaches
        // this screen's views.
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
