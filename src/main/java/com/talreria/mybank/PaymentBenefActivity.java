/*
 * Shows the beneficiaries from the JSON array passed in the "beneficiaryDetails" extra as a list.
 * Tapping a row opens PaymentAcno with that entry's name, id, account number and mobile number.
 * The add link opens BeneficiaryActivity instead. Either way this screen then finishes. Touches
 * are swallowed while helperFn.LogOut() returns 1.
 */
package com.talreria.mybank;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.adapters.BenefSelectAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.Global_variables;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.payment.BeneficiaryActivity;
import com.norriria.payment.PaymentAcno;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBenefActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	ListView listview;
	TextView tvAddBenef;
	BenefSelectAdapter benefselect;
	
	
	private String languageToLoad;
	private SharedPreferenceManager sharedPreferenceManager;
	String ip, appKey;
	HelperIMPS helperIMPS;
    HelperFunctions helperFn;
	/**
	 * Parsed beneficiary list; row positions from the adapter index straight into it.
	 */
	JSONArray res;
	Global_variables mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_benef);

		ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		helperIMPS = new HelperIMPS(this);
	    helperFn = new HelperFunctions(this);
		
		tvAddBenef = (TextView) findViewById(R.id.tvAddBenef);
		
		tvAddBenef.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent iMidToAc = new Intent(PaymentBenefActivity.this, BeneficiaryActivity.class);
				startActivity(iMidToAc);
				finish();
			}
		});
		
		listview = (ListView) findViewById(R.id.listvwallaccount);
		listview.setOnItemClickListener(this);
		Bundle extras = getIntent().getExtras();
		String data = extras.getString("beneficiaryDetails");
		Log.e("BENEF DATA",data);
		// If the extra is not valid JSON, res stays null, so no adapter is set and the list stays
		// empty.
		try {
			res = new JSONArray(data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// An empty array also leaves the list without an adapter, so onItemClick never runs
		// against a null res.
		if(res != null && res.length()>0){
			benefselect = new BenefSelectAdapter(this, res,
					ip, appKey, helperIMPS.getMacID());
			listview.setAdapter(benefselect);
		}
	}	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {              
	      // Returning false reports the event as unhandled and stops it from reaching any view.
	      if (helperFn.LogOut() == 1)                             
	    	  return false;
	      return super.dispatchTouchEvent(ev);                     
	}                                                              

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// The adapter was built from this same array, so position is a valid index into res.
			JSONObject obj = res.getJSONObject(position);
			
			Intent iMidToAc = new Intent(this,	PaymentAcno.class);
			// A missing key throws JSONException, so nothing is started and this screen stays
			// open.
			iMidToAc.putExtra("name",obj.getString("DisplayName"));
			iMidToAc.putExtra("id", obj.getString("BenefitMID"));
			iMidToAc.putExtra("acno", obj.getString("AcNo"));
			iMidToAc.putExtra("mobile", obj.getString("MobileNo"));
			startActivity(iMidToAc);
			PaymentBenefActivity.this.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
