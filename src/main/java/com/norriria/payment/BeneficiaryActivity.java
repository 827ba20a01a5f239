package com.norriria.payment;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the app only opens; it is empty.
 */
public class BeneficiaryActivity extends BaseActivity {
}
