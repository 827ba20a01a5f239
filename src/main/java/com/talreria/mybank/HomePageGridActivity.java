/*
 * Sends every service button to one click handler. Each button starts its screen, starts
 * OpenFixedDeposit with a deposit type, or, for paying a beneficiary, fetches the beneficiary list
 * first. The fetch runs on a background task through APIRequests. On status "true" it passes the
 * "beneficiaries" array on as JSON text; otherwise it toasts the server's message, or respMessage
 * when the reply is not JSON.
 */
package com.talreria.mybank;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norriria.ATMBlocking.ATMBlockActivity;
import com.norriria.ATMBlocking.ATMUnblockActivity;
import com.norriria.billpayment.BillersActivity;
import com.norriria.directaccopening.OpenFixedDeposit;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.loanrepayment.LoanRepaymentActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home page: a button for each service that starts here.
 */
public class HomePageGridActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_grid);
        // Every id here needs a case in onClick; a button left out of this list never gets the
        // listener.
        int[] buttons = {R.id.btnAtmBlock, R.id.btnAtmUnblock, R.id.btnFixedDeposit,
                R.id.btnRecurringDeposit, R.id.btnCumulativeDeposit, R.id.btnSettings, R.id.btnPayBills,
                R.id.btnRepayLoan, R.id.btnPayBeneficiary};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // An id with no case falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.btnAtmBlock:
                startActivity(new Intent(this, ATMBlockActivity.class));
                break;
            case R.id.btnAtmUnblock:
                startActivity(new Intent(this, ATMUnblockActivity.class));
                break;
            case R.id.btnFixedDeposit:
                // The three deposit buttons share OpenFixedDeposit and differ only in the
                // "deposit_type" extra: "FD", "RD" or "CC".
                openDeposit("FD");
                break;
            case R.id.btnRecurringDeposit:
                openDeposit("RD");
                break;
            case R.id.btnCumulativeDeposit:
                openDeposit("CC");
                break;
            case R.id.btnSettings:
                startActivity(new Intent(this, Setngs_HomeActivity.class));
                break;
            case R.id.btnPayBills:
                startActivity(new Intent(this, BillersActivity.class));
                break;
            case R.id.btnRepayLoan:
                startActivity(new Intent(this, LoanRepaymentActivity.class));
                break;
            case R.id.btnPayBeneficiary:
                // The url, device id and app key become params 0, 1 and 2. doInBackground sends
                // the last two under "macID" and "appKey".
                new GetBeneficiaries().execute(getString(R.string.ip) + "/imps/get-beneficiaries/",
                        new HelperFunctions(this).getUUID(), getString(R.string.appKey));
                break;
        }
    }

    private void openDeposit(String depositType) {
        Intent intent = new Intent(this, OpenFixedDeposit.class);
        intent.putExtra("deposit_type", depositType);
        startActivity(intent);
    }

    /**
     * Loads the customer's beneficiaries and opens PaymentBenefActivity with them.
     */
    private class GetBeneficiaries extends AsyncTask<String, Void, String> {
        /**
         * Not cancellable, so the home page stays covered until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            return new APIRequests(HomePageGridActivity.this).postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Any status other than the exact string "true" takes the message branch.
                if (jsonObject.getString("status").equals("true")) {
                    Intent intent = new Intent(HomePageGridActivity.this, PaymentBenefActivity.class);
                    // The array travels as its JSON text. A reply with status "true" but no
                    // "beneficiaries" key throws and ends in the catch below.
                    intent.putExtra("beneficiaryDetails", jsonObject.getJSONArray("beneficiaries").toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(HomePageGridActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A non-JSON reply, "error" included, is shown through respMessage; a missing
                // "status" or "message" key lands here too.
                Toast.makeText(HomePageGridActivity.this, new HelperFunctions(HomePageGridActivity.this).respMessage(result), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
