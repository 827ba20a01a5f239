/*
 * Takes the deposit amount, the period and its unit for the product chosen on the previous screen,
 * fetches the projected maturity amount, rate and due date, and passes everything on to
 * MaturityInstructionTermDeposit. Choosing a unit in the duration spinner, with nonzero amount and
 * period entered, starts GetMaturityAmount and also sets Mode and durationcheck, the period in
 * approximate days. validate reads those fields and the shown maturity amount, so the forward
 * button only proceeds after a successful reply. onClick then converts the period to whole months,
 * saves the inputs in the local database and forwards the earlier extras with the account and
 * month count. Touching either input rebuilds the duration spinner, which restarts this sequence.
 */
package com.norriria.directaccopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAccountActivity extends AppCompatActivity implements View.OnClickListener {

    String Url = "";
    /**
     * mode holds the spinner label, such as "Month(s)"; Mode holds the one-letter code Y, M or D
     * sent to the server and read by validate and onClick.
     */
    String macID, ProductID, maturityAmount, mode, durations,Mode;
    String customDisplayAccount,customDisplayAccPosition = "0";
    /**
     * The minimum term from the previous screen, and the entered period converted to days by the
     * duration listener for comparison with it.
     */
    int MinimumDurationInDays, durationcheck;

    private EditText etAmount, etYears;
    private TextView tvMaturityAmount, tvMaturityDate, tvRoi;
    private ImageView nextButton;
    private Spinner spinner_duration;
    private ArrayAdapter<String> durationAdapter;

    String maturityAmtValue;
    private String status, depositType, appKey;
    private ArrayList durationList;

    private JSONObject jsonObject;
    private TextView tvheading;

    List<HashMap<String, String>> listAcno;
    DatabaseHelper dbhelper;
    private Spinner account_spinner;
    HelperFunctions helper;
    String ip;
    HelperIMPS helperIMPS;
    Boolean B_amount =false,B_years=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account);

        account_spinner = (Spinner) findViewById(R.id.account_spinner);
        spinner_duration = (Spinner) findViewById(R.id.spinner_duration);
        tvMaturityAmount = (TextView) findViewById(R.id.edt_maturity_amount);
        tvMaturityDate = (TextView) findViewById(R.id.edt_maturity_date);
        nextButton = (ImageView) findViewById(R.id.btn_forward);
        helperIMPS = new HelperIMPS(this);

        etYears = (EditText) findViewById(R.id.edt_years);
        etAmount = (EditText) findViewById(R.id.edt_amount);
        nextButton.setOnClickListener(this);
        ip = getString(R.string.ip);
        helper = new HelperFunctions(this);
        Intent intent = getIntent();
        dbhelper = new DatabaseHelper(this);
        depositType = intent.getStringExtra("deposit_type");
        // Defaults to 0 when the extra is missing, in which case the minimum check never rejects a
        // nonnegative period.
        MinimumDurationInDays = intent.getIntExtra("MinimumDurationInDays", 0);
        customDisplayAccount = intent.getStringExtra("customDisplayAccountNumber");//receives the argument at intent from the previous activity
        customDisplayAccPosition = intent.getStringExtra("customDisplayAccPosition");//receives the argument at intent from the previous activity
        tvRoi = (TextView) findViewById(R.id.tv_roi);
        appKey = getString(R.string.appKey);
        ProductID = intent.getStringExtra("ProductID");

        // Each touch rebuilds the duration adapter, resetting the unit to "-select-", so after
        // editing the unit must be chosen again to fetch a new maturity amount; returning false
        // lets the field still handle the touch itself.
        etYears.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                B_years =true;
                spinner_duration();
                return false;
            }
        });
        etAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                B_amount = true;
                spinner_duration();
                return false;
            }
        });
        // Fills the unit spinner once at start so the getSelectedItem call at the end of onCreate
        // has an item.
        spinner_duration();
        dbhelper = new DatabaseHelper(this);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String t = editable.toString();
                if (TextUtils.isEmpty(t)) {
                    tvMaturityAmount.setText("");
                    tvMaturityDate.setText("");
                    tvRoi.setText("");
                }
            }
        });
        etYears.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String t = editable.toString();
                if (TextUtils.isEmpty(t)) {
                    tvMaturityAmount.setText("");
                    tvMaturityDate.setText("");
                    tvRoi.setText("");
                }
            }
        });

        spinner_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Both texts are read at selection time; nothing is sent unless each is nonempty.
                String duration = etYears.getText().toString();
                String S_amount = etAmount.getText().toString();

                int durationint;
                    // An empty period gives 0 here, though the return below ends the handler in
                    // that case anyway.
                    if (!duration.equals("")) {
                        durationint = Integer.parseInt(etYears.getText().toString());
                    } else
                        durationint = 0;


                if (S_amount.isEmpty() || duration.isEmpty()) {
                    return;
                } else  {

                    mode  = spinner_duration.getSelectedItem().toString();

                    // Parsed as doubles only for the zero checks; the typed text is what gets
                    // sent.
                    double period = Double.parseDouble(duration);
                    double openingAmount = Double.parseDouble(S_amount);

                    // No request when either value is zero or the unit is still the "-select-"
                    // placeholder, which sits at position 0 after every rebuild.
                    if (period != 0 && openingAmount != 0 && !mode.equals("-select-")) {

                        macID = helper.getUUID();
                        Url = ip + "/term-deposit/get-maturity-amount/";

                        // Days are approximated with 365 per year and 30 per month: 2 Year(s)
                        // gives durationcheck 730, 3 Month(s) gives 90, 45 Day(s) gives 45. Mode
                        // and durationcheck keep these values for validate and onClick.
                        switch (mode) {
                            case "Year(s)":
                                Mode = "Y";
                                durationcheck = durationint*365;
                                break;
                            case "Month(s)":
                                Mode = "M";
                                durationcheck = durationint*30;
                                break;
                            case "Day(s)":
                                Mode = "D";
                                durationcheck = durationint;
                                break;

                        }
                         // The order must match the indexes read in doInBackground: URL, device
                         // ID, product, amount, period as typed, unit letter, app key.
                         new GetMaturityAmount().execute(Url, macID, ProductID, S_amount, duration, Mode,appKey);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tvheading = (TextView) findViewById(R.id.tvheading);
        // Exact, case-sensitive match on the kind; any other value, including null, gets the
        // general term-deposit heading.
        if (TextUtils.equals(depositType, "FD")) {
            tvheading.setText(R.string.enter_fixed_deposit_details);
        } else if (TextUtils.equals(depositType, "RD")) {
            tvheading.setText(R.string.enter_recurring_deposit_details);
        }else if (TextUtils.equals(depositType, "CC")) {
            tvheading.setText(R.string.enter_cumulative_deposit_details);
        } else {
            tvheading.setText(R.string.enter_term_deposit_details);
        }


       // Read right after the spinner is filled, so mode starts as "-select-" and durations as the
       // field's initial text; the listener replaces mode later.
       mode = spinner_duration.getSelectedItem().toString();
       durations = etYears.getText().toString();


    }


    /**
     * Returns true when the input is rejected and false when it may proceed. Checks stop at the
     * first failure: empty or zero amount, empty or zero period, no maturity amount yet, unit not
     * chosen, then a period shorter than the minimum. A missing maturity amount rejects without
     * any message.
     */
    public boolean validate() {
        if (etAmount.getText().toString().length() <= 0) {
            etAmount.setError("Please provide amount");
            return true;
        } else if (etAmount.getText().toString().equals("0")) {
            Toast.makeText(SelectAccountActivity.this, R.string.amount_should_not_be_less_than_1, Toast.LENGTH_SHORT).show();
           return  true;
        } else if (etYears.getText().toString().length() <= 0) {
            etYears.setError("Please provide period");
            return true;
        } else if (etYears.getText().toString().equals("0")) {
            Toast.makeText(SelectAccountActivity.this, R.string.tenure_deposit_should_not_be_less_than_1, Toast.LENGTH_SHORT).show();
            return  true;
        } else if(tvMaturityAmount.getText().toString().length() <= 0){
            return true;
        }else if (spinner_duration.getSelectedItem().toString().equals("-select-")) {
            Toast.makeText(SelectAccountActivity.this, R.string.select_duration, Toast.LENGTH_SHORT).show();

            return true;
        } else if(durationcheck < MinimumDurationInDays){

            String Modename = "year(s)";

            if (Mode.equals("Y")) {
                Modename = "year(s)";
                int duration_year = MinimumDurationInDays/365;
                int duration_year_mod = MinimumDurationInDays % 365;
                if (duration_year_mod == 0){
                    Toast.makeText(SelectAccountActivity.this,"Duration should not be less than "+duration_year+" "+Modename, Toast.LENGTH_SHORT).show();
                }else if(duration_year_mod != 0){
                    Modename = "month(s)";
                    int duration_month = MinimumDurationInDays/30;
                    int duration_month_mod = MinimumDurationInDays % 30;
                    if (duration_month_mod == 0) {
                        Toast.makeText(SelectAccountActivity.this,"Duration should not be less than "+duration_month+" "+Modename, Toast.LENGTH_SHORT).show();
                    }else{
                        Modename = "day(s)";
                        Toast.makeText(SelectAccountActivity.this,"Duration should not be less than "+MinimumDurationInDays+" "+Modename, Toast.LENGTH_SHORT).show();
                    }
                }
          }else if(Mode.equals("M")){
                Modename = "month(s)";
                int duration_month = MinimumDurationInDays/30;
                int duration_month_mod = MinimumDurationInDays % 30;
                if (duration_month_mod == 0) {
                    Toast.makeText(SelectAccountActivity.this, "Duration should not be less than " + duration_month + " " + Modename, Toast.LENGTH_SHORT).show();
                } else {
                    Modename = "day(s)";
                    Toast.makeText(SelectAccountActivity.this, "Duration should not be less than " + MinimumDurationInDays + " " + Modename, Toast.LENGTH_SHORT).show();
                }

            }else if(Mode.equals("D")){
               Modename = "day(s)";
               Toast.makeText(SelectAccountActivity.this,"Duration should not be less than "+MinimumDurationInDays+" "+Modename, Toast.LENGTH_SHORT).show();
           }
            return true;
        }

        return false;
    }


    @Override
    public void onClick(View v) {
        String amount =null;
        String duration = null;
        String durationInMonth =null;
        int durationtime = 0;
        // Thanks to the short-circuit, validate runs only for the forward button, and a true
        // result stops here.
        if (v.getId() == R.id.btn_forward && !validate()) {

            amount = etAmount.getText().toString();
            duration = etYears.getText().toString();
            durationtime = Integer.parseInt(duration);

            // 0.032855 months per day
            if (Mode.equals("Y")){
                // Years go through days: 2 years is 730 days, and 730 × 0.032855 = 23.98415,
                // rounded up to 24 months.
                int durationInDays =  Integer.parseInt(duration) * 365;
                String durationmonth = String.valueOf( durationInDays * 0.032855);
                durationInMonth = String.valueOf((int) Math.ceil(Double.parseDouble(durationmonth)));

            }else if(Mode.equals("D")){
                // Days are converted directly and rounded up: 45 days gives 1.478475, so 2 months;
                // any positive day count gives at least 1.
                double durationmth = durationtime * 0.032855;
                double durationlength = Math.ceil(durationmth);
                int durationvalue = (int)durationlength;
                durationInMonth =String.valueOf(durationvalue) ;

            }else if (Mode.equals("M")){
                // Months are passed on as typed.
                durationInMonth = duration;

            }

            Intent intent = new Intent(SelectAccountActivity.this, MaturityInstructionTermDeposit.class);
            // Copies every extra from the previous screen, including deposit_type, ProductID and
            // MinimumDurationInDays, so the next screen receives them unchanged.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            maturityAmount = tvMaturityAmount.getText().toString();
            String Roi  = tvRoi.getText().toString();
            String acno = customDisplayAccount;
            String maturityDate = tvMaturityDate.getText().toString();
            // Saves the account label, maturity amount, amount, period as typed, unit letter, rate
            // and due date locally before starting the next screen.
            dbhelper.insertDrctAccOpeningSelectAcc(acno,maturityAmount,amount,duration,Mode,Roi,maturityDate);

            if (amount.equals("0")) {
                Toast.makeText(SelectAccountActivity.this, R.string.please_enter_the_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
            }else {
                    intent.putExtra("acno", acno);//string value
                    intent.putExtra("durationInMonth", durationInMonth);//string value
                    // Puts the account position under the customDisplayAccountNumber key,
                    // replacing the account label copied from the earlier extras; the label itself
                    // goes under acno.
                    intent.putExtra("customDisplayAccountNumber", customDisplayAccPosition);//string value
                    startActivity(intent);
                }

        }
    }



    /**
     * RD deposits offer only years and months; the other kinds also offer days. Each call sets a
     * new adapter, which puts the selection back on "-select-".
     */
    public void spinner_duration() {
        durationList = new ArrayList();
        if (TextUtils.equals(depositType, "RD")) {
            durationList.add("-select-");
            durationList.add("Year(s)");
            durationList.add("Month(s)");
        } else {
            durationList.add("-select-");
            durationList.add("Year(s)");
            durationList.add("Month(s)");
            durationList.add("Day(s)");
        }

        durationAdapter = new ArrayAdapter<String>(SelectAccountActivity.this, android.R.layout.simple_spinner_dropdown_item, durationList);
        spinner_duration.setAdapter(durationAdapter);
    }

    /**
     * Posts the maturity query and shows its results in the rate, maturity amount and due date
     * views.
     */
    public class GetMaturityAmount extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(SelectAccountActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            // Not cancelable, so input is blocked until onPostExecute dismisses it.
            Dialog.setMessage("Processing");
            Dialog.setCancelable(false);
            Dialog.show();
            // Hides the soft keyboard while the request runs.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tvRoi.getWindowToken(), 0);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(SelectAccountActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("productId", params[2]));
            listParams.add(new BasicNameValuePair("amount", params[3]));
            listParams.add(new BasicNameValuePair("duration", params[4]));
            listParams.add(new BasicNameValuePair("mode",params[5]));
            listParams.add(new BasicNameValuePair("appKey",params[6]));

            return apiReq.postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            Log.e("result" , " " +result);
            // An earlier result is cleared first, so a failed reply leaves none for validate().
            tvRoi.setText("");
            tvMaturityAmount.setText("");
            tvMaturityDate.setText("");
            try {
                jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // With the constant first, a null status simply skips the update.
            if ("true".equals(status)) {
                try {
                    // maturityAmt arrives as a JSON string, which is parsed again into an object
                    // holding MaturityAmtValue, ROI and DueDate.
                    maturityAmount = jsonObject.getString("maturityAmt");
                    jsonObject = new JSONObject(maturityAmount);
                    maturityAmtValue = jsonObject.getString("MaturityAmtValue");
                    String roi = jsonObject.getString("ROI");
                    String maturitydate = jsonObject.getString("DueDate");
                    tvRoi.setText(roi);
                    tvMaturityAmount.setText(maturityAmtValue);
                    // Keeps only the first ten characters of DueDate.
                    tvMaturityDate.setText(maturitydate.substring(0,10));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A LogOut result of 1 makes every touch on this screen go unhandled.
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

}
