/*
 * Lists the blocked ATM cards the server returns for the posted app key and device id, and lets
 * the user ask for one to be unblocked. On opening, if there is a connection, GetBlockedATMList
 * posts its request, builds the list from the reply, binds an ATMUnblockAdapter and handles row
 * taps. A tap opens a confirmation dialog whose OK starts UnBlockATM with the card number. A true
 * status there opens OTP verification with the returned tempId. The two tasks share the URLs, app
 * key and device id held in fields.
 */
package com.norriria.ATMBlocking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.ConnectionDetector;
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

public class ATMUnblockActivity extends AppCompatActivity {

    RecyclerView rvBlockedAtm;
    private List<ATMUnblockModel> BlockedATMList;
    HelperFunctions helper;
    ATMUnblockAdapter atmUnblockAdapter;
    /**
     * Set from the row whose OK was pressed. Only cardNo is posted; accNo is only stored.
     */
    String accNo, cardNo;
    String appKey, macID;
    /**
     * The list and unblock endpoints, both built in onCreate from the ip string resource.
     */
    String url = "";
    String unblockUrl = "";
    ConnectionDetector cd;
    private String TAG_AppKey = "appKey";
    /**
     * Form names posted to the list and unblock endpoints. Their spelling, such as macID, differs
     * from the block screen's mac_id.
     */
    private String TAG_macID = "macID";
    private String TAG_AccNo = "accNo";
    private String TAG_CardNo = "cardNo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_t_m_unblock);
        rvBlockedAtm = findViewById(R.id.rvBlockedatm);
        helper = new HelperFunctions(this);
        String ip=getString(R.string.ip);
        url = ip + "/block-atm/get-atm-blocked-list/";
        unblockUrl = ip + "/block-atm/unblock/";
        appKey = getString(R.string.appKey);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();
        cd = new ConnectionDetector(getApplicationContext());
        // Without a connection, no request is made and the screen stays empty with no message.
        if (cd.isConnectingToInternet()) {
            new GetBlockedATMList().execute(new String[]{url, appKey, macID});
        }

        // Setting the layout manager after starting the task still puts it first, because
        // onPostExecute runs on the main thread only after onCreate returns.
        rvBlockedAtm.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already finished this activity. With CLEAR_TOP and SINGLE_TOP, an existing
        // home grid on the back stack is reused and the activities above it are removed, instead
        // of a new one being stacked.
        Intent intent = new Intent(this, HomePageGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * Parameters are URL, device id, app key and card number, in that order. GetBlockedATMList
     * uses a different order (URL, app key, device id), and the account number is not sent here.
     */
    private class UnBlockATM extends AsyncTask<String, String, String> {
        private ProgressDialog Dialog = new ProgressDialog(ATMUnblockActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(ATMUnblockActivity.this);

            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair(TAG_CardNo, params[3]));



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
                // If the reply is not a JSON object or lacks status, this only prints a stack
                // trace, so the user sees the dialog close with no message.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // tempId is read before status is checked; a refusal may come without it.
                String tempId = jsonObject.optString("tempId");
                // An exact, case-sensitive comparison with true, unlike the block screen, which
                // trims and ignores case.
                if (status.equals("true")) {
                    Toast.makeText(ATMUnblockActivity.this, R.string.otp_sent_successfully, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ATMUnblockActivity.this, OTPVerificationActivity.class);
                    // The OTP screen receives type 4 and the server's tempId; the account and card
                    // are not passed.
                    intent.putExtra("type", "4");
                    intent.putExtra("tempId", tempId);
                    startActivity(intent);

                } else {
                    Toast.makeText(ATMUnblockActivity.this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Parameters are URL, app key and device id. onPostExecute always ends by binding a fresh
     * adapter and tap listener, even after an error or a false status.
     */
    private class GetBlockedATMList extends AsyncTask<String, String, String> {
        private ProgressDialog Dialog = new ProgressDialog(ATMUnblockActivity.this,R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(ATMUnblockActivity.this);

            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            listParams.add(new BasicNameValuePair(TAG_AppKey, params[1]));
            listParams.add(new BasicNameValuePair(TAG_macID, params[2]));

            String responseData = apiReq.postRequest(params[0], listParams);
            Log.d("responce", responseData);


            return responseData;
        }


        @Override
        protected void onPostExecute(String result) {
            Log.e("response-atmunblock", result);
            super.onPostExecute(result);
            Dialog.dismiss();
            // A new list on each reply, so rows from an earlier load are dropped. The tap listener
            // below looks up this same field by position.
            BlockedATMList = new ArrayList<>();
            try {

                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.getString("status").equals("true")) {
                    JSONArray blockedCardArray = jsonObject.getJSONArray("result");
                    // An empty array still ends with an empty adapter bound after the toast.
                    if (blockedCardArray.length() <= 0) {
                        Toast.makeText(ATMUnblockActivity.this, R.string.no_blocked_atms, Toast.LENGTH_SHORT).show();
                    }

                    for (int i = 0; i < blockedCardArray.length(); i++) {
                        JSONObject atmcardDetail = blockedCardArray.getJSONObject(i);
                        // Each card needs AccNo, CardNo and Date. A missing key throws and ends
                        // the loop, but the cards added before it are still shown.
                        String CustAccNo = atmcardDetail.getString("AccNo");
                        String CardNo = atmcardDetail.getString("CardNo");
                        String Date = atmcardDetail.getString("Date");
                        ATMUnblockModel atmUnblockModel = new ATMUnblockModel(CustAccNo, CardNo, Date);
                        BlockedATMList.add(atmUnblockModel);

                    }
                } else {
                    Toast.makeText(ATMUnblockActivity.this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // respMessage turns the raw reply into a message. This also runs when the reply is
                // JSON but a key is missing.
                Toast.makeText(ATMUnblockActivity.this, helper.respMessage(result), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            atmUnblockAdapter = new ATMUnblockAdapter(ATMUnblockActivity.this, BlockedATMList);
            rvBlockedAtm.setAdapter(atmUnblockAdapter);
            atmUnblockAdapter.setOnItemClickListener(new ATMUnblockAdapter.onRecyclerViewItemClickListener() {

                @Override
                public void onItemClickListener(View view, int position, int type) {

                    // position indexes BlockedATMList, the same list the adapter was given, so the
                    // row tapped and the data read match.
                    final ATMUnblockModel selectedatm = BlockedATMList.get(position);

                    // The adapter reports only type 1, for a tap on a row's card view.
                    if (type == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ATMUnblockActivity.this);
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        // The content view is passed only so the dialog layout gets its layout
                        // parameters; false keeps it from being attached there.
                        View dialogView = LayoutInflater.from(ATMUnblockActivity.this).inflate(R.layout.atm_unblock_dialog, viewGroup, false);
                        builder.setView(dialogView);
                        final AlertDialog alertDialog = builder.create();
                        // Not cancellable, so only OK or Cancel closes it.
                        alertDialog.setCancelable(false);
                        Button btOk = dialogView.findViewById(R.id.btnok);
                        btOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                accNo = selectedatm.getCustAccNo();
                                cardNo = selectedatm.getCardNo();
                                // The task starts before the dialog closes, and its own progress
                                // dialog then covers the screen until the reply arrives.
                                new UnBlockATM().execute(new String[]{unblockUrl, macID, appKey, cardNo});
                                alertDialog.dismiss();


                            }
                        });

                        Button btcancel = dialogView.findViewById(R.id.btncancel);
                        btcancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });


        }
    }
}
