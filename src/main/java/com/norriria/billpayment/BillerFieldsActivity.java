package com.norriria.billpayment;

import android.os.Bundle;

import com.norriria.helpers.BaseActivity;

/**
 * Opened for a biller from the biller list. Only the biller's name is kept, for PayBillActivity.
 */
public class BillerFieldsActivity extends BaseActivity {

    public static String billerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billerName = getIntent().getStringExtra("billerName");
    }
}
