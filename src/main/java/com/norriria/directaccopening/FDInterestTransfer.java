/*
 * Lets the user set how often fixed-deposit interest is paid out and to which saved account, then
 * moves on to the nominee screen. onCreate fills the account spinner from the local database and
 * reads the deposit duration and a preselected position from the launching intent's extras. A
 * switch flips switchValue and enables or disables the inputs. The forward button checks the
 * frequency against the duration only while switchValue is "Enabled", and in both cases forwards
 * the incoming extras plus the chosen account, the "FD" marker and the entered frequency.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FDInterestTransfer extends BaseActivity {
    Switch sInterestTransferStatus;
    TextView editTextDes;
    EditText etFrequency;
    ImageView ivForward;
    /**
     * Last frequency text sent forward; it is overwritten from the edit box on each forward tap.
     */
    String frequency = "0";
    /**
     * Mirrors the switch and starts as "Enabled", so the forward button validates until the switch
     * is turned off.
     */
    String switchValue = "Enabled";
    HelperFunctions helper;
    LinearLayout Llfrequencydetails;
    DatabaseHelper dbHelper;
    List<HashMap<String, String>> listAcno;
    Spinner spinnerAccount;
    /**
     * Deposit duration in months as text, taken from the "durationInMonth" extra; validate parses
     * it as an integer.
     */
    String DurationInMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdinterest_transfer);
        etFrequency = (EditText) findViewById(R.id.et_frequency);
        spinnerAccount = (Spinner) findViewById(R.id.Spinner_transferto);
        sInterestTransferStatus = (Switch) findViewById(R.id.sInterestTransferStatus);
        editTextDes = (TextView) findViewById(R.id.edittextdes);
        ivForward = (ImageView) findViewById(R.id.btn_forward);
        Llfrequencydetails = (LinearLayout) findViewById(R.id.Llfrequencydetails);
        dbHelper = new DatabaseHelper(this);
        helper = new HelperFunctions(this);
        listAcno = dbHelper.getAllAccnoWithShortName();

        // Extras must be present with a "customDisplayAccountNumber" entry, since both are
        // dereferenced below without a null check.
        Bundle b = getIntent().getExtras();
        DurationInMonth = b.getString("durationInMonth");

        String customDisplayAccountNumber = b.getString("customDisplayAccountNumber");

        List<String> mDisplayAccountList = new ArrayList<String>();
        for (HashMap<String, String> temp : listAcno) {
            // Each entry reads "shortName - accno", for example "SB - 1234", and that whole text
            // is what gets sent forward as the account.
            String accountDisplayName = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(accountDisplayName);
        }

        ArrayAdapter<String> accAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        accAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAccount.setAdapter(accAdapter);


        // Any value other than "0" is taken as a spinner position, so "2" selects the third
        // account. The else branch installs a second adapter over the same list, which leaves the
        // first account selected.
        if (!customDisplayAccountNumber.equals("0")) {
            spinnerAccount.setSelection(Integer.parseInt(customDisplayAccountNumber));
        } else {
            ArrayAdapter<String> accAdapters = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
            accAdapters.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinnerAccount.setAdapter(accAdapters);
        }


        //Code for switch to enable and disable button
        sInterestTransferStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off disables the frequency box, the account spinner and the
                // details layout, but the forward button still proceeds and only skips validation.
                if (isChecked) {
                    // The toggle is enabled
                    buttonView.setText("Enabled");
                    switchValue = "Enabled";
                    etFrequency.setEnabled(true);
                    spinnerAccount.setEnabled(true);
                    Llfrequencydetails.setEnabled(true);
                } else {
                    // The toggle is disabled
                    buttonView.setText("Disabled");
                    switchValue = "Disabled";
                    etFrequency.setEnabled(false);
                    spinnerAccount.setEnabled(false);
                    Llfrequencydetails.setEnabled(false);
                }
            }
        });

        ivForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchValue.equals("Enabled")) {
                    // validate returns true when it found an error, so navigation happens only
                    // when it returns false.
                    if (!validate()) {

                        String customDisplayAccountNumber = spinnerAccount.getSelectedItem().toString();
                        frequency = etFrequency.getText().toString();
                        Intent intent = new Intent(FDInterestTransfer.this,
                                NomineeDetailsActivity.class);
                        // Incoming extras are copied first, so the three putExtra calls after them
                        // replace any keys with the same names.
                        Bundle b = getIntent().getExtras();
                        if (b != null) {
                            intent.putExtras(b);
                        }

                        intent.putExtra("AccountNo", customDisplayAccountNumber);
                        intent.putExtra("Activity", "FD");
                        intent.putExtra("frequecy", frequency);

                        startActivity(intent);
                    }
                } else {

                    String customDisplayAccountNumber = spinnerAccount.getSelectedItem().toString();
                    frequency = etFrequency.getText().toString();
                    Intent intent = new Intent(FDInterestTransfer.this,
                            NomineeDetailsActivity.class);
                    Bundle b = getIntent().getExtras();
                    if (b != null) {
                        intent.putExtras(b);
                    }

                    intent.putExtra("AccountNo", customDisplayAccountNumber);
                    intent.putExtra("Activity", "FD");
                    intent.putExtra("frequecy", frequency);

                    startActivity(intent);
                }

            }
        });

        etFrequency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String t = s.toString();
                String frequencyinmonth = etFrequency.getText().toString();

                if (!TextUtils.isEmpty(t)) {
                    // Builds the description from the credit-to-account text, then the entered
                    // number, then the month word in parentheses. Entering "3" gives the resource
                    // text followed by "3(", the month word and ")".
                    editTextDes.setText(String.format(getString(R.string.interest_will_be_credited_to_the_chosen_account)) + frequencyinmonth + "(" +
                            String.format(getString(R.string.month)) + ")");
                } else {
                    editTextDes.setText("");
                }
            }
        });

    }

    /**
     * Returns true when the frequency is invalid and sets an error on the box. Empty text fails,
     * and so does a number above the duration: with a 12-month deposit, 13 fails and 12 passes.
     * Both the duration and the entered text must parse as integers.
     */
    public boolean validate() {
        String frequency = etFrequency.getText().toString();
        int durationInMonth = Integer.parseInt(DurationInMonth);

        if ((etFrequency.getText().toString().length() > 0)) {
            if (!(frequency.isEmpty() && frequency.equals("null"))) {
                if (Integer.parseInt(etFrequency.getText().toString()) > durationInMonth) {
                    etFrequency.setError("Please provide frequency less than " + DurationInMonth +
                            " " + getString(R.string.month));
                    return true;
                }
            }
        } else {
            etFrequency.setError("Please provide frequency");
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When helper.LogOut() returns 1, this returns false and the touch is not passed on to the
        // screen's views; otherwise normal dispatch continues.
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

}
