/*
 * Collects a one-time password and posts it to one of four server endpoints. The endpoint is
 * chosen by the "type" intent extra: "1" for term deposit, "2" for loan repayment, "3" for ATM
 * block and "4" for unblock, as the URL paths show. onCreate copies that type's extras into
 * fields, and onClick builds the URL and starts PostOtpVerification for submit or GetRestOtp for
 * resend. Each task reads the same type field to decide which positional parameters become form
 * fields, so the execute argument order in onClick and the indexes in doInBackground must stay in
 * step. On a verified OTP the server's response picks the next screen; a completed loan repayment
 * also starts updateDB to refresh local data through the passbook validate endpoint.
 */
package com.norriria.directaccopening;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.accountopening.Ac_openAlertActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.loanrepayment.SummaryActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerificationActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Filled only when type is "2"; they are forwarded unchanged to SummaryActivity after a
     * completed repayment.
     */
    String loanAccNo, senderAccNo, reciverAccNo, customAmount;
    String fromAccNo, termDepositType;
    Button submitBtn, resendOtpBtn;
    HelperFunctions helper;
    /**
     * type selects every branch in this class, macID comes from helper.getUUID(), and mpn holds
     * the Base64 form of the stored mPin built in onCreate.
     */
    String ip, mpn, macID, type;
    Context context;
    private String appKey;
    EditText txtpaymntOTP;
    private JSONObject jsonObject;
    DatabaseHelper db;
    String tempId;
    private String status, responseString;
    /**
     * Overwritten on every click, so it always holds the endpoint of the most recent request.
     */
    String Url = "";
    /**
     * Set from the loan-repayment verify response and logged by updateDB when it finishes.
     */
    String transID;
    private JSONObject resultObject;
    String termDepositAccNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverification);
        // Get the widgets reference from XML layout
        submitBtn = (Button) findViewById(R.id.btn_paymntotpSubmit);
        resendOtpBtn = (Button) findViewById(R.id.btn_paymntotprsnd);

        txtpaymntOTP = (EditText) findViewById(R.id.txtpaymntOTP);

        Intent intent = getIntent();
        // TextUtils.equals tolerates a null type, so a missing extra matches no branch here and
        // leads to the "Undefined" toast on submit.
        type = intent.getStringExtra("type");

        if (TextUtils.equals(type, "1")) {
            fromAccNo = intent.getStringExtra("fromAccNo");
            termDepositType = intent.getStringExtra("termDepositType");
        } else if (TextUtils.equals(type, "2")) {
            loanAccNo = intent.getStringExtra("loanAccNo");
            customAmount = intent.getStringExtra("customAmount");
            senderAccNo = intent.getStringExtra("sender_acno");
            reciverAccNo = intent.getStringExtra("receiverAccNo");
            // fromAccNo mirrors the sender so that a type 2 resend posts the sender account as
            // acc_no.
            fromAccNo = senderAccNo;
        } else if (TextUtils.equals(type, "3")) {
            fromAccNo = intent.getStringExtra("acc_no");
        } else if (TextUtils.equals(type, "4")) {

            // Type 4 carries only tempId; fromAccNo stays null, and no type 4 request uses it.
            tempId = intent.getStringExtra("tempId");
        }
        db = new DatabaseHelper(this);
        appKey = this.getString(R.string.appKey);
        ip = this.getString(R.string.ip);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();

        submitBtn.setOnClickListener(this);
        resendOtpBtn.setOnClickListener(this);
        // Base64-encode the stored mPin
        SharedPreferences mPinPreferences = getSharedPreferences("mPin", Context.MODE_PRIVATE);
        String mPinValue = mPinPreferences.getString("mPin", null);
        try {
            byte[] data = mPinValue.getBytes("UTF-8"); // encoding as UTF-8
            mpn = Base64.encodeToString(data, Base64.DEFAULT); // create encoded string
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_paymntotpSubmit:
                // The text is sent exactly as typed, with no length or empty check; an empty field
                // posts an empty otp.
                String otp = txtpaymntOTP.getText().toString();
                if (TextUtils.equals(type, "1")) {
                    Url = ip + "/term-deposit/term-deposit-otp-verify/";
                    // Argument order must match case 0 of PostOtpVerification: url, mac,
                    // termDepositType, fromAccNo, appKey, otp.
                    new PostOtpVerification().execute(Url, macID, termDepositType, fromAccNo, appKey, otp);
                } else if (TextUtils.equals(type, "2")) {
                    Url = ip + "/imps/loan-repayment-otp-verify/";
                    fromAccNo = senderAccNo;
                    // In this order otp comes before appKey, unlike type 1, and case 1 of
                    // PostOtpVerification reads the values at those positions.
                    new PostOtpVerification().execute(Url, macID, senderAccNo, reciverAccNo, otp, appKey);
                } else if (TextUtils.equals(type, "3")) {
                    Url = ip + "/block-atm/atm-block-otp-verify/";
                    // Order url, mac, account, otp, appKey matches case 2 of PostOtpVerification.
                    new PostOtpVerification().execute(Url, macID, fromAccNo, otp, appKey);
                } else if (TextUtils.equals(type, "4")) {
                    Url = ip + "/block-atm/unblock-otp-verify/";
                    // Order url, mac, appKey, otp, tempId matches case 3 of PostOtpVerification.
                    new PostOtpVerification().execute(Url, macID, appKey, otp, tempId);
                } else {
                    Toast.makeText(this, "Undefined", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_paymntotprsnd:
                if (TextUtils.equals(type, "1")) {
                    Url = ip + "/term-deposit/term-deposit-resent-otp/";
                    Log.i("fromacc", fromAccNo + "");
                    // Types 1 to 3 share one resend layout (url, mac, account, appKey), which
                    // GetRestOtp reads in its non-type-4 branch.
                    new GetRestOtp().execute(Url, macID, fromAccNo, appKey);
                } else if (TextUtils.equals(type, "2")) {
                    Url = ip + "/imps/loan-repayment-resent-otp/";
                    Log.i("fromacc", fromAccNo + "");
                    new GetRestOtp().execute(Url, macID, fromAccNo, appKey);
                } else if (TextUtils.equals(type, "3")) {
                    Url = ip + "/block-atm/atm-block-resent-otp/";
                    Log.i("fromacc", fromAccNo + "");
                    new GetRestOtp().execute(Url, macID, fromAccNo, appKey);
                } else if (TextUtils.equals(type, "4")) {
                    Url = ip + "/block-atm/unblock-otp-resend/";
                    // appKey comes before tempId here, which is the order the type 4 branch of
                    // GetRestOtp expects.
                    new GetRestOtp().execute(Url, macID, appKey, tempId);
                }
                break;

            default:
                break;
        }

    }


    //repay dialog
    private void repaymentConformDialog(String maturityAmount) {

        // Shows maturityAmount in the repaymentconform layout, inside a dialog whose single button
        // leads home.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        final AlertDialog alertDialog = dialogBuilder.create();

        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.repaymentconform, null);

        final TextView etLoanAmount = (TextView) dialogView.findViewById(R.id.tvLoanId);

        Button btSubmit = (Button) dialogView.findViewById(R.id.btSubmit);

        // The button clears the whole task and opens the home grid, so back cannot return to this
        // flow.
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OTPVerificationActivity.this, HomePageGridActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });


        etLoanAmount.setText(maturityAmount);


        dialogBuilder.setView(dialogView);
        alertDialog.show();

    }

    /**
     * ****** onTouch Events*****
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While helper.LogOut() returns 1, every touch is swallowed before it reaches any widget
        // on this screen.
        if (helper.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first; CLEAR_TOP with SINGLE_TOP then brings an existing
        // home grid forward instead of stacking a new one.
        super.onBackPressed();
        Intent intent = new Intent(this, HomePageGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * Sends its parameters through JsonParser.getTransactionDetails and passes the raw response to
     * DatabaseHelper.update_db, whose return code picks the outcome: 1 is success, 0 shows the
     * contact-administrator toast and any other value shows the no-data toast.
     */
    private class updateDB extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog is created with each task instance, so every execute call needs a
         * new instance, which AsyncTask requires anyway.
         */
        private ProgressDialog Dialog = new ProgressDialog(OTPVerificationActivity.this, R.style.CustomDialog);
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            JsonParser objjsonparser = new JsonParser(OTPVerificationActivity.this);
            // For the only caller shown, param holds the passbook validate URL, mpn, macID and
            // appKey, in that order.
            String responseText = objjsonparser.getTransactionDetails(param);
            return responseText;
        }

        protected void onPostExecute(String result) {
            Log.e("OTPVerification--- ", "transID: " + transID);
            DatabaseHelper dbhelper = new DatabaseHelper(OTPVerificationActivity.this);
            // A fresh DatabaseHelper is used here instead of the activity's db field; the branches
            // below depend only on the returned code.
            int i = dbhelper.update_db(result);
            if (i == 1) {
                Context context = getApplicationContext();
                SharedPreferences prefs = context.getSharedPreferences("acno", Context.MODE_PRIVATE);

            } else if (i == 0) {
                Toast.makeText(OTPVerificationActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OTPVerificationActivity.this, R.string.sorry_no_data, Toast.LENGTH_SHORT).show();
            }
        }
    }


    //async post for resending otp
    public class GetRestOtp extends AsyncTask<String, Void, String> {
        /**
         * The dialog is non-cancelable and stays up until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(OTPVerificationActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {


            APIRequests apiReq = new APIRequests(OTPVerificationActivity.this);
            List<NameValuePair> listParams = new ArrayList<>();

            // Type 4 sends tempId instead of an account number. The indexes follow the execute
            // order in onClick, where param[0] is always the URL.
            if (TextUtils.equals(type, "4")) {
                listParams.add(new BasicNameValuePair("mac_id", param[1]));
                listParams.add(new BasicNameValuePair("appKey", param[2]));
                listParams.add(new BasicNameValuePair("tempId", param[3]));
            } else {
                listParams.add(new BasicNameValuePair("mac_id", param[1]));
                listParams.add(new BasicNameValuePair("acc_no", param[2]));
                listParams.add(new BasicNameValuePair("appKey", param[3]));
            }
            // postRequest runs on the background thread, and its string result goes to
            // onPostExecute on the UI thread.
            String responseData = apiReq.postRequest(param[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("OTP rrr", "result" + result);
            // Dismissed before parsing so the dialog closes even when the response is not valid
            // JSON.
            Dialog.dismiss();

            try {
                // Expects a JSON object with string fields "status" and "result"; status is
                // matched to "true" ignoring case. For every type, success or not, the result text
                // is shown as a toast.
                jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
                responseString = jsonObject.getString("result");
                if (status.equalsIgnoreCase("true")) {
                    if (type.equals("1")) {
                        Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();
                    } else if (type.equals("2")) {
                        Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();

                    } else if (type.equals("3")) {
                        Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();

                    } else if (type.equals("4")) {
                        Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();

                    }

                } else {

                    Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();

                Toast.makeText(OTPVerificationActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

            }
        }
    }
    //async post for validate otp

    public class PostOtpVerification extends AsyncTask<String, Void, String> {
        /**
         * Verifies the entered OTP. param[0] is the URL and param[1] the device id; the meaning of
         * every later index depends on the type.
         */
        private ProgressDialog Dialog = new ProgressDialog(OTPVerificationActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {


            APIRequests apiReq = new APIRequests(OTPVerificationActivity.this);
            List<NameValuePair> listParams = new ArrayList<>();

            // mac_id is posted first for every type.
            listParams.add(new BasicNameValuePair("mac_id", param[1]));

            // Maps "1" to "4" onto 0 to 3. Any other non-null string leaves -1, which matches no
            // case below, so only mac_id would be posted.
            int _type = -1;
            switch (type) {
                case "1":
                    _type = 0;
                    break;
                case "2":
                    _type = 1;
                    break;
                case "3":
                    _type = 2;
                    break;
                case "4":
                    _type = 3;
                    break;

            }

            switch (_type) {
                case 0:
                    // term deposit otp verify
                    listParams.add(new BasicNameValuePair("termDepositType", param[2]));
                    listParams.add(new BasicNameValuePair("fromAccNo", param[3]));
                    listParams.add(new BasicNameValuePair("appKey", param[4]));
                    listParams.add(new BasicNameValuePair("otp", param[5]));
                    break;
                case 1:
                    // loan repayment otp verify
                    listParams.add(new BasicNameValuePair("sender_acno", param[2]));
                    listParams.add(new BasicNameValuePair("receiverAccNo", param[3]));
                    listParams.add(new BasicNameValuePair("otp", param[4]));
                    listParams.add(new BasicNameValuePair("appKey", param[5]));
                    break;
                case 2:
                    // atm block otp verify
                    listParams.add(new BasicNameValuePair("acc_no", param[2]));
                    listParams.add(new BasicNameValuePair("otp", param[3]));
                    listParams.add(new BasicNameValuePair("appKey", param[4]));
                    break;
                case 3:
                    // unblock otp verify
                    listParams.add(new BasicNameValuePair("appKey", param[2]));
                    listParams.add(new BasicNameValuePair("otp", param[3]));
                    listParams.add(new BasicNameValuePair("tempId", param[4]));
                    break;
            }

            // Posts to param[0], the URL built in onClick, and returns the raw body for
            // onPostExecute.
            String responseData = apiReq.postRequest(param[0], listParams);
            return responseData;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            Log.e("OTPVerification", "- " + result);

            JSONObject temp;
            String errormsg, errCode;
            try {
                // trim() lets a body with leading or trailing whitespace or newlines around the
                // JSON still parse.
                jsonObject = new JSONObject(result.trim());
                status = jsonObject.getString("status");
                responseString = jsonObject.getString("result");

                // On success, "result" is itself a JSON string for types 1 and 2 and is parsed a
                // second time into resultObject.
                if (status.equalsIgnoreCase("true")) {
                    // Same mapping as in doInBackground, so both methods agree on which branch a
                    // type takes.
                    int _type = -1;
                    switch (type) {
                        case "1":
                            _type = 0;
                            break;
                        case "2":
                            _type = 1;
                            break;
                        case "3":
                            _type = 2;
                            break;
                        case "4":
                            _type = 3;
                            break;

                    }
                    switch (_type) {
                        case 0:

                            // Type 1: the server's "acNo" for the new deposit goes to
                            // Ac_openAlertActivity with route "TermDeposit" and the chosen deposit
                            // type.
                            resultObject = new JSONObject(responseString);
                            termDepositAccNo = resultObject.getString("acNo");


                            Intent intent = new Intent(OTPVerificationActivity.this, Ac_openAlertActivity.class);

                            intent.putExtra("acNo", termDepositAccNo);
                            intent.putExtra("route", "TermDeposit");
                            intent.putExtra("termDepositType", termDepositType);

                            startActivity(intent);


                            break;
                        case 1:
                            resultObject = new JSONObject(responseString);
                            // Type 2: a true status alone does not mean the transfer went through.
                            // Only errorCode "0" is treated as completed, and transID is kept in
                            // the field for updateDB's log.
                            errCode = resultObject.getString("errorCode");
                            transID = resultObject.getString("transID");

                            String errMsg = resultObject.getString("ErrMsg");

                            if (errCode.equalsIgnoreCase("0")) {
                                Toast.makeText(OTPVerificationActivity.this, R.string.fund_successfully_transferred, Toast.LENGTH_LONG).show();

                                String tempUrl = ip + "/passbook/validate/";
                                // Started just before this screen is replaced, so the local
                                // refresh runs while the summary opens.
                                new updateDB().execute(tempUrl, mpn, macID, appKey);

                                Intent intent1 = new Intent(OTPVerificationActivity.this, SummaryActivity.class);
                                intent1.putExtra("TranferId", transID);
                                intent1.putExtra("senderAccNo", senderAccNo);
                                intent1.putExtra("reciverAccNo", reciverAccNo);
                                intent1.putExtra("loanAccNo", loanAccNo);
                                intent1.putExtra("customAmount", customAmount);

                                // NEW_TASK with CLEAR_TASK empties the back stack, so back from
                                // the summary cannot reach this OTP screen again.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);

                            } else {

                                // A non-zero code is turned into a message by helper.respMessage;
                                // the user stays here and can retry or resend.
                                String errormsg1 = helper.respMessage(errCode);
                                Toast.makeText(OTPVerificationActivity.this, errormsg1, Toast.LENGTH_LONG).show();
                            }

                            break;
                        case 2:

                            Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();
                            final Intent intent4 = new Intent(OTPVerificationActivity.this, HomePageGridActivity.class);
                            // Type 3: the stored maturity option code is deleted before a
                            // cleared-stack return to the home grid.
                            db.deleteDrctAccOpengMaturityOptCode();
                            intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent4);

                            break;

                        case 3:

                            // Type 4: the server text is shown, then the home grid opens with the
                            // back stack cleared.
                            Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();
                            final Intent intent5 = new Intent(OTPVerificationActivity.this, HomePageGridActivity.class);
                            intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent5);

                            break;
                    }

                } else {

                    // On failure, "result" may be JSON carrying an errorCode, which respMessage
                    // maps to a message. If it does not parse, the raw result text is shown
                    // instead.
                    try {
                        temp = new JSONObject(responseString);
                        errCode = temp.getString("errorCode");
                        errormsg = helper.respMessage(errCode);
                        Toast.makeText(OTPVerificationActivity.this, errormsg, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();


                    }

                    // Only the term deposit flow deletes the stored maturity option code after a
                    // failed verification.
                    if (type.equals("1")) {
                        db.deleteDrctAccOpengMaturityOptCode();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

                Toast.makeText(OTPVerificationActivity.this, result, Toast.LENGTH_LONG).show();

            }
        }
    }


}
