/*
 * Collects the nominee and, on submit, joins it with the application row from DatabaseHelper and
 * the intent's extras. Account texts are turned into account numbers before the open-term-deposit
 * request is posted. A reply with status "true" opens OTP verification of type "1" with the
 * debited account and deposit type; otherwise a toast shows the message.
 */
package com.norriria.directaccopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step: the nominee. Submit sends the application that DatabaseHelper holds, with the
 * nominee and the account and frequency of the screen before, and opens the OTP of type "1".
 */
public class NomineeDetailsActivity extends BaseActivity {

    EditText etNomineeName, etNomineeRelation;
    /**
     * All taken from the intent except the nominee fields, which are read when submit is pressed.
     */
    String activity, accountNo, frequency, depositType, productID, acno, durationInMonth;
    DatabaseHelper dbhelper;
    HelperFunctions helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nominee_details);
        etNomineeName = (EditText) findViewById(R.id.etNomineeName);
        etNomineeRelation = (EditText) findViewById(R.id.etNomineeRelation);
        dbhelper = new DatabaseHelper(this);
        helper = new HelperFunctions(this);
        Intent intent = getIntent();
        // "FD" from FDInterestTransfer, "SI" from StandingInstruction, "other" for a renewal.
        activity = intent.getStringExtra("Activity");
        accountNo = intent.getStringExtra("AccountNo");
        // Only FD interest is transferred at a frequency.
        frequency = "FD".equals(activity) ? intent.getStringExtra("frequecy") : "0";
        depositType = intent.getStringExtra("deposit_type");
        productID = intent.getStringExtra("ProductID");
        acno = intent.getStringExtra("acno");
        durationInMonth = intent.getStringExtra("durationInMonth");

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomineeName = etNomineeName.getText().toString().trim();
                // Only the nominee name is required; the relation may be empty.
                if (nomineeName.isEmpty()) {
                    etNomineeName.setError(getString(R.string.enter_nominee_name));
                    return;
                }
                // Read at submit time, so it holds what earlier steps stored in the application
                // row.
                HashMap<String, String> application = dbhelper.getDrctAccOpening();
                // After the url come 15 values in the same order as the names in doInBackground.
                // acno is sent as acc_no, accountNo as transferAccNo and the row's transferAcno as
                // maturityAccNo.
                new SubmitApplication().execute(getString(R.string.ip) + "/term-deposit/open-term-deposit/",
                        helper.getUUID(), getString(R.string.appKey), depositType, productID, accountNumber(acno),
                        application.get("amount"), application.get("duration"), application.get("mode"), durationInMonth,
                        application.get("maturityOptCode"), accountNumber(accountNo), frequency, nomineeName,
                        etNomineeRelation.getText().toString().trim(), accountNumber(application.get("transferAcno")));
            }
        });
    }

    /**
     * The customer's account number shown in a "shortName - accno" spinner text.
     */
    private String accountNumber(String displayName) {
        // Example: with an account "0012345", the text "Savings - 0012345" returns "0012345". Text
        // that matches no stored account is returned unchanged, and null returns null. The " - "
        // in the match stops "345" from matching "...- 12345".
        for (HashMap<String, String> temp : dbhelper.getAllAccnoWithShortName()) {
            if (displayName != null && displayName.endsWith(" - " + temp.get("accno"))) {
                // The first match in stored order wins.
                return temp.get("accno");
            }
        }
        return displayName;
    }

    private class SubmitApplication extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(NomineeDetailsActivity.this, R.style.CustomDialog);
        private String fromAccNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String[] names = {"mac_id", "appKey", "depositType", "productId", "acc_no", "amount", "duration", "mode",
                    "durationInMonth", "maturityOptCode", "transferAccNo", "frequency", "nomineeName", "nomineeRelation",
                    "maturityAccNo"};
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            for (int i = 0; i < names.length; i++) {
                // params[0] is the url, so the names are offset by one.
                listParams.add(new BasicNameValuePair(names[i], params[i + 1]));
            }
            // params[5] is the acc_no value, the account the deposit is funded from.
            fromAccNo = params[5];
            return new APIRequests(NomineeDetailsActivity.this).postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("true")) {
                    Intent intent = new Intent(NomineeDetailsActivity.this, OTPVerificationActivity.class);
                    // The type tells OTPVerificationActivity that the OTP is for a term deposit
                    // opening.
                    intent.putExtra("type", "1");
                    intent.putExtra("fromAccNo", fromAccNo);
                    intent.putExtra("termDepositType", depositType);
                    startActivity(intent);
                } else {
                    Toast.makeText(NomineeDetailsActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(NomineeDetailsActivity.this, helper.respMessage(result), Toast.LENGTH_LONG).show();
            }
        }
    }
}
