package com.norriria.accountopening;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the jobs here only open: it is empty.
 */
public class Ac_openAlertActivity extends BaseActivity {
}
