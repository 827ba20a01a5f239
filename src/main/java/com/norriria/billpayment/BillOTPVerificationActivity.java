package com.norriria.billpayment;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the jobs here only open: it is empty.
 */
public class BillOTPVerificationActivity extends BaseActivity {
}
