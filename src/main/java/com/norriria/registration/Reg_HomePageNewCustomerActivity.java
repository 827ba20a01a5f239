package com.norriria.registration;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the app only opens; it is empty.
 */
public class Reg_HomePageNewCustomerActivity extends BaseActivity {
}
