/*
 * Lets the user pick a deposit scheme and a debit account for the deposit kind passed as the
 * "deposit_type" extra, then hands both to SelectAccountActivity. onCreate clears any earlier
 * maturity-option row in the local database, fills the account spinner from stored accounts and
 * starts GetDetails, which posts the kind and app key to the get-schemes endpoint. Its reply fills
 * the scheme spinner and two maps keyed by product name. The scheme listener reads those maps to
 * set productID and MinimumDurationInDays. The forward button records the kind and product in the
 * database and starts the next screen with them as extras.
 */
package com.norriria.directaccopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenFixedDeposit extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once in onCreate as the ip string resource followed by the get-schemes path.
     */
    String Url = "";

    private ImageView ivForward;
    private Spinner spinnerScheme,spinnerAccount;
    String tdType,ip,productID,accountNumber;
    private ArrayAdapter<String> schemeAdapter;
    private ArrayList<String> schemelist;
    JSONArray schemes;
    /**
     * Maps product name to ProductID, and on the next line product name to minimum term in days;
     * both are filled from the scheme reply and looked up by the name the scheme spinner shows.
     */
    Map<String, String> map = new HashMap<>();
    Map<String, Integer> minimumDurations = new HashMap<>();
    DatabaseHelper dbhelper;
    int MinimumDurationInDays;
    private TextView tvAdd;
    HelperIMPS helperIMPS;
    private String appKey;
    HelperFunctions helper;
    /**
     * The account label shown in the spinner and its position as text; the position stays null
     * until the account listener runs.
     */
    String customDisplayAccount,customDisplayAccPosition;


    private List<HashMap<String, String>> listAcno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_fixed_deposit);

        ivForward = (ImageView)findViewById(R.id.btn_forward);
        ivForward.setOnClickListener(this);
        spinnerScheme = (Spinner) findViewById(R.id.scheme_spinner);
        spinnerAccount = (Spinner) findViewById(R.id.account_spinner);
        tvAdd =(TextView)findViewById(R.id.textView);
        helperIMPS = new HelperIMPS(this);
        helper = new HelperFunctions(this);
        dbhelper = new DatabaseHelper(this);

        appKey = getString(R.string.appKey);
        ip = getString(R.string.ip);

        tdType = getIntent().getStringExtra("deposit_type");
        dbhelper = new DatabaseHelper(this);

        // Runs only when tblDirectAccdbCount reports rows, removing the stored maturity-option
        // code before a new opening begins.
        int count = dbhelper.tblDirectAccdbCount();
        if (count != 0)
        {
            dbhelper.deleteDrctAccOpengMaturityOptCode();

        }

        // Case-insensitive match on the kind; any other value leaves the heading as the layout
        // sets it.
        if (tdType.equalsIgnoreCase("FD")) {
            tvAdd.setText("Open Fixed Deposit");
        } else if (tdType.equalsIgnoreCase("RD")){
            tvAdd.setText("Open Recurring Deposit");
        }else if (tdType.equalsIgnoreCase("CC")){
            tvAdd.setText("Open Cumulative Deposit");
        }

        Url = ip + "/term-deposit/get-schemes/";

        schemelist = new ArrayList<String>();

        listAcno = dbhelper.getAllAccnoWithShortName();

        List<String> mDisplayAccountList=new ArrayList<>();
        // Each label joins short name and number, for example shortName "SB" and accno "1021" give
        // "SB - 1021"; spinner positions follow the order of listAcno.
        for (HashMap<String, String> temp : listAcno) {
            String displayName=temp.get("shortName")+" - "+temp.get("accno");
            mDisplayAccountList.add(displayName);
        }

        ArrayAdapter<String> accAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        accAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAccount.setAdapter(accAdapter);
        // The first account's text until the listener below keeps the chosen account's text and
        // position. At least one account row is needed, or getSelectedItem() returns null.
        customDisplayAccount = spinnerAccount.getSelectedItem().toString();

        spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {//finds the custom Display order of the account selected by the user
                customDisplayAccPosition = String.valueOf(i);
                customDisplayAccount = spinnerAccount.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The request runs in the background, so the scheme spinner stays empty and schemes stays
        // null until the reply arrives; onClick checks for that.
        new GetDetails().execute(Url, tdType, appKey);
        Log.d("deposite", "onPostExecute: "+tdType);
        spinnerScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Lookup by the shown name: if two schemes share a name, the later one's ID and
                // minimum overwrite the earlier in both maps, while the spinner still lists the
                // name twice.
                String schema =  spinnerScheme.getSelectedItem().toString();
                productID = map.get(schema);
                MinimumDurationInDays = minimumDurations.get(schema);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn_forward){
            // Checks run in order: a blank product ID, then an empty or missing scheme list; only
            // when both pass does the next screen start.
            if (String.valueOf(productID).equals("")) {
                Toast.makeText(this, "Select select scheme", Toast.LENGTH_SHORT).show();
            } else if (schemes == null || schemes.length() <= 0){
                Toast.makeText(this, R.string.scheme_list_is_empty,Toast.LENGTH_SHORT).show();
            }else{
                Intent intent=new Intent(OpenFixedDeposit.this,SelectAccountActivity.class);
                intent.putExtra("deposit_type",tdType);
                intent.putExtra("ProductID",productID);
                intent.putExtra("MinimumDurationInDays",MinimumDurationInDays);
                intent.putExtra("customDisplayAccountNumber", customDisplayAccount);//puts in intent the custom display selected
                intent.putExtra("customDisplayAccPosition", customDisplayAccPosition);//puts in intent the custom display selected
                // Stores the kind and product locally before leaving, alongside the same values
                // sent as extras.
                dbhelper.insertDrctAccOpeningDepositType(tdType,productID);
                startActivity(intent);
            }

        }
    }

    /**
     * Parameters are, in order, the endpoint URL, the request type sent as reqType and the app
     * key.
     */
    public class GetDetails extends AsyncTask<String, Void, String> {
        /**
         * Not cancelable, so the user waits until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(OpenFixedDeposit.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Please wait");
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            APIRequests apiReq = new APIRequests(OpenFixedDeposit.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            listParams.add(new BasicNameValuePair("reqType", strings[1]));
            listParams.add(new BasicNameValuePair("appKey",strings[2]));

            return apiReq.postRequest(strings[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("result ", "result " + result);
            super.onPostExecute(result);
            Dialog.dismiss();
            JSONObject jsonObject;
            try {
                // A reply that is not JSON, or that lacks status or a scheme field, lands in the
                // catch and leaves the spinner with whatever was added so far.
                jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");

                // status is compared as text; any value other than "true" leaves the scheme list
                // empty.
                if (status.equals("true")) {

                schemes = jsonObject.getJSONArray("schemeList");

                for (int i=0; i<schemes.length(); i++)
                {
                    JSONObject obj = schemes.getJSONObject(i);
                    String ProductName =  obj.getString("ProductName");
                    // Both fields are overwritten on every pass, so after the loop they hold the
                    // last scheme's values, until the spinner selection sets the chosen scheme's.
                    productID =  obj.getString("ProductID");
                    MinimumDurationInDays =  obj.getInt("MinimumDurationInDays");

                    map.put(ProductName,productID);
                    minimumDurations.put(ProductName, MinimumDurationInDays);
                    schemelist.add(ProductName);

                    // A new adapter over the growing list is set on each pass, so after the loop
                    // the spinner shows every scheme name in reply order.
                    schemeAdapter = new ArrayAdapter<String>(OpenFixedDeposit.this, android.R.layout.simple_spinner_dropdown_item, schemelist);

                    spinnerScheme.setAdapter(schemeAdapter);

                    }

                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }


        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut returns 1 the touch is reported as unhandled and never reaches the views.
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

}
