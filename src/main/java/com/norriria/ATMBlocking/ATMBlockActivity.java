/*
 * Lets a user ask for an ATM card to be blocked, using two server calls that share one background
 * task. Accounts with ATM cards come from the local database and fill the account spinner.
 * Choosing an account posts a card-number lookup, and its reply fills the card spinner. Submitting
 * checks the remarks, card and reason, then posts a block request; a true status opens OTP
 * verification for the account. apiReqType is set just before each call and tells the shared reply
 * handler which call it is answering, while parseJsonResponse leaves status, responseMsg and
 * errormsg in fields for that handler.
 */
package com.norriria.ATMBlocking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMBlockActivity extends BaseActivity implements View.OnClickListener {

    Spinner spAtmAccountlist, spBlockingReason;
    TextView tvPreviousRequest;
    EditText etBlockRemarks;
    Spinner spAtmCardNolist;
    ImageView fabSubmit;
    HelperFunctions helpersfn;

    /**
     * accNo is set only by the account selection listener. It is sent with both calls and handed
     * to OTP verification. url is the common prefix to which each call adds its own path.
     */
    String accNo, appKey, url;


    List<HashMap<String, String>> listAcno;
    DatabaseHelper dbhelper;
    String blockingReason, blockRemarks, cardNo;
    boolean flagAtm = false;
    List<String> cardNumberList;
    String regUser = "";
    String macID = "";

    /**
     * Holds "1" for the card lookup and "2" for the block request. onPostExecute reads it when the
     * reply arrives, so each reply is handled as whichever call was started last.
     */
    String apiReqType = "";
    String errormsg;
    JSONObject jsonObject;
    String status;

    String responseMsg;

    /**
     * These are the form names posted and the reply keys read. TAG_ACCNO also names the extra
     * passed to OTP verification, so renaming it affects the receiving activity as well.
     */
    private String TAG_Status = "status";
    private String TAG_ACCNO = "acc_no";
    private String TAG_REMARK = "remarks";
    private String TAG_CARD = "card_no";
    private String TAG_REASON = "Reason";
    private String TAG_AppKey = "appKey";
    private String TAG_MacID = "mac_id";
    private String TAG_Message = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atmblock);
        spAtmAccountlist = findViewById(R.id.spAtmAccountlist);
        spBlockingReason = findViewById(R.id.spBlockingReason);
        etBlockRemarks = findViewById(R.id.etBlockRemarks);
        tvPreviousRequest = findViewById(R.id.tvPreviousRequest);
        spAtmCardNolist = findViewById(R.id.spAtmCardNolist);

        fabSubmit = findViewById(R.id.fabSubmit);
        helpersfn = new HelperFunctions(this);
        // The device id from getUUID is posted as mac_id, and only with block requests.
        macID = helpersfn.getUUID();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        // Both calls hang off this prefix: get-card-number/ for the lookup and atm-block-request/
        // for the block.
        url = ip + "/block-atm/";

        dbhelper = new DatabaseHelper(this);
        fabSubmit.setOnClickListener(this);
        tvPreviousRequest.setOnClickListener(this);
        cardNumberList = new ArrayList<>();

        // Only accounts the local database returns as having an ATM card are listed. With none,
        // the spinners get no adapters and a dialog is shown instead.
        listAcno = dbhelper.getAllAtmAccnoWithShortName();
        if (listAcno.size() != 0) {
            String displayname;
            List<String> mDisplayAccountList = new ArrayList<>();
            for (HashMap<String, String> temp : listAcno) {
                // Each label reads "shortName - accno", e.g. "SB - 1234". The selection listener
                // maps a label back to its account by the number at its end.
                displayname = temp.get("shortName") + " - " + temp.get("accno");
                mDisplayAccountList.add(displayname);
            }

            ArrayAdapter<String> acnoAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
            acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spAtmAccountlist.setAdapter(acnoAdapter);
            // The reason spinner is filled only when there are accounts. The selected label text
            // itself is posted as Reason, so the server receives whatever text the string
            // resources resolve to.
            String[] reasonsArray = {getString(R.string.lost), getString(R.string.stolen)};
            ArrayAdapter<String> reasonAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, reasonsArray);
            reasonAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spBlockingReason.setAdapter(reasonAdapter);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.you_have_no_accounts_having_ATM_card).setTitle(R.string.information);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    finish();
                }
            });
            // Not cancellable, so the user can only leave through OK, which finishes the activity.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            dialog.show();
        }


        // Spinner click listener
        spAtmAccountlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Android also reports the initial selection once the adapter is set, so the cards of
            // the first account are fetched on opening without a tap.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String customDisplayAccountNumber = spAtmAccountlist.getSelectedItem().toString().trim();
                // The cards of the account chosen before are no longer offered.
                spAtmCardNolist.setAdapter(null);
                for (HashMap<String, String> temp : listAcno) {
                    // The label must end in the whole number, so an account whose number is part
                    // of another's is not taken for it.
                    if (customDisplayAccountNumber.endsWith(" - " + temp.get("accno"))) {
                        accNo = temp.get("accno");
                        apiReqType = "1";
                        // Only url, appKey and accNo are passed. With three parameters,
                        // doInBackground posts appKey and acc_no alone.
                        new ATMBlockActivity.AtmOperations().execute(new String[]{url + "get-card-number/", appKey, accNo});
                        break;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }


        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fabSubmit:
                flagAtm = true;
                // If the card spinner is empty or unbound, getSelectedItem gives null and toString
                // throws. The toast shows and cardNo keeps any earlier value, but the checks below
                // still run, so with remarks filled the card-list check shows a second toast.
                try {
                    blockingReason = spBlockingReason.getSelectedItem().toString().trim();
                    blockRemarks = etBlockRemarks.getText().toString().trim();
                    cardNo = spAtmCardNolist.getSelectedItem().toString();
                } catch (NullPointerException e) {
                    Toast.makeText(ATMBlockActivity.this, R.string.select_card_number, Toast.LENGTH_SHORT).show();
                }

                // Checks run in this order: remarks first, then that there is a card list and it
                // is not empty, then the reason.
                if (TextUtils.isEmpty(blockRemarks)) {
                    etBlockRemarks.requestFocus();
                    etBlockRemarks.setError(getString(R.string.enter_remarks));
                } else if (spAtmCardNolist.getAdapter() == null || spAtmCardNolist.getAdapter().getCount() == 0)
                    Toast.makeText(ATMBlockActivity.this, R.string.customer_does_not_have_an_ATM_card_to_block, Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(blockingReason)) {

                    Toast.makeText(ATMBlockActivity.this, R.string.select_reason_for_blocking, Toast.LENGTH_SHORT).show();
                } else {
                    // Seven parameters make doInBackground add mac_id, Reason, remarks and card_no
                    // after appKey and acc_no.
                    apiReqType = "2";
                    new ATMBlockActivity.AtmOperations().execute(new String[]{url + "atm-block-request/", appKey, accNo, macID, blockingReason, blockRemarks, cardNo});
                }
                break;
            case R.id.tvPreviousRequest:
                // Opens BlockHistoryActivity without finishing this one, so back returns here.
                Intent i = new Intent(this, BlockHistoryActivity.class);
                startActivity(i);
                break;

        }
    }


    /**
     * Returns true only when the reply is a JSON object with both status and result, and status,
     * trimmed and ignoring case, is true. getString throws if either key is absent. For example,
     * {"status":"false","result":"Invalid card"} returns false with errormsg set to Invalid card.
     * {"status":"401"} throws on the missing result, re-reads status 401, opens Reg_mPinActivity
     * and finishes this activity. After a JSON error, errormsg stays as doInBackground cleared it.
     */
    public boolean parseJsonResponse(String response) {

        boolean flag = false;

        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);
            responseMsg = jsonObject.getString(TAG_Message);
            if (status.trim().equalsIgnoreCase("true")) {

                flag = true;
            } else {
                flagAtm = true;
                errormsg = responseMsg;
            }
        } catch (JSONException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);

            try {
                // Parsed again, so that a reply that is no JSON object leaves no earlier status.
                status = new JSONObject(response).getString(TAG_Status);
            } catch (JSONException e1) {
                status = null;
                ErrorReporting.reportError(e1, getClass().getName(), regUser);
                e1.printStackTrace();
            }
            // matches with a plain digit pattern is an exact comparison, so only the status texts
            // 403 and 401 lead here. Finishing afterwards means back does not return to this
            // screen.
            if (status != null && (status.matches("403")||status.matches("401"))) {
                Toast.makeText(ATMBlockActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                Intent intentTomnpin = new Intent(ATMBlockActivity.this, Reg_mPinActivity.class);
                startActivity(intentTomnpin);
                finish();
            }
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * params[0] is the full URL, params[1] the app key and params[2] the account, with four more
     * for a block request. A new instance is made for each call because an AsyncTask can be
     * executed only once.
     */
    class AtmOperations extends AsyncTask<String, Void, String> {
        /**
         * Shown in onPreExecute and dismissed first in onPostExecute. Because it is not
         * cancellable, the screen stays blocked until the reply returns.
         */
        private ProgressDialog Dialog = new ProgressDialog(ATMBlockActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {

            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(ATMBlockActivity.this);

            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            listParams.add(new BasicNameValuePair(TAG_AppKey, params[1]));
            listParams.add(new BasicNameValuePair(TAG_ACCNO, params[2]));

            // Block request carries the device, reason, remarks and card in addition
            if (params.length > 3) {
                listParams.add(new BasicNameValuePair(TAG_MacID, params[3]));
                listParams.add(new BasicNameValuePair(TAG_REASON, params[4]));
                listParams.add(new BasicNameValuePair(TAG_REMARK, params[5]));
                listParams.add(new BasicNameValuePair(TAG_CARD, params[6]));

            }
            // postRequest runs on the background thread. Its return is treated as text:
            // onPostExecute parses replies starting with { or [ and passes anything else to
            // respMessage.
            String responseData = apiReq.postRequest(params[0], listParams);
            // Cleared for every reply. A refusal's result or the non-JSON branch in onPostExecute
            // fills it.
            errormsg = "";
            Log.d("respotp", responseData);
            return responseData;
        }

        protected void onPostExecute(String response) {
            Dialog.dismiss();
            Log.e("ATM block response", response);
            // Only the first character decides. A JSON array reply passes this check but then
            // throws in parseJsonResponse, which needs an object.
            if (response.startsWith("{") || response.startsWith("[")) {

                if (parseJsonResponse(response)) {

                    if (TextUtils.equals(apiReqType, "2")) {
                        // The block request succeeded, so OTP verification takes over with type 3
                        // and the account under acc_no. This activity stays open beneath it.
                        Toast.makeText(ATMBlockActivity.this, R.string.otp_sent_successfully, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(ATMBlockActivity.this, OTPVerificationActivity.class);
                        i.putExtra(TAG_ACCNO, accNo);
                        i.putExtra("type", "3");
                        startActivity(i);
                    } else {

                        try {
                            // For the lookup, "result" holds a JSON array text of objects that
                            // have CardNo. Duplicates are dropped and the first-seen order is
                            // kept, e.g. A, A, B gives A, B. If that text is not an array, an
                            // empty card list is bound.
                            cardNumberList = new ArrayList<String>();
                            JSONArray jsonArray = new JSONArray(responseMsg);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = jsonArray.getJSONObject(i);
                                if (!cardNumberList.contains(temp.getString("CardNo"))) {
                                    cardNumberList.add(temp.getString("CardNo"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter is bound even after a parse failure. With an empty list, the
                        // submit check then finds no card to block.
                        ArrayAdapter<String> cardAdapter = new ArrayAdapter(ATMBlockActivity.this, android.R.layout.simple_spinner_item, cardNumberList);
                        cardAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                        spAtmCardNolist.setAdapter(cardAdapter);

                    }
                } else {
                    // Reached for a false status, where errormsg holds result, and after a JSON
                    // error, where errormsg is still empty.
                    Toast.makeText(ATMBlockActivity.this, errormsg, Toast.LENGTH_LONG).show();
                }
            } else {
                // Any reply that does not start with { or [ is turned into a message by
                // respMessage.
                errormsg = helpersfn.respMessage(response);
                Toast.makeText(ATMBlockActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through here. While LogOut() returns 1, returning false drops the
        // event, so no view on this screen reacts.
        if (helpersfn.LogOut() == 1) {

            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
