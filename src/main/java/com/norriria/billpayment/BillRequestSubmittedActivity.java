/*
 * Posts the biller and customer parameters from the intent to the fetch-bill endpoint while
 * showing a dialog. A reply with status "true" passes its bill fields to PayBillActivity. In every
 * case this screen closes once the reply is handled, so it acts only as a waiting step.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
 * Fetches the bill due on the chosen biller account and hands it to PayBillActivity. The request
 * stays in the statics that PayBillActivity reads.
 */
public class BillRequestSubmittedActivity extends BaseActivity {

    /**
     * Overwritten by each launch's onCreate; they keep the last request for PayBillActivity.
     */
    public static String activityName;
    public static String customerParams;
    public static String BillerId;
    HelperFunctions helper;
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_request_submitted);
        helper = new HelperFunctions(this);
        activityName = getIntent().getStringExtra("Activity");
        // A JSON array text of name/value pairs, as BillerFieldsActivity builds it.
        customerParams = getIntent().getStringExtra("customerParams");
        BillerId = getIntent().getStringExtra("BillerId");
        String url = getString(R.string.ip) + "/bbps/fetch_bill/";
        // params order: 0 url, 1 device ID, 2 app key, 3 BillerId, 4 customerParams.
        new FetchBill().execute(url, helper.getUUID(), getString(R.string.appKey), BillerId, customerParams);
    }

    private class FetchBill extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillRequestSubmittedActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(BillRequestSubmittedActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair("BillerId", params[3]));
            listParams.add(new BasicNameValuePair("customerParams", params[4]));
            String responseData = apiReq.postRequest(params[0], listParams);
            // Logs the raw reply at error level.
            Log.e("response", responseData);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Exact, case-sensitive match on "true".
                if (jsonObject.getString("status").equals("true")) {
                    Intent intent = new Intent(BillRequestSubmittedActivity.this, PayBillActivity.class);
                    String[] billFields = {"billNumber", "billDate", "customerName", "customerRefId",
                            "BillPeriod", "dueDate", "amount", "BillTempId", "context"};
                    for (String field : billFields) {
                        // All nine keys are required; one missing key throws, and the catch shows
                        // respMessage instead of opening PayBillActivity.
                        intent.putExtra(field, jsonObject.getString(field));
                    }
                    startActivity(intent);
                } else {
                    Toast.makeText(BillRequestSubmittedActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(BillRequestSubmittedActivity.this, helper.respMessage(result), Toast.LENGTH_SHORT).show();
            }
            // Runs after both success and failure, so Back from PayBillActivity skips this screen.
            finish();
        }
    }
}
