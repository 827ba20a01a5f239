/*
 * Lets the user set a new PIN, either as a change that also needs the old PIN or as a reset that
 * hides the old-PIN field; the "Activity" intent extra picks the mode. onCreate builds both
 * endpoint URLs from the ip string resource, reads the "backpress" flag from the "Bio" preferences
 * and sets which fields are visible. onClick validates the input, checks connectivity and starts
 * asyncChangePin or asyncResetPin. Each task reads "status" from the JSON reply on the UI thread.
 * On success it writes showFingerPrint "1" to "Bio" and opens Reg_mPinActivity.
 */
package com.norriria.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Setng_ChangemPinActivity extends BaseActivity implements
		View.OnClickListener {
	EditText editNewPin, editOldPin, editConfrmPin;
	Button btnCancel, btnChangePin;
	Context context;
	/**
	 * Url and resetUrl are filled in onCreate; activity holds the intent's "Activity" extra and
	 * decides both field visibility and which flow onClick runs.
	 */
	String Url = "", activity, oldPin, appKey, newPin, cnfrmPin, macID;
	String resetUrl = "";
	HelperFunctions helperFn;
	/**
	 * Setngs_HomeActivity sets "backpress" true in "Bio" when it is created, so Cancel returns
	 * there; otherwise Cancel goes to Reg_mPinActivity.
	 */
	boolean Backpress;
	TextView txtoldpin;

	SharedPreferences sh;
	ConnectionDetector cd;
	/**
	 * Form field names posted only by asyncResetPin; the change flow passes its values
	 * positionally instead.
	 */
	private String TAG_AppKey = "appKey", TAG_MacID = "mac_id",
			TAG_NewPin = "newPIN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
		String languageToLoad =  sharedPreferenceManager.getLanguage(); // your language
		sharedPreferenceManager.setLanguage(languageToLoad);
		setContentView(R.layout.activity_changepin);

		context = this;
		// The "Bio" file is shared with Setngs_HomeActivity: this screen reads "backpress" from it
		// and writes "showFingerPrint" to it after a successful change or reset.
		sh = getSharedPreferences("Bio", Context.MODE_PRIVATE);
		Backpress = sh.getBoolean("backpress", false);
		String ip = getString(R.string.ip);
		Url = ip + "/passbook/changePIN/";
		resetUrl = ip + "/passbook/resetPIN/";
		appKey = getString(R.string.appKey);
		btnCancel = (Button) findViewById(R.id.btn_changePincancel);
		btnCancel.setOnClickListener(this);
		btnChangePin = (Button) findViewById(R.id.btn_changePin);
		txtoldpin = (TextView) findViewById(R.id.txtoldpin);
		btnChangePin.setOnClickListener(this);
		editNewPin = (EditText) findViewById(R.id.edit_newPin);
		editOldPin = (EditText) findViewById(R.id.edit_oldPin);
		editConfrmPin = (EditText) findViewById(R.id.edit_cnfrmPin);
		cd = new ConnectionDetector(getApplicationContext());
		helperFn = new HelperFunctions(this);
		// Device identifier sent to both the change and the reset endpoints.
		macID = helperFn.getUUID();

		// The extra is compared ignoring case: "MpinReset" hides the old-PIN field and its label,
		// while "ChangePin" and "Regmpin" show them; any other value leaves the layout as
		// inflated.
		activity = getIntent().getStringExtra("Activity");
		if (activity.equalsIgnoreCase("MpinReset")) {
			editOldPin.setVisibility(View.GONE);
			txtoldpin.setVisibility(View.GONE);
		} else if (activity.equalsIgnoreCase("ChangePin")) {
			editOldPin.setVisibility(View.VISIBLE);
			txtoldpin.setVisibility(View.VISIBLE);
		} else if (activity.equalsIgnoreCase("Regmpin")) {
			editOldPin.setVisibility(View.VISIBLE);
			txtoldpin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When helperFn.LogOut() returns 1, returning false keeps the touch from reaching any
		// view; otherwise normal dispatch runs.
		int v = helperFn.LogOut();
		if (v == 1) {
			return false;
		}
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings menu item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_changePincancel:
			if (Backpress) {
				Intent intent = new Intent(Setng_ChangemPinActivity.this,
						Setngs_HomeActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Setng_ChangemPinActivity.this,
						Reg_mPinActivity.class);
				startActivity(intent);

			}

			break;
		case R.id.btn_changePin:
			// Checks run in order: both PINs must be at least 4 characters, the new PIN must
			// differ from the old one, and the confirmation must match. Example: old "1234" with
			// new "1234" gives should_provide_new_pin; new "5678" with confirm "5679" gives
			// pin_is_incorrect.
			if (activity.equalsIgnoreCase("ChangePin")
					|| activity.equalsIgnoreCase("Regmpin")) {
				oldPin = editOldPin.getText().toString();
				newPin = editNewPin.getText().toString();
				cnfrmPin = editConfrmPin.getText().toString();
				if (oldPin.length() >= 4 && newPin.length() >= 4) {
					if (newPin.equals(oldPin)) {
						Toast.makeText(this, R.string.should_provide_new_pin, Toast.LENGTH_LONG)
								.show();
					} else if (newPin.equals(cnfrmPin)) {
						if (cd.isConnectingToInternet()) {
							// These varargs go unchanged to JsonParser.changePin, so that method
							// receives them in exactly this order: URL, macID, old, new, appKey.
							new asyncChangePin().execute(Url, macID, oldPin,
									newPin, appKey);

						} else {
							Toast.makeText(
									this,
									R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
									Toast.LENGTH_SHORT).show();

						}

					} else {
						Toast.makeText(this, R.string.oops_your_pin_is_incorrect, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.oops_your_pin_should_be_4_digits, Toast.LENGTH_LONG).show();
				}
			} else if (activity.equalsIgnoreCase("MpinReset")) {
				newPin = editNewPin.getText().toString();
				cnfrmPin = editConfrmPin.getText().toString();
				if (newPin.length() >= 4) {
					if (newPin.equals(cnfrmPin)) {
						if (cd.isConnectingToInternet()) {
							// The order here maps to params[0..3] in asyncResetPin.doInBackground:
							// URL, mac_id, appKey, newPIN.
							new asyncResetPin().execute(resetUrl, macID, appKey,
									newPin);

						} else {
							Toast.makeText(
									this,
									R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
									Toast.LENGTH_SHORT).show();

						}

					} else {
						Toast.makeText(this,
								R.string.oops_your_pin_is_incorrect, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.oops_your_pin_should_be_4_digits, Toast.LENGTH_LONG).show();
				}

			}

		}
	}

	/**
	 * Shows a progress dialog, calls JsonParser.changePin off the UI thread, then maps the reply's
	 * status to a toast and, on success, to navigation.
	 */
	private class asyncChangePin extends
			AsyncTask<String, Void, String> {
		private ProgressDialog prgDialog = new ProgressDialog(
				Setng_ChangemPinActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage(getResources().getString(R.string.please_wait));
			prgDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			JsonParser objparser = new JsonParser(context);
			String response = objparser.changePin(params);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			prgDialog.dismiss();
			// Starts as "error", so a reply that is not JSON or lacks "status" (getString throws)
			// falls through to the contact-administrator toast.
			String status = "error";
			try {
				JSONObject objJson = new JSONObject(result);
				status = objJson.getString("status");

			} catch (JSONException e) {
				ErrorReporting.reportError(e, this.getClass().getName(),helperFn.getCustomerName());
				Log.d("changepin 74==>", e.getMessage());
			}
			// matches() with a plain literal acts as whole-string equality after trim: " true "
			// succeeds, "True" does not.
			if (status.trim().matches("true")) {
				Toast.makeText(Setng_ChangemPinActivity.this,
						R.string.your_pin_changed_successfully, Toast.LENGTH_LONG).show();
				SharedPreferences.Editor editor = sh.edit();
				// Setngs_HomeActivity shows its reset button only when this key is "3", so after
				// this write that button stays hidden.
				editor.putString("showFingerPrint", "1");
				editor.apply();
				Intent intent = new Intent(Setng_ChangemPinActivity.this,
						Reg_mPinActivity.class);
				startActivity(intent);

			} else if (status.trim().matches("false")) {
				Toast.makeText(Setng_ChangemPinActivity.this,
						R.string.oops_your_old_pin_is_incorrect, Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(Setng_ChangemPinActivity.this,
						R.string.please_contact_administrator, Toast.LENGTH_LONG).show();

			}

		}

	}

	/**
	 * Posts the new PIN without the old one, then reports success, a locked account or a generic
	 * failure.
	 */
	private class asyncResetPin extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				Setng_ChangemPinActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			super.onPreExecute();
			Dialog.setMessage("Please wait");
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(Setng_ChangemPinActivity.this);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair(TAG_MacID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
			listParams.add(new BasicNameValuePair(TAG_NewPin, params[3]));
			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("Url response-resetpin", result.trim());
			Dialog.dismiss();
			// status is read before is_locked. A reply that has "status" but no "is_locked"
			// therefore keeps the parsed status, while isLocked stays "0" and the exception is
			// reported.
			String status = "error", isLocked = "0";
			try {
				JSONObject objJson = new JSONObject(result);
				status = objJson.getString("status");
				isLocked = objJson.getString("is_locked");

			} catch (JSONException e) {
				ErrorReporting.reportError(e, this.getClass().getName(),helperFn.getCustomerName());
				Log.d("resetpin 74==>", e.getMessage());
			}
			// Success needs exactly "true" with no trimming, while the false branch trims first.
			if (status.equals("true")) {
				Toast.makeText(Setng_ChangemPinActivity.this,
						R.string.reset_your_pin_successfully, Toast.LENGTH_LONG).show();
				SharedPreferences.Editor editor = sh.edit();
				editor.putString("showFingerPrint", "1");
				editor.apply();
				Intent intent = new Intent(Setng_ChangemPinActivity.this,
						Reg_mPinActivity.class);
				startActivity(intent);

			} else if (status.trim().matches("false")) {
				// When is_locked is "1", the failure is shown as a lockout; any other value gets
				// the generic message.
				if (isLocked.equalsIgnoreCase("1")) {
					Toast.makeText(
							Setng_ChangemPinActivity.this,
							R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Setng_ChangemPinActivity.this,
							R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Setng_ChangemPinActivity.this,
						R.string.please_contact_administrator, Toast.LENGTH_LONG).show();

			}

		}

	}

	/**
	 * Back does nothing on this screen, so the Cancel button is the only way out.
	 */
	@Override
	public void onBackPressed() {

	}

}
