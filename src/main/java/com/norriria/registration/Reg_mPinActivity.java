/*
 * Reads the typed mPIN, Base64-encodes it and posts it with the device id and app key on a
 * background task through JsonParser.getTransactionDetails. DatabaseHelper.update_db takes the raw
 * reply and returns a code. A code of 1 records the login and opens the home page, 0 shows a
 * wrong-PIN message, and any other value shows a no-data message. HelperFunctions.LogOut opens
 * this screen again when a session has sat idle.
 */
package com.norriria.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.nio.charset.StandardCharsets;

/**
 * The launcher: the customer's mPIN is validated by the server, whose reply fills the local
 * accounts, and the home page opens.
 */
public class Reg_mPinActivity extends BaseActivity implements View.OnClickListener {

    EditText etMpin;
    Button btnLogin;
    HelperFunctions helper;
    /**
     * ip, appKey and macID are fixed in onCreate. mPin is set on each click and read again in
     * onPostExecute, which relies on no second click in between.
     */
    String ip, appKey, macID, mPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        etMpin = (EditText) findViewById(R.id.etMpin);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
    }

    @Override
    public void onClick(View v) {
        mPin = etMpin.getText().toString();
        // Base64.DEFAULT wraps lines and ends the output with a newline, so "1234" is sent as
        // "MTIzNA==" followed by a line break.
        String mpn = Base64.encodeToString(mPin.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // Each click starts a new task; the non-cancellable dialog shown in onPreExecute covers
        // the screen until the reply is handled.
        new Validate().execute(ip + "/passbook/validate/", mpn, macID, appKey);
    }

    private class Validate extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(Reg_mPinActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The four values pass to getTransactionDetails in the order url, encoded mPIN, device
            // id, app key.
            return new JsonParser(Reg_mPinActivity.this).getTransactionDetails(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            // update_db runs on the main thread and is given the raw reply, whatever it holds.
            int i = new DatabaseHelper(Reg_mPinActivity.this).update_db(result);
            if (i == 1) {
                // OTPVerificationActivity reads the mPIN back; the login starts the session's clock.
                getSharedPreferences("mPin", Context.MODE_PRIVATE).edit().putString("mPin", mPin).apply();
                getSharedPreferences("session", Context.MODE_PRIVATE).edit().putLong("lastTouch", System.currentTimeMillis()).apply();
                // finish takes the login off the back stack, so Back from the home page does not
                // land here.
                startActivity(new Intent(Reg_mPinActivity.this, HomePageGridActivity.class));
                finish();
            } else if (i == 0) {
                Toast.makeText(Reg_mPinActivity.this, R.string.oops_your_pin_is_incorrect, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Reg_mPinActivity.this, R.string.sorry_no_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
