/*
 * Settings home screen. It marks "backpress" true in the "Bio" preferences, and the PIN screen
 * uses that flag to route its Cancel back here. onCreate shows the deactivate and
 * fingerprint-reset buttons only for customers, based on flags in the "impskey", "IsCustomer" and
 * "Bio" preferences. onClick opens the change-PIN screen, fingerprint validation or language
 * change, or confirms and runs DeactivateDevices. That task posts macID and appKey and shows the
 * server's "data" text. Back returns to a home page chosen by the customer flag and clears the
 * task.
 */
package com.norriria.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.FingerAuth;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_HomePageNewCustomerActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Setngs_HomeActivity extends BaseActivity implements
        View.OnClickListener {

    Button btnAccount, btnResetmpin, btnDeactivate,btATMblocking,btnchangelanguage;
    String appKey;
    HelperIMPS helperIMPS;
    boolean isCustomer,backpress;
    String deactivateUrl;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPref;

    /**
     * Keys read from the deactivate response in DeactivateDevices.onPostExecute.
     */
    private String TAG_Status = "status", TAG_Message = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sharedPref = getSharedPreferences("Bio", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // This flag makes Setng_ChangemPinActivity's Cancel return here instead of to
        // Reg_mPinActivity.
        editor.putBoolean("backpress", true);
        editor.apply();
        editor.commit();
        btnAccount = (Button) findViewById(R.id.btn_Account);
        btnchangelanguage=(Button)findViewById(R.id.languagechangebtn);

        btnDeactivate = (Button) findViewById(R.id.deactivateBtn);
        btnResetmpin = (Button) findViewById(R.id.btn_Resetmpin);

        btnAccount.setOnClickListener(this);
        btnchangelanguage.setOnClickListener(this);
        btnDeactivate.setOnClickListener(this);
        btnResetmpin.setOnClickListener(this);

        helperIMPS = new HelperIMPS(this);

        // Holds feature switches; both flags read below default to "0" when absent, which keeps
        // their buttons as the layout defines them.
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("impskey", Context.MODE_PRIVATE);

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        deactivateUrl = ip + "/passbook/deactivatePreviousRegistration/";

        // This local shadows the field of the same name; the field still refers to the "Bio"
        // preferences.
        SharedPreferences sharedPref = getSharedPreferences("IsCustomer", Context.MODE_PRIVATE);
        isCustomer = sharedPref.getBoolean("isCustomer",false);
        String IsAtmBlockingActive = pref.getString("IsAtmBlockingActive", "0");
        String IsDeactivateDeviceActive = pref.getString("IsDeactivateDeviceActive", "0");
        SharedPreferences pre = getSharedPreferences("Bio", Context.MODE_PRIVATE);
        // Setng_ChangemPinActivity writes "1" here after a change or reset; the default is "0".
        String t = pre.getString("showFingerPrint", "0");
        String show = t.trim();

        // Non-customers keep the layout's default visibility. For customers, deactivate appears
        // when its flag is "1", and reset needs showFingerPrint "3" plus fingerprint hardware
        // support. Example: flag "1" with showFingerPrint "1" shows only the deactivate button.
        if (isCustomer) {
            if (TextUtils.equals(IsAtmBlockingActive, "1")) {
            }
            if (TextUtils.equals(IsDeactivateDeviceActive, "1")) {
                btnDeactivate.setVisibility(View.VISIBLE);
            }
            if (TextUtils.equals(show, "3") && FingerAuth.hasFingerprintSupport(Setngs_HomeActivity.this)) {
                btnResetmpin.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_Account: /* Password Settings */
                Intent intentToChangePin = new Intent(this,
                        Setng_ChangemPinActivity.class);
                // "ChangePin" makes the PIN screen show the old-PIN field and call the change
                // endpoint.
                intentToChangePin.putExtra("Activity", "ChangePin");
                startActivity(intentToChangePin);
                break;

            case R.id.btn_Resetmpin:
                // Reset goes through fingerprint validation first rather than straight to the PIN
                // screen.
                Intent intentToResetmpin = new Intent(this,
                        FingerPrintValidationActivity.class);
                startActivity(intentToResetmpin);
                break;
            case R.id.deactivateBtn:
				/* Deactivate Other User Registrations */
                AlertDialog.Builder builder;
                // The Material alert theme is used only on API 21 and above, where it exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle(R.string.confirm)
                        .setMessage(R.string.are_you_sure_you_want_to_deactivate_other_registrations)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        Log.e("Deactivate params  - ",
                                                "~" + deactivateUrl + ","
                                                        + helperIMPS.getMacID());
                                       // Arguments map to params[0..2] in doInBackground: URL,
                                       // macID, appKey.
                                       new DeactivateDevices().execute(
                                               deactivateUrl,
                                               helperIMPS.getMacID(), appKey);

                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();

                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;


            case  R.id.languagechangebtn:
                Intent i=new Intent(this, ChangeLanguageActivity.class);
                startActivity(i);
                break;
            // Any click from a view id not listed above only shows the out-of-scope toast.
            default:
                Toast.makeText(this,R.string.outsid_scope,Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Posts macID and appKey to the deactivate endpoint and shows the server's message, closing
     * this screen on success.
     */
    public class DeactivateDevices extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(
                Setngs_HomeActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            // The dialog cannot be cancelled while the request runs, so the user waits until
            // onPostExecute dismisses it.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(Setngs_HomeActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            Log.e("Deactivate user - ", " ~" + result);

            // Only replies that look like JSON are parsed. A reply starting with "[" passes this
            // check but makes JSONObject throw, which leads to the generic toast.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when "status" is absent, so the key must be present for the
                    // data message to appear.
                    jsonObject.getString(TAG_Status);
                    String msg = jsonObject.getString(TAG_Message);
                    Toast.makeText(Setngs_HomeActivity.this, msg,
                            Toast.LENGTH_LONG).show();
                    // The screen closes only after a parsed reply.
                    Setngs_HomeActivity.this.finish();
                } catch (JSONException e) {
                    Toast.makeText(Setngs_HomeActivity.this,
                            R.string.some_thing_went_wrong_please_try_after_some_time,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(Setngs_HomeActivity.this,
                        R.string.some_thing_went_wrong_please_try_after_some_time,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent i;
        // The flag is read again at back time, so it reflects any change made since onCreate.
        Boolean isCustomer = getApplicationContext().getSharedPreferences("IsCustomer",
                Context.MODE_PRIVATE).getBoolean("isCustomer", false);
        Log.e("","isCustomer : "+isCustomer);
        if (isCustomer)
            i = new Intent(Setngs_HomeActivity.this,
                    HomePageGridActivity.class);
        else
            i = new Intent(Setngs_HomeActivity.this,
                    Reg_HomePageNewCustomerActivity.class);

        // NEW_TASK with CLEAR_TASK empties the task, so the chosen home page becomes its only
        // activity and back will not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

    }
}
