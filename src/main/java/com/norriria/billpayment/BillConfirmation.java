/*
 * Shows a bill summary received as intent extras and, on confirmation, posts the payment request
 * to the server in a background task. A successful reply opens BillOTPVerificationActivity with
 * the tempId the server returns; any other reply is shown as a toast. Back presses ask before
 * returning to the home screen. Every touch is first checked against helper.LogOut(), and the
 * screen ignores touches while that returns 1.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BillConfirmation extends AppCompatActivity {

    /**
     * Mostly intent extras shown on screen; totalAmount and tempid are also sent to the server,
     * while Billamount is only displayed.
     */
    String url,Billername,Billnumber,Billamount,Couccf,totalAmount,CCFAmount,tempid;
    String macID,customername,message;
    /**
     * Form field names the make_payment endpoint receives, paired with the task's values in
     * doInBackground.
     */
    private String TAG_macID="macID";
    private String TAG_AppKey="appKey";
    private String TAG_TEMPID="tempId";
    private String TAG_AMOUNT="Amount";
    private String TAG_CONFIRMPAYMENT="ConfirmPayment";
    String appKey;
    HelperFunctions helper;

    TextView tvbillername,tvBillNumber,tvBillamount,tvcouccf,tvccfAmount,tvtotalAmount,textviewbillnumber,txtbillnumber,tvCustomerName;
    Button btnconfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_confirmation);

        helper = new HelperFunctions(this);

        macID = helper.getUUID();

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        // Built once from the ip string resource; every confirmation posts here.
        url = ip+"/bbps/make_payment/";

        tvbillername = findViewById(R.id.tvbillername);
        tvBillNumber = findViewById(R.id.tvBillNumber);
        tvBillamount = findViewById(R.id.tvBillamount);
        tvcouccf = findViewById(R.id.tvcouccf);
        tvccfAmount = findViewById(R.id.tvccfAmount);
        tvtotalAmount = findViewById(R.id.tvtotalAmount);
        textviewbillnumber= findViewById(R.id.textviewBillNumber);
        txtbillnumber=findViewById(R.id.txtBillNumber);
        tvCustomerName= findViewById(R.id.tvCustomerName);

        btnconfirm = findViewById(R.id.btnconfirm);

        Billername = getIntent().getStringExtra("Billername");
        Billnumber = getIntent().getStringExtra("BillNumber");
        Billamount = getIntent().getStringExtra("BillAmount");
        tempid = getIntent().getStringExtra("tempId");
        Couccf = getIntent().getStringExtra("couccf");
        CCFAmount = getIntent().getStringExtra("ccf");
        totalAmount = getIntent().getStringExtra("totalAmount");
        customername = getIntent().getStringExtra("Customername");

        tvbillername.setText(Billername);
        // Both the literal text "null" and an empty string count as no bill number, and the label
        // and value views for it are all hidden.
        if (!(Billnumber.equals("null")||Billnumber.isEmpty())) {
            tvBillNumber.setText(Billnumber);
        }else{
            tvBillNumber.setVisibility(View.GONE);
            txtbillnumber.setVisibility(View.GONE);
            textviewbillnumber.setVisibility(View.GONE);
        }
        tvBillamount.setText(Billamount);
        tvcouccf.setText(Couccf);
        tvccfAmount.setText(CCFAmount);
        tvtotalAmount.setText(totalAmount);
        tvCustomerName.setText(customername);

        // Each tap starts a new task. The non-cancelable progress dialog shown in onPreExecute
        // stays in front of the screen until the reply is handled.
        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmPayment confirmpayment= new confirmPayment();
                // Order matters: doInBackground reads index 0 as the URL, then macID, appKey,
                // tempId and amount, and index 5 as the ConfirmPayment value "true".
                confirmpayment.execute(
                        url,
                        macID,
                        appKey,
                        tempid,
                        totalAmount,
                        "true");
            }
        });
    }

    /**
     * Back does not leave at once; only OK in the dialog navigates away, and cancel keeps the user
     * on this screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.do_you_want_to_redirect_to_home_page);

        // Set up the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                Intent intent = new Intent(BillConfirmation.this, HomePageGridActivity.class);
                // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing home screen
                // and hands the intent to that instance instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Also finishes this activity, so back from home does not return to the
                // confirmation.
                BillConfirmation.super.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.cancel_a, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }


    /**
     * doInBackground runs the network call off the UI thread; onPreExecute and onPostExecute run
     * on the UI thread, so they may touch the dialog and show toasts.
     */
    private class confirmPayment extends AsyncTask<String,Void,String > {
        // ProgressDialog
        private ProgressDialog Dialog = new ProgressDialog(BillConfirmation.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            String result;
            APIRequests apiReq = new APIRequests(BillConfirmation.this);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair(TAG_TEMPID,params[3]));
            listParams.add(new BasicNameValuePair(TAG_AMOUNT,params[4]));
            listParams.add(new BasicNameValuePair(TAG_CONFIRMPAYMENT,params[5]));
            //fetch the payment confirmation response from server
            result = apiReq.postRequest(params[0], listParams);
            Log.e("response",result);
            return result;
        }
        //Onpreexecute
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Please wait");
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result ) {

            Log.e("Url response", result.trim());

            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes whether the reply succeeds, fails or
            // is not JSON.
            Dialog.dismiss();

            try
            {

                // The response needs status and message; a failure may come without tempId. Any
                // other reply shows the text that respMessage gives for it.
                JSONObject jsonObject = new JSONObject(result);
                // getString turns a JSON boolean into text, so both true and "true" pass the
                // check; a missing status or message jumps to the catch block.
                String status=jsonObject.getString("status");
                message=jsonObject.getString("message");
                // optString gives "" when tempId is absent, so a success reply without it passes
                // an empty tempId on to the OTP screen.
                String tempId=jsonObject.optString("tempId");
                if (status.equals("true"))    //Checking status
                {
                    // This activity stays on the back stack behind the OTP screen.
                    Intent intent = new Intent(BillConfirmation.this, BillOTPVerificationActivity.class);
                    intent.putExtra("tempId", tempId);
                    startActivity(intent);

                }else {
                    Toast.makeText(BillConfirmation.this, message, Toast.LENGTH_SHORT).show();
                }
            }
            catch(JSONException e){
                // Covers any reply that is not a JSON object with both status and message,
                // including plain text or HTML.
                Toast.makeText(BillConfirmation.this, helper.respMessage(result), Toast.LENGTH_SHORT).show();
                e.printStackTrace();}

        }

    }


    /**
     * Each touch calls helper.LogOut(); when it returns 1, returning false drops the event before
     * any view sees it, and any other value lets it through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if(helper.LogOut()==1) {

            return false;
        }

        return super.dispatchTouchEvent(event);
    }
}
