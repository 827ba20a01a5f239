/*
 * Shows a fetched bill and starts payment for it through the make_payment endpoint. Bill details
 * come from intent extras. The biller name, biller id and customer parameters come from static
 * fields of other billing screens. The debit accounts and the holder name come from
 * DatabaseHelper. Any detail whose extra is empty or the text "null" is hidden, and a missing
 * amount is replaced by an input box. GetPayment posts the payment fields; when the status is
 * "true" it reads the charge breakdown and opens BillConfirmation with it, and otherwise shows the
 * server's message. Bill number, date, customer name, biller name and amount are kept in public
 * static fields that other classes can read.
 */
package com.norriria.billpayment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayBillActivity extends BaseActivity {

    Spinner spDebitAccount;
    Button btnPayBill;
    HelperFunctions helper;
    String message;
    String fromAcc;
    /**
     * Rows with "shortName" and "accno" keys. The same list builds the spinner text and resolves
     * the selection back to an account number on click.
     */
    List<HashMap<String, String>> listAcno;
    String url;
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    String macID;
    /**
     * Static bill fields are overwritten on each onCreate, so they hold the bill most recently
     * shown.
     */
    public static String billDate;
    public static String customerName;
    public static String billNumber;
    public static String billername;
    TextView payAmount;
    TextView tvCustomerName;
    TextView tvBillNumber;
    TextView tvBillDate;
    TextView tvbillername;
    TextView tvCustomerrefId;
    TextView txtcustomerid;
    TextView textviewbilldate;
    TextView textviewCustomerId;
    TextView txtbilldate;
    TextView txtbillnum;
    TextView txtbillnumber;
    public static String amount;
    EditText amountpay;
    String appKey;
    /**
     * The string extra named "context", sent as the Context form field; it is not an Android
     * Context.
     */
    String context;
    DatabaseHelper dbhelper;
    AlertDialog alertDialog;
    String billerCategoryId;
    String billerId;
    String customerRefId;
    String BillPeriod;
    String dueDate;
    String accountHolderName;
    String activityname;
    String BillTempId;
    String customerParams;
    List<String> mDisplayAccountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();
        btnPayBill = (Button) findViewById(R.id.btnPayBill);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Built from the ip string resource like the other billing endpoints.
        url = ip+"/bbps/make_payment/";

        dbhelper = new DatabaseHelper(this);
        payAmount = (TextView) findViewById(R.id.tvPayAmount);
        tvBillNumber = (TextView) findViewById(R.id.tvBillNumber);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvBillDate = (TextView) findViewById(R.id.tvBillDate);
        tvbillername = (TextView) findViewById(R.id.billername);
        textviewbilldate = (TextView) findViewById(R.id.textviewBillDate);
        textviewCustomerId = (TextView) findViewById(R.id.textviewCustomerId);
        txtbilldate = (TextView) findViewById(R.id.txtBillDate);
        txtcustomerid = (TextView) findViewById(R.id.txtCustomerId);
        txtbillnum = (TextView) findViewById(R.id.txtbillnum);
        txtbillnumber = (TextView) findViewById(R.id.txtbillnumber);
        amountpay = (EditText) findViewById(R.id.editPayAmount);
        // Decides where the biller name comes from: the exact text "BillerAccountsActivity" in any
        // case selects BillerAccountsActivity.Billername, and any other value selects
        // BillerFieldsActivity.billerName.
        activityname =BillRequestSubmittedActivity.activityName;
        // The holder name comes from the first stored account only: its "acno" is looked up with
        // getKey and the "name" entry is taken. If any step is null or empty, accountHolderName
        // stays null and is still passed to the request.
        ArrayList<HashMap<String,String>> list_acNoactype = dbhelper.getAll_acntDetails();
        if(list_acNoactype!=null && !list_acNoactype.isEmpty()){
            HashMap<String,String> accdetails = list_acNoactype.get(0);
            if(accdetails != null){
                HashMap<String,String> Hdet = dbhelper.getKey(accdetails.get("acno"));
                if(Hdet != null){
                    accountHolderName = Hdet.get("name");

                }
            }
        }
        if(activityname.equalsIgnoreCase("BillerAccountsActivity"))
            billername= BillerAccountsActivity.Billername;
        else
            billername=BillerFieldsActivity.billerName;

        tvbillername.setText(billername);

        tvCustomerrefId = (TextView) findViewById(R.id.tvCustomerrefId);
        context = getIntent().getStringExtra("context");
        spDebitAccount = (Spinner) findViewById(R.id.spDebitAccount);
        billNumber = getIntent().getStringExtra("billNumber");
        billDate = getIntent().getStringExtra("billDate");
        customerName = getIntent().getStringExtra("customerName");
        customerRefId = getIntent().getStringExtra("customerRefId");
        BillPeriod=getIntent().getStringExtra("BillPeriod");
        billDate = getIntent().getStringExtra("billDate");
        dueDate=getIntent().getStringExtra("dueDate");
        amount = getIntent().getStringExtra("amount");

        // Both the text "null" and an empty string count as absent. For the amount, the editable
        // box is shown and the fixed amount text is hidden.
        if(amount.equals("null")||amount.isEmpty()){

            amountpay.setVisibility(View.VISIBLE);
            payAmount.setVisibility(View.GONE);

        }

        // Hides the label, value and separator views of the bill date together; the next two
        // blocks do the same for the customer reference and the bill number.
        if(billDate.equals("null")||billDate.isEmpty()){

            tvBillDate.setVisibility(View.GONE);
            textviewbilldate.setVisibility(View.GONE);
            txtbilldate.setVisibility(View.GONE);

        }

        if(customerRefId.equals("null")||customerRefId.isEmpty()){

            tvCustomerrefId.setVisibility(View.GONE);
            textviewCustomerId.setVisibility(View.GONE);
            txtcustomerid.setVisibility(View.GONE);

        }

        if(billNumber.equals("null")||billNumber.isEmpty()){

            tvBillNumber.setVisibility(View.GONE);
            txtbillnum.setVisibility(View.GONE);
            txtbillnumber.setVisibility(View.GONE);

        }

        // These three values are not shown; they are only forwarded unchanged in the payment
        // request.
        BillTempId=getIntent().getStringExtra("BillTempId");
        customerParams=BillRequestSubmittedActivity.customerParams;
        billerId=BillRequestSubmittedActivity.BillerId;


        listAcno = dbhelper.getAllAccnoWithShortName();

        mDisplayAccountList = new ArrayList<String>();
        for (HashMap<String,String> temp: listAcno)
        {
            // Display text is "shortName - accno", for example "Savings - 1234". The click handler
            // finds the account by the accno at the end of this text.
            String displayname = temp.get("shortName") +" - " + temp.get("accno");
            mDisplayAccountList.add(displayname);
        }

        // The closed spinner uses the platform item layout and the open list uses the app's own
        // dropdown layout.
        ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDebitAccount.setAdapter(acnoAdapter);

        // Text is set even on hidden views, so a hidden field simply holds its absent value.
        tvBillDate.setText(billDate);
        payAmount.setText(amount);
        tvBillNumber.setText(billNumber);
        tvCustomerName.setText(customerName);
        tvCustomerrefId.setText(customerRefId);

        btnPayBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no accounts, String.valueOf turns the null selection into "null", which
                // matches no account.
                String customDisplayAccountNumber = String.valueOf(spDebitAccount.getSelectedItem()).trim();
                // The stored account whose whole number ends the selected text is taken. If none
                // matches, fromAcc keeps its previous value.
                for (HashMap<String, String> temp : listAcno) {


                    // The " - " prefix keeps suffixes apart: "Savings - 1234" matches accno "1234"
                    // but not accno "234", since " - 234" is not its ending.
                    if (customDisplayAccountNumber.endsWith(" - " + temp.get("accno"))) {
                        fromAcc = temp.get("accno");
                        break;
                    }
                }

                // No amount came with the bill, so the user enters it
                String amountToPay = amount;
                // The same absent test as in onCreate, so the box is read only when it was shown.
                if (amount.equals("null") || amount.isEmpty())  {

                    // Whatever is typed at this click is sent as typed, including an empty string.
                    amountToPay = amountpay.getText().toString();
                }


                // Positions 0 to 11 must match the params indexes in GetPayment. TxnMode is always
                // "INTERNET BANKING" and StartPayment is always "true". Each click starts a new
                // task, and the non-cancelable dialog blocks further clicks until it finishes.
                new GetPayment().execute(url, macID, appKey,amountToPay,"INTERNET BANKING",fromAcc,context,billerId,"true",customerParams,BillTempId,accountHolderName);


            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back asks first. OK opens the home grid, then the superclass call finishes this screen.
        // Cancel only closes the dialog and keeps the user here.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.do_you_want_to_redirect_to_home_page);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(PayBillActivity.this, HomePageGridActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                PayBillActivity.super.onBackPressed();
            }
        });

        builder.setNegativeButton(R.string.cancel_a, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same gate as the other billing screens: when LogOut() returns 1, every touch is dropped
        // before reaching any view.
        int log = helper.LogOut();
        if(log == 1)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }

    private class GetPayment extends AsyncTask<String, Void, String> {
        /**
         * One dialog per task object; a new task is made for each click.
         */
        private ProgressDialog Dialog = new ProgressDialog(PayBillActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(PayBillActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            // params[0] is the URL; [1] to [11] become the form fields below in the order the
            // click handler supplies them.
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair("Amount", params[3]));
            listParams.add(new BasicNameValuePair("TxnMode", params[4]));
            listParams.add(new BasicNameValuePair("AccountNumber", params[5]));
            listParams.add(new BasicNameValuePair("Context", params[6]));
            listParams.add(new BasicNameValuePair("BillerId", params[7]));
            listParams.add(new BasicNameValuePair("StartPayment",params[8]));
            listParams.add(new BasicNameValuePair("customerParams",params[9]));
            listParams.add(new BasicNameValuePair("BillTempId",params[10]));
            listParams.add(new BasicNameValuePair("AccountHolderName",params[11]));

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

                String status = jsonObject.getString("status");
                // message is read before tempId, so if tempId is missing the catch toast still
                // shows this response's message.
                message = jsonObject.getString("message");
                // Read before the status check, so even a failure response must carry tempId to
                // reach the else branch.
                String tempId = jsonObject.getString("tempId");
                if (status.equals("true")) {
                    // The expected nesting is BillDet.totalAmount and BillDet.BillData with
                    // BillAmount, couccf and ccf; a missing key at any level goes to the catch
                    // with no navigation.
                    JSONObject jb = jsonObject.getJSONObject("BillDet");

                    String totalAmount = jb.getString("totalAmount");
                    JSONObject jbObject = jb.getJSONObject("BillData");

                    String BillAmount = jbObject.getString("BillAmount");
                    String couccf = jbObject.getString("couccf");
                    String ccf = jbObject.getString("ccf");

                    // Every value is passed as the string read from the response, and this screen
                    // stays in the back stack under the confirmation.
                    Intent intent = new Intent(PayBillActivity.this, BillConfirmation.class);//New activity
                    intent.putExtra("tempId",tempId);
                    intent.putExtra("totalAmount",totalAmount);
                    intent.putExtra("BillAmount",BillAmount);
                    intent.putExtra("couccf",couccf);
                    intent.putExtra("ccf",ccf);

                    // The display fields come from the static values set in onCreate, not from the
                    // response.
                    intent.putExtra("Billername", billername);
                    intent.putExtra("BillNumber", billNumber);
                    intent.putExtra("Customername",customerName);
                    startActivity(intent);


                } else
                    Toast.makeText(PayBillActivity.this, message, Toast.LENGTH_SHORT).show();
            }  catch (JSONException e) {
                // message holds this response's message if "status" and "message" were read,
                // otherwise the previous value.
                Toast.makeText(PayBillActivity.this, message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
