/*
 * Shows one biller, passed in the intent, with an input hinted by its FieldId. Fetch checks that
 * the input is not blank and sends it as customer parameters to BillRequestSubmittedActivity. The
 * saved accounts button opens BillerAccountsActivity with the biller's name and ID.
 */
package com.norriria.billpayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opened for a biller from the biller list: the biller's field for a bill to fetch, or the saved
 * accounts of the biller. The biller's name is kept for PayBillActivity.
 */
public class BillerFieldsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this screen and holds the last biller opened.
     */
    public static String billerName;
    String billerId, fieldId;
    EditText etBillerField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biller_fields);
        billerName = getIntent().getStringExtra("billerName");
        billerId = getIntent().getStringExtra("BillerId");
        fieldId = getIntent().getStringExtra("FieldId");
        ((TextView) findViewById(R.id.tvBillerName)).setText(billerName);
        etBillerField = (EditText) findViewById(R.id.etBillerField);
        // The field's name doubles as the hint and as the parameter name sent below.
        etBillerField.setHint(fieldId);
        findViewById(R.id.btnFetchBill).setOnClickListener(this);
        findViewById(R.id.btnSavedAccounts).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSavedAccounts) {
            Intent intent = new Intent(this, BillerAccountsActivity.class);
            intent.putExtra("billerName", billerName);
            intent.putExtra("billerId", billerId);
            startActivity(intent);
        } else if (TextUtils.isEmpty(etBillerField.getText().toString().trim())) {
            etBillerField.setError(getString(R.string.please_enter, fieldId));
        } else {
            // The same form as BillerAccountsActivity's: the account's parameters as name and value.
            HashMap<String, String> param = new HashMap<>();
            param.put("name", fieldId);
            param.put("value", etBillerField.getText().toString().trim());
            Intent intent = new Intent(this, BillRequestSubmittedActivity.class);
            intent.putExtra("Activity", "BillerFieldsActivity");
            // Example: fieldId "Consumer No" and input " 123 " give [{"name":"Consumer
            // No","value":"123"}] (the order of the two keys can vary).
            intent.putExtra("customerParams", new JSONArray().put(new JSONObject(param)).toString());
            intent.putExtra("BillerId", billerId);
            startActivity(intent);
        }
    }
}
