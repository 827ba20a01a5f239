package com.norriria.settings;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the jobs here only open: it is empty.
 */
public class FingerPrintValidationActivity extends BaseActivity {
}
