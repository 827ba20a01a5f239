/*
 * Shows the transaction last shown by ReceiptActivity, read once from its static fields, and lets
 * the user raise a complaint about it. onCreate starts GetComplaintTypes, which posts the device
 * id and app key and fills two lists from the response: display names for the spinner, and
 * name-to-code pairs in complaintDataList. On submit, the selected name is matched back to its
 * code, and SubmitComplaint posts that code with the transaction data. On success it opens the
 * home grid. Both tasks read their inputs by position, so each execute call must list its
 * arguments in the order that doInBackground indexes them.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintRegistrationActivity extends BaseActivity {

    String amount;
    HelperFunctions helper;
    public String complaintTypeUrl;
    /**
     * Filled in the same loop iteration as complaintDisplayList, so both lists hold one entry per
     * complaint type from the response.
     */
    private List<ComplaintData> complaintDataList;
    /**
     * Form field names used as keys in the body of both POST requests.
     */
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    public String macID;
    public String complaintType;
    public List<String> complaintDisplayList;
    ArrayAdapter<String> complaintSpinnerAdapter;
    public String registerComplaintUrl;
    public String complaintStatusUrl;
    public String message;
    public String errormsg;
    public String msg;
    /**
     * Static, so the last reference id outlives this instance; set from each submit response that
     * carries it, even when its status is not "true".
     */
    public static String referenceId;
    String transId;
    String transDate;
    Spinner spReason;
    public String appKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_registration);
        helper = new HelperFunctions(this);
        // Sent as the "macID" field in both requests.
        macID = helper.getUUID();

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Both endpoints are built from the ip string resource plus a path ending in a slash.
        complaintTypeUrl = ip + "/bbps/get_complaint_types/";
        registerComplaintUrl = ip + "/bbps/raise_complaints/";
        complaintDisplayList = new ArrayList<String>();
        complaintDataList = new ArrayList<ComplaintData>();
        // String references are copied once here, so changes to ReceiptActivity's fields after
        // creation are not seen by this screen.
        transId = ReceiptActivity.transId;
        amount = ReceiptActivity.amount;
        transDate = ReceiptActivity.TransactionDate;
        Button btOk = (Button) findViewById(R.id.btSubmit);
        TextView tvTransactionId = (TextView) findViewById(R.id.tvTransactionId);
        TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        final EditText etDescription = (EditText) findViewById(R.id.etDescription);
        spReason = (Spinner) findViewById(R.id.spReason);

        // A null or empty id is shown as "0", but SubmitComplaint still sends the raw transId; the
        // same holds for the date below.
        if (TextUtils.isEmpty(transId)) {
            tvTransactionId.setText("0");
        } else {
            tvTransactionId.setText(transId);
        }

        if (TextUtils.isEmpty(amount))
            tvAmount.setText("0");
        else
            tvAmount.setText(amount);

        if (TextUtils.isEmpty(transDate))
            tvDate.setText("0");
        else
            tvDate.setText(transDate);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is sent exactly as typed, including an empty string.
                String description = etDescription.getText().toString();
                // The spinner has no items when the complaint types could not be loaded
                Object selectedReason = spReason.getSelectedItem();
                String reason = selectedReason == null ? "" : selectedReason.toString();
                String reasonCode = "";
                String complainttype = "";
                // Linear search by display text where the first match wins, so two types sharing a
                // name both resolve to the first one's code.
                for (ComplaintData data : complaintDataList) {
                    if (TextUtils.equals(data.getComplaintType(), reason)) {
                        reasonCode = data.getComplaintTypeCode();
                        complainttype = data.getComplaintType();
                        break;
                    }
                }

                // Checks run in order: no selection or the literal "-Select-" entry, then a name
                // with no matching code, and only then the request. The type name goes as IssueMsg
                // and the code as IssueType.
                if (TextUtils.isEmpty(reason) || TextUtils.equals("-Select-", reason))
                    Toast.makeText(ComplaintRegistrationActivity.this, R.string.please_select_issue_type, Toast.LENGTH_LONG).show();

                else if (TextUtils.isEmpty(reasonCode))
                    Toast.makeText(ComplaintRegistrationActivity.this, R.string.no_value_for_reason_code, Toast.LENGTH_LONG).show();

                else
                    new SubmitComplaint().execute(registerComplaintUrl, macID, appKey, transId, transDate, description, reasonCode, complainttype);
            }
        });

        // Started last in onCreate; its non-cancelable progress dialog holds the screen until the
        // types arrive.
        new GetComplaintTypes().execute(complaintTypeUrl, macID, appKey);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen. CLEAR_TOP with SINGLE_TOP then brings an
        // existing ReceiptActivity forward and removes anything above it, rather than stacking a
        // new copy.
        super.onBackPressed();
        Intent intent = new Intent(ComplaintRegistrationActivity.this, ReceiptActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch. When LogOut() returns 1, returning false drops the event so no
        // view receives it; any other value dispatches it normally.
        int log = helper.LogOut();
        if (log == 1)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }

    private class GetComplaintTypes extends AsyncTask<String, Void, String> {
        /**
         * One dialog per task object; each task is created fresh and executed once.
         */
        private ProgressDialog Dialog = new ProgressDialog(ComplaintRegistrationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(ComplaintRegistrationActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            // params[0] is the URL, [1] the device id and [2] the app key, matching the execute
            // call in onCreate.
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));

            String responseData = apiReq.postRequest(params[0], listParams);
            Log.e("response", responseData);

            return responseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Success is the exact text "true"; any other status shows the server's message
                // instead.
                String status = jsonObject.getString("status");
                // Read before the branch, so both the failure toast and the catch block can show
                // it; a missing "status" key skips this read and the catch shows the previous
                // message.
                message = jsonObject.getString("message");

                if (status.equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("complaintTypeList");
                    // Each element needs both keys; a missing one throws part way, leaving earlier
                    // entries in the lists but no adapter on the spinner.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        String complaintType = jb.getString("ComplaintType");
                        complaintDisplayList.add(complaintType);
                        String complaintTypeCode = jb.getString("ComplaintTypeCode");
                        ComplaintData cmp = new ComplaintData(complaintType, complaintTypeCode);
                        cmp.setComplaintType(complaintType);
                        cmp.setComplaintTypeCode(complaintTypeCode);
                        complaintDataList.add(cmp);
                    }
                    // The adapter wraps complaintDisplayList itself, and the spinner starts on its
                    // first entry.
                    complaintSpinnerAdapter = new ArrayAdapter<String>(ComplaintRegistrationActivity.this, android.R.layout.simple_spinner_item, complaintDisplayList);
                    complaintSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spReason.setAdapter(complaintSpinnerAdapter);

                } else
                    Toast.makeText(ComplaintRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(ComplaintRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private class SubmitComplaint extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ComplaintRegistrationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(ComplaintRegistrationActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            // params[3] to [7] map in order to transaction id, date, description, complaint code
            // and complaint name.
            listParams.add(new BasicNameValuePair("TransactionId", params[3]));
            listParams.add(new BasicNameValuePair("TransactionDate", params[4]));
            listParams.add(new BasicNameValuePair("Description", params[5]));
            listParams.add(new BasicNameValuePair("IssueType", params[6]));
            listParams.add(new BasicNameValuePair("IssueMsg", params[7]));

            String responseData = apiReq.postRequest(params[0], listParams);
            Log.e("response", responseData);

            return responseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responsesubmitcomplaint", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                msg = jsonObject.getString("message");
                // Read before the status check, so a response without ReferenceId goes to the
                // catch even when status is "true".
                referenceId = jsonObject.getString("ReferenceId");

                // On success the user leaves for the home grid. On failure they stay on the filled
                // form with the server's message and can submit again.
                if (status.equals("true")) {
                    Toast.makeText(ComplaintRegistrationActivity.this, R.string.complaint_registered_successfully, Toast.LENGTH_LONG).show();
                    Intent i = new Intent(ComplaintRegistrationActivity.this, HomePageGridActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    return;
                } else
                    Toast.makeText(ComplaintRegistrationActivity.this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // msg holds this response's message if it was read before the failure, otherwise
                // the previous one.
                Toast.makeText(ComplaintRegistrationActivity.this, msg, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
