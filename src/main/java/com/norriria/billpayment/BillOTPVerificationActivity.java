/*
 * Sends the entered OTP for the payment identified by tempId to one of two endpoints, chosen by
 * the button pressed. Only a successful verify opens ReceiptActivity, passing on the reply's
 * transaction fields as extras, and closes this screen. Every other outcome shows a toast.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OTP of a confirmed bill payment: verified, the bill is paid and its receipt opens; or sent
 * again.
 */
public class BillOTPVerificationActivity extends BaseActivity implements View.OnClickListener {

    EditText txtpaymntOTP;
    HelperFunctions helper;
    /**
     * tempId comes from the opening intent and names the payment on each request.
     */
    String ip, appKey, macID, tempId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverification);
        txtpaymntOTP = (EditText) findViewById(R.id.txtpaymntOTP);
        findViewById(R.id.btn_paymntotpSubmit).setOnClickListener(this);
        findViewById(R.id.btn_paymntotprsnd).setOnClickListener(this);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Extra set by the screen that opens this one.
        tempId = getIntent().getStringExtra("tempId");
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any click that is not submit means resend.
        boolean verify = v.getId() == R.id.btn_paymntotpSubmit;
        String url = ip + (verify ? "/bbps/payment_otp_verify/" : "/bbps/payment_otp_resend/");
        // params order: 0 url, 1 macID, 2 appKey, 3 tempId, 4 OTP text; doInBackground reads them
        // by these indexes.
        new PostOtp(verify).execute(url, macID, appKey, tempId, txtpaymntOTP.getText().toString());
    }

    private class PostOtp extends AsyncTask<String, Void, String> {
        /**
         * Created together with the task, so each click gets its own dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(BillOTPVerificationActivity.this, R.style.CustomDialog);
        private final boolean verify;

        PostOtp(boolean verify) {
            this.verify = verify;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("tempId", params[3]));
            // The OTP field is sent on resend too, even when it is empty.
            listParams.add(new BasicNameValuePair("otp", params[4]));
            return new APIRequests(BillOTPVerificationActivity.this).postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // status must be exactly "true" (case-sensitive). A successful resend also goes to
                // the toast branch and shows the server's message.
                if (verify && jsonObject.getString("status").equals("true")) {
                    Intent intent = new Intent(BillOTPVerificationActivity.this, ReceiptActivity.class);
                    String[] receiptFields = {"TxnId", "Amount", "TransDate", "BillerName", "AccHolderName", "BillNo"};
                    for (String field : receiptFields) {
                        // If any of the six fields is missing, getString throws and the catch
                        // shows respMessage instead of opening the receipt.
                        intent.putExtra(field, jsonObject.getString(field));
                    }
                    startActivity(intent);
                    // Closed after the receipt opens, so Back skips the OTP screen.
                    finish();
                } else {
                    Toast.makeText(BillOTPVerificationActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Reached when the reply is not JSON or lacks an expected key.
                Toast.makeText(BillOTPVerificationActivity.this, helper.respMessage(result), Toast.LENGTH_LONG).show();
            }
        }
    }
}
