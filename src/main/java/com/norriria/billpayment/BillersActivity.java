/*
 * Loads the biller list from the server while a non-cancelable dialog is showing. Each biller
 * becomes a BillersListModel in one adapter. Search text is passed to that adapter's filter on
 * each change, so filtering only works once the list has loaded.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.BillersRecyclerviewAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billers, loaded from the server, with a search field that filters them by name. A biller
 * opens BillerFieldsActivity.
 */
public class BillersActivity extends BaseActivity {

    RecyclerView rvBillers;
    EditText etSearchBiller;
    /**
     * Null until the list loads; the text watcher checks for this.
     */
    BillersRecyclerviewAdapter adapter;
    HelperFunctions helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billers);
        helper = new HelperFunctions(this);
        rvBillers = (RecyclerView) findViewById(R.id.rvBillers);
        rvBillers.setLayoutManager(new LinearLayoutManager(this));
        etSearchBiller = (EditText) findViewById(R.id.etSearchBiller);
        etSearchBiller.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the list arrives is not applied when the adapter is created
                // later.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
        // params order: 0 url, 1 device ID, 2 app key.
        new GetBillers().execute(getString(R.string.ip) + "/bbps/get_billers/", helper.getUUID(), getString(R.string.appKey));
    }

    private class GetBillers extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillersActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            return new APIRequests(BillersActivity.this).postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Exact, case-sensitive match on "true".
                if (jsonObject.getString("status").equals("true")) {
                    JSONArray billers = jsonObject.getJSONArray("BillersList");
                    List<BillersListModel> billersList = new ArrayList<>();
                    for (int i = 0; i < billers.length(); i++) {
                        JSONObject biller = billers.getJSONObject(i);
                        // Each of the six keys is required; one missing key in any biller throws,
                        // so no list is shown and the catch toast appears.
                        billersList.add(new BillersListModel(biller.getString("BillerId"), biller.getString("BillerName"),
                                biller.getString("AcceptsAdhoc"), biller.getString("BlrSupportBillValidation"),
                                biller.getString("FieldId"), biller.getString("FetchRequirement")));
                    }
                    // A new adapter replaces any earlier one, so the list shows unfiltered until
                    // the search text changes again.
                    adapter = new BillersRecyclerviewAdapter(BillersActivity.this, billersList);
                    rvBillers.setAdapter(adapter);
                } else {
                    Toast.makeText(BillersActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Reached when the reply is not JSON or lacks a key.
                Toast.makeText(BillersActivity.this, helper.respMessage(result), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
