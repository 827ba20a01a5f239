package com.norriria.registration;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the jobs here only open: it is empty.
 */
public class Reg_HomePageNewCustomerActivity extends BaseActivity {
}
