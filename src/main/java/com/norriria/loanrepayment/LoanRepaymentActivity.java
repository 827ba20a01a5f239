/*
 * Fills a spinner with the customer's local accounts, checks the typed loan account and amount,
 * and posts a repayment request on a background task. On status "true" the reply opens
 * OTPVerificationActivity with the debit account, loan account and amount. Any other status toasts
 * the server's message, and a reply that is not JSON is turned into text by
 * HelperFunctions.respMessage. listAcno and the spinner entries come from one list in one order,
 * which lets a spinner position index straight into listAcno.
 */
package com.norriria.loanrepayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OTPVerificationActivity;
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
 * Repays a loan from one of the customer's accounts: the request is sent, and the OTP of type "2"
 * opens.
 */
public class LoanRepaymentActivity extends BaseActivity {

    Spinner spDebitAccount;
    EditText etLoanAccNo, etAmount;
    /**
     * Kept so that a spinner position maps back to the bare account number; its order must match
     * the adapter's entries.
     */
    List<HashMap<String, String>> listAcno;
    /**
     * Shared by onCreate and the task: it supplies the device id for the request and the message
     * for a non-JSON reply.
     */
    HelperFunctions helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_repayment);
        helper = new HelperFunctions(this);
        spDebitAccount = (Spinner) findViewById(R.id.spDebitAccount);
        etLoanAccNo = (EditText) findViewById(R.id.etLoanAccNo);
        etAmount = (EditText) findViewById(R.id.etAmount);

        listAcno = new DatabaseHelper(this).getAllAccnoWithShortName();
        List<String> mDisplayAccountList = new ArrayList<String>();
        for (HashMap<String, String> temp : listAcno) {
            mDisplayAccountList.add(temp.get("shortName") + " - " + temp.get("accno"));
        }
        ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDebitAccount.setAdapter(acnoAdapter);

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loanAccNo = etLoanAccNo.getText().toString().trim();
                String amount = etAmount.getText().toString().trim();
                if (loanAccNo.isEmpty()) {
                    etLoanAccNo.setError(getString(R.string.enter_loan_account));
                } else if (amount.matches("[0.]*")) {
                    etAmount.setError(getString(R.string.please_enter_the_amount_greater_than_zero));
                } else {
                    // The position is used rather than the display text so the request carries the
                    // account number alone. This needs at least one account, since an empty
                    // spinner reports position -1.
                    String senderAccNo = listAcno.get(spDebitAccount.getSelectedItemPosition()).get("accno");
                    // The argument order is the contract with doInBackground: url, device id, app
                    // key, debit account, loan account, amount.
                    new RepayLoan().execute(getString(R.string.ip) + "/imps/loan-repayment/", helper.getUUID(),
                            getString(R.string.appKey), senderAccNo, loanAccNo, amount);
                }
            }
        });
    }

    private class RepayLoan extends AsyncTask<String, Void, String> {
        /**
         * Each execute makes its own task and so its own dialog. It is not cancellable, so the
         * screen stays covered until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);
        private String senderAccNo, loanAccNo, amount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // These three values are kept in fields because onPostExecute runs later on the main
            // thread and needs them for the OTP screen.
            senderAccNo = params[3];
            loanAccNo = params[4];
            amount = params[5];
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("sender_acno", senderAccNo));
            listParams.add(new BasicNameValuePair("loanAccNo", loanAccNo));
            listParams.add(new BasicNameValuePair("amount", amount));
            // postRequest hands back the body for status 200 or 403 and the string "error" for any
            // other outcome.
            return new APIRequests(LoanRepaymentActivity.this).postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                // A body that is not JSON, including "error", throws JSONException and lands in
                // the catch below. So does a reply missing the "status" key, or the "message" key
                // on the failure branch.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("true")) {
                    Intent intent = new Intent(LoanRepaymentActivity.this, OTPVerificationActivity.class);
                    // The loan account goes out twice, under "loanAccNo" and under
                    // "receiverAccNo"; "type" is "2" for this flow.
                    intent.putExtra("type", "2");
                    intent.putExtra("loanAccNo", loanAccNo);
                    intent.putExtra("customAmount", amount);
                    intent.putExtra("sender_acno", senderAccNo);
                    intent.putExtra("receiverAccNo", loanAccNo);
                    startActivity(intent);
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // respMessage turns "error" into the server-error text and shows any other reply
                // as a generic error with the raw reply in brackets.
                Toast.makeText(LoanRepaymentActivity.this, helper.respMessage(result), Toast.LENGTH_LONG).show();
            }
        }
    }
}
