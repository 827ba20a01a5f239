/*
 * Shows a biller's saved accounts in a toolbar spinner and, for the chosen account, its
 * transaction history, from which a receipt or a live payment status can be opened. On start it
 * posts the device ID, app key and biller ID to the accounts endpoint, and the reply fills both
 * billerAccountsArray and the spinner labels. Choosing a spinner entry finds the matching account
 * array, turns it into the customerparams JSON string and posts it to the transactions endpoint,
 * whose reply rebuilds the list. A list item then either opens ReceiptActivity or posts that
 * transaction's context to the payment-status endpoint and shows a settled, pending or failed
 * dialog.
 */
package com.norriria.billpayment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.BillerAccountRecyclerviewAdapter;
import com.norriria.adapters.TransactionHistoryAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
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

public class BillerAccountsActivity extends BaseActivity {
    /**
     * Keys of the POST form fields; every request here sends the device ID and app key under the
     * first two, plus one of a biller ID, a context or customer parameters.
     */
    private String TAG_macID = "macID", TAG_AppKey = "appKey", TAG_BillerId = "BillerId",TAG_Context="Context";
    public String appKey, macID, BillerId, ip, url, url1, transactionListUrl, errormsg,paymentStatusUrl;
    /**
     * Static, so it holds the last biller name opened and is shared by every instance of this
     * screen and by any code that reads it.
     */
    public static String Billername;
    /**
     * billerAccountsArray holds one JSON array per saved account, each an array of name/value
     * objects; accDetailsToSend is the array picked for the current spinner selection.
     */
    JSONArray billerAccountsArray, accDetailsToSend;
    /**
     * customerparams is the selected account's parameter array as a JSON string, sent with the
     * transactions request and the check-bill intent, and stays null until a selection resolves;
     * context is overwritten by each payment-status request and by GetBillerContext.
     */
    String value,name,customerparams,context;
    String accounts,Status,paymentmessage;
    RecyclerView rvTransactions;
    TextView textView,tvEmptyMsg;
    Spinner spinner;
    /**
     * Spinner labels, one per account that has at least one parameter; entries are only appended,
     * never cleared.
     */
    ArrayList<String> billeraccounts;
    ArrayAdapter<String> adapter;
    HelperFunctions helper;
    Button checkbill;
    /**
     * Used by GetBillerContext only; the other tasks each declare their own ProgressDialog under
     * the same name.
     */
    private ProgressDialog Dialog;
    public BillerAccountRecyclerviewAdapter billerAccountRecyclerviewAdapter;
    private List<Transaction> TransactionList;
    TransactionHistoryAdapter transactionHistoryAdapter;
    HashMap<String, String> hashMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collections are created before any request so the spinner handler and the button can
        // read them before the accounts reply arrives.
        setContentView(R.layout.activity_biller_account);
        billeraccounts = new ArrayList<String>();
        billerAccountsArray = new JSONArray();
        accDetailsToSend = new JSONArray();
        helper = new HelperFunctions(this);
        // Device identifier from the helper, sent as macID with every request from this screen.
        macID = helper.getUUID();
        checkbill = (Button)findViewById(R.id.btncheckbill);
        Dialog = new ProgressDialog(BillerAccountsActivity.this, R.style.CustomDialog);
        // Both extras come from the launching intent; the biller name is shown in the header and
        // kept in the static field.
        Billername = getIntent().getStringExtra("billerName");
        BillerId = getIntent().getStringExtra("billerId");
        textView = (TextView)findViewById(R.id.textViewbillername);
        textView.setText(Billername);
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/bbps/get_biller_accounts/";
        transactionListUrl = ip + "/bbps/get_transactions/";
        paymentStatusUrl = ip + "/bbps/get_payment_status/";
        tvEmptyMsg = findViewById(R.id.tvEmptyMsg);

        // Forwards whatever customerparams holds at the moment of the click, which is null if no
        // selection has resolved yet; the Activity extra tells the next screen where it came from.
        checkbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent =new Intent(BillerAccountsActivity.this, BillRequestSubmittedActivity.class);
                intent.putExtra("Activity","BillerAccountsActivity");
                intent.putExtra("customerParams",customerparams);
                intent.putExtra("BillerId",BillerId);
                startActivity(intent);
            }
        });

        Toolbar toolbarbillers = (Toolbar) findViewById(R.id.toolbarbillers);
        spinner = toolbarbillers.findViewById(R.id.spinner_billers);
        // Loading starts at once; the spinner stays empty until the reply arrives and its new
        // adapter fires the first selection.
        new GetBillerAccounts().execute(url, macID, appKey, BillerId);

        // Matching is by text, not by position i, because an account with no parameters gets no
        // spinner label, so a spinner position need not equal an index in billerAccountsArray; if
        // account 0 is empty, the first label comes from account 1.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                int selectedIndex = -1;
                // Spinner entries are built as "name:value" in GetBillerAccounts, so param[0] is
                // the name and param[1] the value of that account's first parameter, which may
                // hold colons of its own or be empty.
                String[] param = spinner.getSelectedItem().toString().split(":", 2);
                for (int x = 0; x < billerAccountsArray.length(); x++) {
                    JSONArray accDetails = null;
                    try {
                        accDetails = billerAccountsArray.getJSONArray(x);

                        // Every parameter of each account is compared, not just the first, so an
                        // earlier account that holds the same name and value at any position is
                        // the one chosen.
                        for (int y = 0; y < accDetails.length(); y++) {
                            JSONObject accParam = accDetails.getJSONObject(y);
                            String name = accParam.getString("name");
                            String value = accParam.getString("value");
                            //Check if the values in the param array equals the values in the JSON Object
                            if (TextUtils.equals(param[0], name) && TextUtils.equals(param[1], value)) {
                                selectedIndex = x;
                                break;
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stops the outer loop as soon as the inner loop has found a match, keeping
                    // the first matching account.
                    if(selectedIndex != -1)
                        break;
                }
                try {
                    // If no account matched, selectedIndex is still -1, getJSONArray(-1) throws,
                    // and customerparams is cleared, so no earlier account's request goes out.
                    accDetailsToSend = billerAccountsArray.getJSONArray(selectedIndex);
                    // An escaped slash written as "\/" reaches the server as "/"; other escapes
                    // stay.
                    customerparams = accDetailsToSend.toString().replace("\\/","/");
                } catch (JSONException e) {
                    customerparams = null;
                    e.printStackTrace();
                }
                // Runs on every selection, including when no account matched, in which case
                // customerParams goes out as null.
                new GetTransactionList().execute(transactionListUrl,macID,appKey,customerparams);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Copies the tapped transaction's fields into a ReceiptActivity intent; unlike the
     * settled-payment path, it also passes ComplaintRefId and BillerId.
     */
    private void showtransactionHistory(Transaction selectedTransaction) {
        String complaintRefId = selectedTransaction.getComplaintRefId();
        String amount = selectedTransaction.getAmount();
        String transDate = selectedTransaction.getTransDate();
        String billerName = selectedTransaction.getBillerName();
        String accHolderName = selectedTransaction.getAccHolderName();
        String txnId = selectedTransaction.getTxnId();
        String billerId = selectedTransaction.getBillerId();
        String billNo = selectedTransaction.getBillNo();
        Intent intentReceipt = new Intent(BillerAccountsActivity.this,ReceiptActivity.class);
        intentReceipt.putExtra("BillerName",billerName);
        intentReceipt.putExtra("TransDate",transDate);
        intentReceipt.putExtra("Amount",amount);
        intentReceipt.putExtra("TxnId",txnId);
        intentReceipt.putExtra("AccHolderName",accHolderName);
        intentReceipt.putExtra("ComplaintRefId",complaintRefId);
        intentReceipt.putExtra("BillerId",billerId);
        intentReceipt.putExtra("BillNo",billNo);
        intentReceipt.putExtra("Activity","BillerAccountsActivity");
        startActivity(intentReceipt);
    }

    /**
     * While helper.LogOut() returns 1 every touch is swallowed: returning false without calling
     * super means no view on this screen receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Posts the biller ID and, when the status field is exactly "true", stores the returned
     * Context and then starts GetBillerAccounts, chaining a second request; any other status or a
     * parse error leaves context unchanged and loads nothing.
     */
    private class GetBillerContext extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            APIRequests apiReq = new APIRequests(BillerAccountsActivity.this);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair(TAG_macID, strings[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, strings[2]));
            listParams.add(new BasicNameValuePair(TAG_BillerId, strings[3]));

            String response = apiReq.postRequest(strings[0], listParams);

            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the activity-level Dialog field, which onPostExecute dismisses before parsing.
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("Url response", s.trim());
            Dialog.dismiss();
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");
                // Case-sensitive, so a status of "True" counts as failure here, while the
                // transaction and payment-status tasks accept it.
                if(status.equals("true")){
                    context = jsonObject.getString("Context");

                    new GetBillerAccounts().execute(url,macID, appKey, BillerId);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a transaction's context to the payment-status endpoint and picks a dialog from the
     * Status field: "Settled", "Pending", or anything else as failure.
     */
    private class PaymentStatus extends AsyncTask<String, Void, String> {

        /**
         * Shadows the activity's Dialog field, so each run shows and dismisses its own progress
         * dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(BillerAccountsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... urls) {
            APIRequests apiReq = new APIRequests(BillerAccountsActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair(TAG_macID, urls[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, urls[2]));
            listParams.add(new BasicNameValuePair(TAG_Context, urls[3]));
            String response = apiReq.postRequest(urls[0], listParams);

            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Please wait");
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("Url response", s.trim());
            super.onPostExecute(s);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");
                // Read before the status check so that a false status can show the server's own
                // message in a toast.
                paymentmessage = jsonObject.getString("message");

                if (status.equalsIgnoreCase("true")) {
                    JSONObject PaymentStatus = jsonObject.getJSONObject("PaymentStatus");
                    Status = PaymentStatus.getString("Status");
                    // A missing BillerId key makes getString throw, which sends control to the
                    // toast in the catch block before any dialog is built.
                    PaymentStatus.getString("BillerId");
                    final String Amount = PaymentStatus.getString("Amount");
                    final String TxnId = PaymentStatus.getString("TxnId");
                    final String BillNo = PaymentStatus.getString("BillNo");
                    final String TransDate = PaymentStatus.getString("TransDate");
                    final String AccHolderName = PaymentStatus.getString("AccHolderName");
                    final String BillerName = PaymentStatus.getString("BillerName");

                    // Exact, case-sensitive matches; a Status of "settled" in lower case falls
                    // through to the failure dialog.
                    if (Status.equals("Settled")){

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BillerAccountsActivity.this);
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogView = LayoutInflater.from(BillerAccountsActivity.this).inflate(R.layout.paymentsuccess_dialog, viewGroup, false);
                        Button btOk = dialogView.findViewById(R.id.btnok);
                        btOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(BillerAccountsActivity.this, ReceiptActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses a ReceiptActivity already in
                                // the task and clears the activities above it, instead of stacking
                                // a new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("Activity","BillerAccountsActivity");
                                intent.putExtra("Amount",Amount);
                                intent.putExtra("TxnId",TxnId);
                                intent.putExtra("BillNo",BillNo);
                                intent.putExtra("TransDate",TransDate);
                                intent.putExtra("AccHolderName",AccHolderName);
                                intent.putExtra("BillerName",BillerName);
                                startActivity(intent);
                                // Runs the inherited back handling right after the receipt is
                                // started, so this screen is left once OK is pressed.
                                BillerAccountsActivity.super.onBackPressed();
                            }

                        });
                        //Now set the built AlertDialog.
                        dialogBuilder.setView(dialogView);
                        // Not cancelable, so the OK button is the only way out of the settled
                        // dialog.
                        dialogBuilder.setCancelable(false);
                        //Finally show the AlertDialog.
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();

                    } else if (Status.equals("Pending")){

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BillerAccountsActivity.this);
                        // The dialog is created before the listener so the OK button can capture
                        // and dismiss it; its view is then set on the dialog itself, not the
                        // builder.
                        final AlertDialog b = dialogBuilder.create();
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogView = LayoutInflater.from(BillerAccountsActivity.this).inflate(R.layout.paymentpending_dialog, viewGroup, false);
                        Button btOk = dialogView.findViewById(R.id.btnok);
                        btOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                b.dismiss();
                            }

                        });
                        b.setView(dialogView);
                        b.setCancelable(false);
                        b.show();

                    } else{

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BillerAccountsActivity.this);
                        final AlertDialog b = dialogBuilder.create();
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogView = LayoutInflater.from(BillerAccountsActivity.this).inflate(R.layout.paymentfaliure_dialog, viewGroup, false);
                        Button btOk = dialogView.findViewById(R.id.btnok);
                        btOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                b.dismiss();
                            }

                        });
                        b.setView(dialogView);
                        b.setCancelable(false);
                        b.show();

                    }

                }
                else{
                    Toast.makeText(BillerAccountsActivity.this, paymentmessage, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A parse failure reuses paymentmessage, which still holds an earlier reply's
                // message if the failure came before the assignment above.
                Toast.makeText(BillerAccountsActivity.this, paymentmessage, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the selected account's customer parameters and rebuilds the transaction list from the
     * reply each time.
     */
    private class GetTransactionList extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillerAccountsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(BillerAccountsActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair("customerParams", params[3]));

            String response = apiReq.postRequest(params[0], listParams);

            Log.e("transresponse", response);

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("Url response", s.trim());
            super.onPostExecute(s);
            Dialog.dismiss();

            // The list view is looked up again on each reply; the rvTransactions field is not used
            // for it.
            RecyclerView recyclerView = findViewById(R.id.billeraccountrecyclerview);
            LinearLayoutManager linearLayout = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(linearLayout);
            // The list is rebuilt from each response, so switching accounts replaces rather than
            // appends transactions, and no row of the earlier account stays on screen.
            TransactionList = new ArrayList<>();
            // Clearing the adapter first leaves a blank list when the reply fails to parse or its
            // status is not true.
            recyclerView.setAdapter(null);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    JSONArray transactionArray = jsonObject.getJSONArray("TransactionList");
                    if (transactionArray.length() > 0) {
                        tvEmptyMsg.setVisibility(View.GONE);
                    } else {
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                    }
                    // A single item missing any of these keys throws, skips the rest, and leaves
                    // the list empty with a server error toast.
                    for (int i = 0; i < transactionArray.length(); i++) {
                        JSONObject jTransaction = transactionArray.getJSONObject(i);
                        String transTime = jTransaction.getString("TransTime");
                        String billerId = jTransaction.getString("BillerId");
                        // CheckPayStatus must be an integer or a numeric string, or getInt throws
                        // and the whole list stays empty.
                        int checkPayStatus = jTransaction.getInt("CheckPayStatus");
                        String amount = jTransaction.getString("Amount");
                        String billerName = jTransaction.getString("BillerName");
                        String complaintInitiated = jTransaction.getString("ComplaintInitiated");
                        String transDate = jTransaction.getString("TransDate");
                        String txnMode = jTransaction.getString("TxnMode");
                        String txnId = jTransaction.getString("TxnId");
                        String accHolderName = jTransaction.getString("AccHolderName");
                        String complaintRefId = jTransaction.getString("ComplaintRefId");
                        String accNo = jTransaction.getString("AccNo");
                        String billNo = jTransaction.getString("BillNo");
                        String txnContext = jTransaction.getString("Context");
                        Transaction transaction = new Transaction(transTime,
                                billerId, checkPayStatus, amount, billerName, complaintInitiated,
                                transDate, txnMode, txnId, accHolderName, complaintRefId, accNo,
                                billNo,txnContext);
                        TransactionList.add(transaction);
                    }
                    // A fresh adapter per reply, bound to the new list, so list positions index
                    // TransactionList directly.
                    transactionHistoryAdapter = new TransactionHistoryAdapter(BillerAccountsActivity.this, TransactionList);
                    recyclerView.setAdapter(transactionHistoryAdapter);

                    transactionHistoryAdapter.setOnItemClickListener(new TransactionHistoryAdapter.onRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClickListener(View v, int pos, int flag) {
                            Transaction selectedTransaction = TransactionList.get(pos);
                            if (flag == 1) {
                                showtransactionHistory(selectedTransaction);
                            }
                            else if (flag == 2) {

                                // Stored in the shared context field before the request starts,
                                // replacing any value GetBillerContext set.
                                context = selectedTransaction.getContext();
                                new PaymentStatus().execute(paymentStatusUrl, macID, appKey, context);

                            }
                        }
                    });

                } else {
                    // A status other than true shows the empty-list message and a no-data toast.
                    tvEmptyMsg.setVisibility(View.VISIBLE);

                    Toast.makeText(BillerAccountsActivity.this, R.string.no_data, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {

                Toast.makeText(BillerAccountsActivity.this, R.string.server_error, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the biller ID, keeps the returned account arrays and builds one "name:value" spinner
     * label per account from its first parameter.
     */
    private class GetBillerAccounts extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillerAccountsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(BillerAccountsActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair(TAG_BillerId, params[3]));

            String response = apiReq.postRequest(params[0], listParams);

            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("Url response", s.trim());
            super.onPostExecute(s);
            Dialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");

                // Same exact "true" check as GetBillerContext; a non-true status or a parse error
                // leaves the spinner without an adapter.
                if (status.equals("true")) {
                    // Replaced outright, so the selection handler always searches the latest
                    // reply.
                    billerAccountsArray = jsonObject.getJSONArray("BillerAccounts");
                    for (int i = 0; i < billerAccountsArray.length(); i++) {
                        JSONArray jb = billerAccountsArray.getJSONArray(i);
                        // Only the first parameter of each account is listed
                        int j = 0;
                        // An account with an empty parameter array gets no label; a first
                        // parameter named "Consumer No" with value "12345" becomes the label
                        // "Consumer No:12345".
                        if (j < jb.length()) {
                            JSONObject jsonObj = jb.getJSONObject(j);
                            String name = jsonObj.getString("name");
                            String value = jsonObj.getString("value");
                            hashMap.put("name", name);
                            hashMap.put("value", value);

                            accounts = jsonObj.getString("name") + ":"
                                    + jsonObj.getString("value");
                            billeraccounts.add(accounts);
                        }
                    }

                    Log.i("RESPONCE", ".." + billeraccounts);
                    adapter = new ArrayAdapter<String>(BillerAccountsActivity.this, android.R.layout.simple_spinner_item, billeraccounts);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting the adapter makes the spinner select its first item, which fires
                    // onItemSelected and loads that account's transactions; with no labels nothing
                    // is selected and no transactions are requested.
                    spinner.setAdapter(adapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
